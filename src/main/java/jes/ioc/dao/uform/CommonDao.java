package jes.ioc.dao.uform;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;

/**
 * 平台公共查询
 */
public interface CommonDao {

	/**
	 * 子系统的主表报表：REPORT_KEY,REPORT_NAME
	 */
	@Select("select REPORT_KEY,REPORT_NAME from T30_REPORT_FORM where SS_ID=#{ssId,jdbcType=VARCHAR} and MAIN_TABLE_FLAG='Y' and FLAG='Y' order by REPORT_KEY")
	List<Map<String, Object>> getReportNamesBySsId(String ssId);
}
