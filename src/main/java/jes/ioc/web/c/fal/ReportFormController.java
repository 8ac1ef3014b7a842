/*
 * Backs the report-form management screen. It renders reportFormManager.js, returns pages of main
 * report forms with their total, and saves batches of edited forms. Each endpoint delegates to
 * ReportFormService or the DAOs without sharing state between calls.
 */
package jes.ioc.web.c.fal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.fal.common.Constant;
import jes.ioc.dao.fal.FALCommonDao;
import jes.ioc.dao.fal.ReportInstManageDAO;
import jes.ioc.entity.uform.T30Reportform;
import jes.ioc.s.fal.ReportFormService;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/** 
 * @ClassName:ReportFormController
 * @Description: 报表管理Controller  
 */
@Controller 
public class ReportFormController {
	private final static Logger logger = Logger
			.getLogger(ReportFormController.class);
	@Autowired
	private ReportFormService reportFormService;
	@Autowired
	private FALCommonDao falCommonDao;
	@Autowired
	private ReportInstManageDAO reportInstManageDAO;
	/**
	 * Fills the page template with the frequency options serialized to JSON, the report name list
	 * and the SAFE subsystem record.
	 */
	@RequestMapping(params="f=FAL.0602",value="reportManager.do")
	public String reportManager(ModelMap model){
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("freqList", StringUtil.jsonFromObject(Constant.FREQUENCE_MODLE));
		param.put("reporttableList", falCommonDao.getReportNameList());
		param.put("subSys", reportInstManageDAO.getJesSubSystemBySysId("SAFE"));
		model.put("content", TextTemplateUtil.mergingByClassPath("vm/fal/reportFormManager.js",
				param));
		return "nojsp";
	}
	/**
	 * start and limit choose the page, while the whole params map is passed on as filters. The
	 * total is computed from the same map, so the count reflects the same filter values as the
	 * listed page.
	 */
	@RequestMapping(params="f=FAL.0602",value="getReportForms.ajax")
	@ResponseBody
	public Map<String,Object> getMainReportForms(@RequestParam("start")int start,@RequestParam("limit") int limit,@RequestParam Map<String,String> params){
		Map<String,Object> result = new HashMap<String,Object>();
		List<T30Reportform> list = this.reportFormService.getMainReportForms(start, limit, params);
		int count = this.reportFormService.getMainReportFormCount(params);
		result.put("total", count);
		result.put("reportForms", list);
		return result;
	}
	
	/**
	 * Always answers with a text message. Any exception from the batch update is logged and turned
	 * into the failure text instead of propagating, so callers must inspect the returned string to
	 * tell success from failure.
	 */
	@SuppressWarnings("rawtypes")
	@ResponseBody
	@RequestMapping(value = "updateBussFlag.ajax", params = "f=FAL.0602")
	public Object updateBussFlag(@RequestBody List<T30Reportform> reportList){	
		try {
			reportFormService.updateBatchReportforms(reportList);				
			return "修改成功";
		} catch (Exception e) {
			logger.error("修改报表是否为业务表失败",e);
			return "修改报表是否为业务表失败";
		}
	}
	
}
