/*
 * Pages and counts main report forms through the MyBatis mapper, and updates a list of forms
 * through MybatisBatchDAO. The batch handler supplies the list from getDatas and, in doIt, runs a
 * selective primary-key update for an item.
 */
package jes.ioc.s.fal;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.uform.T30ReportformMapper;
import jes.ioc.entity.uform.T30Reportform;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportFormService {
	
	@Autowired
	private T30ReportformMapper reportformMapper;
	
	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;
	
	public List<T30Reportform> getMainReportForms(int pageNum, int limit, Map<String, String> param)
	{
		// RowBounds takes an offset and a limit, so pageNum acts as the number of rows to skip:
		// pageNum 20 with limit 10 returns rows 21 to 30.
		return reportformMapper.getMainReportForms(new RowBounds(pageNum, limit), param);
	}
	
	public int getMainReportFormCount(Map<String, String> param)
	{
		return reportformMapper.getMainReportFormCount(param);
	}
	
	/**
	 * The list is final so the anonymous handler can return it from getDatas.
	 */
	public void updateBatchReportforms(final List<T30Reportform> datas)
	{
		mybatisBatchDAO.execute(T30ReportformMapper.class, new BatchHandler<T30ReportformMapper, T30Reportform>() {

			@Override
			public void doIt(T30ReportformMapper mapper, T30Reportform data) {
				mapper.updateByPrimaryKeySelective(data);
			}

			public List<T30Reportform> getDatas() {
				return datas;
			}
		});
	}
}
