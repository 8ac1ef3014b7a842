/*
 * Backs the verification configuration screen for t30_verify_config. It covers the page, paged
 * listing, single-row update, viewing a rule instance's check SQL and paging t30_check_result. It
 * also exports the check-result errors of one table, subsystem, organization and period to Excel.
 * The export builds SQL from fixed filters, escaped with escapeSql, plus a condition generated
 * from the request map.
 */
package jes.ioc.web.c.fal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.fal.FALCommonDao;
import jes.ioc.dao.fal.T30VerifyConfigDAO;
import jes.ioc.entity.fal.T30VerifyConfig;
import jes.ioc.s.fal.T30VerifyConfigService;
import jes.subsystem.dao.DictionaryMapper;
import jes.subsystem.s.ExcelExportService;
import jes.tools.EasyMap;
import jes.tools.Entry;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class T30VerifyConfigController {
	private final static Logger logger = Logger
			.getLogger(MessageController.class);

	@Autowired
	private T30VerifyConfigService t30VerifyConfigService;
	@Autowired
	private T30VerifyConfigDAO t30VerifyConfigDAO;
	@Autowired
	private FALCommonDao falCommonDao;
	@Autowired
	private DictionaryMapper dictionaryMapper;
	@Autowired
	private ExcelExportService excelExportService;

	@RequestMapping(params = "f=FAL.1501", value = "t30VerifyConfigList.do")
	public String ReportInstManage(ModelMap model,
			@RequestParam("ssId") String ssId,
			@RequestParam("pageId") String pageId) {
		// A placeholder entry with an empty key goes first in the rule-type list, and the
		// organization list comes from getInstList. This page returns the "nojspDownload" view.
		List<Entry<String, String>> rele_type = dictionaryMapper
				.selectByType("rele_type");
		rele_type.add(0, new Entry<String, String>("", "--请选择--"));
		List<Entry<String, String>> organList = (List) falCommonDao.getInstList();
		EasyMap map = new EasyMap();
		map.putValue("rele_type", rele_type);
		map.putValue("organList", organList);
		model.put("content", TextTemplateUtil.mergingByClassPath(
				"vm/fal/t30VerifyConfig.js", map));
		return "nojspDownload";
	}
 
	/**
	 * 查询校验配置信息
	 */
	@RequestMapping(params = "f=FAL.0710.list2", value = "getT30VerifyConfigList.ajax")
	@ResponseBody
	public HashMap<String, Object> getT30VerifyConfigList(
			@RequestParam("start") int start, @RequestParam("limit") int limit,
			@RequestParam HashMap<String, String> formMap) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		// The count comes from the DAO and the page from the service, both filtered by the whole
		// formMap.
		int count = t30VerifyConfigDAO.selectCount(formMap);
		List<T30VerifyConfig> list = t30VerifyConfigService
				.getT30VerifyConfigList(start, limit, formMap);
		hm.put("count", count);
		hm.put("collectionList", list);
		return hm;
	}
	
	/**
	 * 更新t30_verify_config表 数据
	 */
	@RequestMapping(params = "f=FAL.0710", value = "changT30VerifyConfig.ajax")
	@ResponseBody
	public String changT30VerifyConfig(T30VerifyConfig t30VerifyConfig) {
		// Binds the entity from request parameters and answers "1" when at least one row was
		// updated, otherwise "0".
		if (t30VerifyConfigDAO.updateT30VerifyConfig(t30VerifyConfig) > 0) {
			return "1";
		}
		return "0";
	}
	/**
	 * 检验配置--检验语句
	 */
	@ResponseBody
	@RequestMapping(value="getVerifySqlView.ajax",params="f=FAL.0710.sql")
	public String getVerifySqlView(@RequestParam("ruleImpId")String ruleImpId){
		
		// Returns the check SQL text that the service builds for the given rule instance id.
		return t30VerifyConfigService.getVerifySqlView(ruleImpId);
	}
	
	/**
	 * 获取t30_check_result表 list
	 */
	@ResponseBody
	@RequestMapping(value="getT30CheckResultList.ajax",params="f=FAL.0710.checkresult")
	public HashMap<String, Object> getT30CheckResultList(@RequestParam Map<String,String>para){
		HashMap<String, Object> map = new HashMap<String, Object>();
		// start and limit are parsed from the map, so a missing or non-numeric value throws
		// NumberFormatException before any query. The same map, including start and limit, is
		// passed on as the filter.
		int start = Integer.parseInt(para.get("start"));
		int limit = Integer.parseInt(para.get("limit"));
		int mun = t30VerifyConfigService.getT30CheckResultListCount(para);
		List<Map<String, String>> list = t30VerifyConfigService.getT30CheckResultList(start,limit,para);
		map.put("count", mun);
		map.put("list", list);
		return map;
	}
	
	/**
	 * 导出错误数据
	 */
	@RequestMapping(params = "f=FAL.0102.reportExcel", value = "reportExcel.do")
	public void reportExcel(@RequestParam HashMap<String, String> formMap,HttpServletResponse response) {
		String report_key = formMap.get("tableName");
		 // With the bare "${condition}" template, only the generated condition text is produced.
		 // It is appended after the fixed filters below.
		 String condition=JdbcUtil.makeSqlCondition(formMap, "${condition}");
		StringBuilder sql = new StringBuilder() ;
		// The left join on t30_report_cols matches table_name to report_key and col_name to
		// col_id, giving each error its transmitted field name. Errors with no matching column
		// keep a null name.
		sql.append("select t.ss_id as 子系统名,t.table_name as 表名,t.org_id as 机构号,t.data_dt as 报告期,t.bus_id as 业务主键,")
		.append("t1.col_name as 传输字段名,t.rule_imp_id as 规则实例编码,t.rule_id as 规则定义编码,t.error_level as 错误级别,")
		.append("t.error_des as 错误描述  from t30_check_result t left join t30_report_cols t1 on (t.table_name=t1.report_key and t.col_name=t1.col_id)  ");
		// Four fixed filters narrow the rows to one table, subsystem, organization and period.
		// Each value passes through escapeSql, and the trailing space separates them from the
		// appended condition.
		sql.append("where t.table_name='").append(escapeSql(report_key)).append("' and t.ss_id='").append(escapeSql(formMap.get("ssId"))).append("' and t.org_id='").append(escapeSql(formMap.get("orgId"))).append("' and t.data_dt='").append(escapeSql(formMap.get("dataDt"))).append("' ");
		sql.append(condition);
		// The name joins today's date, the table name and _错误记录. For table T1 this gives the date,
		// then _T1_错误记录.
		String file_name =  new StringBuffer().append(DateUtil.getToday()+"_"+report_key+"_错误记录").toString();
		excelExportService.export(sql.toString(), response,file_name);
	}

	// 转义单引号，防止SQL注入
	private static String escapeSql(String value) {
		// Doubles each single quote so a value such as a'b becomes a''b and stays inside its
		// literal. Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	
	
}
