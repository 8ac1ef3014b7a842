/*
 * Builds the data-operation pages and serves their AJAX data and the check-error Excel export. The
 * six page methods differ only in the flag map they fill: node id, action, button switches and a
 * few optional entries. makeTemplate then adds the shared force-submit setting and merges the map
 * into one JS template under "content" for the "nojsp" view. The store methods pass all request
 * parameters through to FalDataOperateTmpService, and the export builds SQL with a condition taken
 * from the same kind of parameter map.
 */
package jes.ioc.web.c.fal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.fal.FalDataOperateTmpService;
import jes.ioc.s.uform.ContentProvider;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.ExcelExportService;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class FalDataOperateTmpController {

	@Autowired
	private FalDataOperateTmpService dataOperateTmpService;
	@Autowired
	private ContentProvider contentProvider;
	@Autowired
	private ExcelExportService excelExportService;
	
	/**
	 * 获取数据填报页面
	 * @param map
	 * @return
	 */
	@RequestMapping(value ={"dataCollection.do"},params = "f=FAL.0201")
	public String dataFill(ModelMap map)
	{
		// The fill page: node N01, action FILL, with batchCheck, submit and forceSubmit off. It is
		// the only page that adds orderReport.
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("title", "数据填报");
		paramMap.put("isUpAudit", "N");
		paramMap.put("isHighAuth", "N");
		paramMap.put("nodeId", "N01");
		paramMap.put("red", "dataFill");
		paramMap.put("batchCheck", false);
		paramMap.put("submit", false);
		paramMap.put("forceSubmit", false);
		paramMap.put("allCheck", true);
		paramMap.put("review", true);
		paramMap.put("audit", true);
		paramMap.put("back", true);
		paramMap.put("sendStat","");
		paramMap.put("action", "FILL");
		paramMap.put("orderReport", JesConfig.getConfigValue("FAL.FAL_ORDER_REPORT"));
		paramMap.put("reporttableList", dataOperateTmpService.getReportNameList());
		paramMap.put("organList", dataOperateTmpService.getInstList());
		paramMap.put("dataDateList", dataOperateTmpService.getDataDateList());
		paramMap.put("tabCreator", contentProvider.getTabCreatorScript("FAL"));
		// Passed with its quotes as a literal; only the check page supplies a script from
		// contentProvider here instead.
		paramMap.put("dataCheckNotPassResult", "'N'");
		makeTemplate(map,paramMap);
		return "nojsp";
	}
	
	
	/**
	 * 获取数据校验页面
	 * @param map
	 * @return
	 */
	@RequestMapping(value ={"dataCheck.do"},params = "f=FAL.0202")
	public String dataCheck(ModelMap map)
	{
		// The check page: node N01, action QUERY, with submit and forceSubmit on and allCheck off.
		// It is the only page whose dataCheckNotPassResult comes from contentProvider.
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("title", "数据校验");
		paramMap.put("isUpAudit", "N");
		paramMap.put("isHighAuth", "N");
		paramMap.put("nodeId", "N01");
		paramMap.put("red", "dataCheck");
		paramMap.put("batchCheck", false);
		paramMap.put("submit", true);
		paramMap.put("forceSubmit", true);
		paramMap.put("allCheck", false);
		paramMap.put("review", true);
		paramMap.put("audit", true);
		paramMap.put("back", true);
		paramMap.put("sendStat","");
		paramMap.put("action", "QUERY");
		// The report, institution and data-date lists and the FAL tab script are loaded the same
		// way on every page.
		paramMap.put("reporttableList", dataOperateTmpService.getReportNameList());
		paramMap.put("organList", dataOperateTmpService.getInstList());
		paramMap.put("dataDateList", dataOperateTmpService.getDataDateList());
		paramMap.put("tabCreator", contentProvider.getTabCreatorScript("FAL"));
		//数据校验不通过原因
		paramMap.put("dataCheckNotPassResult", contentProvider.getDataCheckNotPassResultScript());
	
		makeTemplate(map,paramMap);
		return "nojsp";
	}
	
	
	/**
	 * 数据复核页面
	 * @param map
	 * @return
	 */
	@RequestMapping(value ={"dataReview.do"},params = "f=FAL.0203")
	public String dataReview(ModelMap map)
	{
		// The review page: node N02, action CHECK, with its own review switch and back turned off.
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("title", "数据复核");
		paramMap.put("isUpAudit", "N");
		paramMap.put("isHighAuth", "N");
		paramMap.put("nodeId", "N02");
		paramMap.put("red", "dataReview");
		paramMap.put("batchCheck", true);
		paramMap.put("submit", true);
		paramMap.put("forceSubmit", true);
		paramMap.put("allCheck", true);
		paramMap.put("review", false);
		paramMap.put("audit", true);
		paramMap.put("back", false);
		paramMap.put("sendStat","");
		// Only the review and audit pages pass isFourEyes; it defaults to "N" when unconfigured.
		paramMap.put("isFourEyes", JesConfig.getConfigValue("FAL.FAL_FOUR_EYES", "N"));
		paramMap.put("action", "CHECK");
		paramMap.put("reporttableList", dataOperateTmpService.getReportNameList());
		paramMap.put("organList", dataOperateTmpService.getInstList());
		paramMap.put("dataDateList", dataOperateTmpService.getDataDateList());
		paramMap.put("tabCreator", contentProvider.getTabCreatorScript("FAL"));
		paramMap.put("dataCheckNotPassResult", "'N'");
		makeTemplate(map,paramMap);
		return "nojsp";
	}
	
	
	/**
	 * 数据上级审核页面
	 * @param map
	 * @return
	 */
	@RequestMapping(value ={"dataAudit.do"},params = "f=FAL.0204")
	public String dataAudit(ModelMap map)
	{
		// The upper-audit page: node N03, the only page with isUpAudit "Y", and audit and back
		// turned off.
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("title", "数据上级审核");
		paramMap.put("isUpAudit", "Y");
		paramMap.put("isHighAuth", "N");
		paramMap.put("nodeId", "N03");
		paramMap.put("red", "dataAudit");
		paramMap.put("batchCheck", true);
		paramMap.put("submit", true);
		paramMap.put("forceSubmit", true);
		paramMap.put("allCheck", true);
		paramMap.put("review", true);
		paramMap.put("audit", false);
		paramMap.put("back", false);
		paramMap.put("sendStat","");
		paramMap.put("isFourEyes", JesConfig.getConfigValue("FAL.FAL_FOUR_EYES", "N"));
		// The only action value written in lower case.
		paramMap.put("action", "audit");
		paramMap.put("reporttableList", dataOperateTmpService.getReportNameList());
		paramMap.put("organList", dataOperateTmpService.getInstList());
		paramMap.put("dataDateList", dataOperateTmpService.getDataDateList());
		paramMap.put("tabCreator", contentProvider.getTabCreatorScript("FAL"));
		paramMap.put("dataCheckNotPassResult", "'N'");
		makeTemplate(map,paramMap);
		return "nojsp";
	}
	
	
	/**
	 * 数据填报统计页面
	 * @param map
	 * @return
	 */
	@RequestMapping(value ={"dataFillStatistic.do"},params = "f=FAL.0207")
	public String dataFillStatistic(ModelMap map)
	{
		// The statistics page: node N01, action QUERY, with every boolean switch on.
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("title", "数据填报统计");
		paramMap.put("isUpAudit", "N");
		paramMap.put("isHighAuth", "N");
		paramMap.put("nodeId", "N01");
		paramMap.put("red", "dataFillStatistic");
		paramMap.put("batchCheck", true);
		paramMap.put("submit", true);
		paramMap.put("forceSubmit", true);
		paramMap.put("allCheck", true);
		paramMap.put("review", true);
		paramMap.put("audit", true);
		paramMap.put("back", true);
		paramMap.put("sendStat","");
		paramMap.put("action", "QUERY");
		paramMap.put("reporttableList", dataOperateTmpService.getReportNameList());
		paramMap.put("organList", dataOperateTmpService.getInstList());
		paramMap.put("dataDateList", dataOperateTmpService.getDataDateList());
		paramMap.put("tabCreator", contentProvider.getTabCreatorScript("FAL"));
		paramMap.put("dataCheckNotPassResult", "'N'");
		makeTemplate(map,paramMap);
		return "nojsp";
	}
	
	
	/**
	 * 最高权限数据修改页面
	 * @param map
	 * @return
	 */
	@RequestMapping(value ={"highDataModify.do"},params = "f=FAL.0208")
	public String highDataModify(ModelMap map)
	{
		// The highest-authority page: node N99, the only page with isHighAuth "Y", sendStat "0"
		// and action MOD.
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("title", "最高权限数据修改");
		paramMap.put("isUpAudit", "N");
		paramMap.put("isHighAuth", "Y");
		paramMap.put("nodeId", "N99");
		paramMap.put("red", "highDataModify");
		paramMap.put("batchCheck", false);
		paramMap.put("submit", true);
		paramMap.put("forceSubmit", true);
		paramMap.put("allCheck", true);
		paramMap.put("review", true);
		paramMap.put("audit", true);
		paramMap.put("back", false);
		paramMap.put("sendStat","0");
		paramMap.put("action", "MOD");
		paramMap.put("reporttableList", dataOperateTmpService.getReportNameList());
		paramMap.put("organList", dataOperateTmpService.getInstList());
		paramMap.put("dataDateList", dataOperateTmpService.getDataDateList());
		paramMap.put("tabCreator", contentProvider.getTabCreatorScript("FAL"));
		paramMap.put("dataCheckNotPassResult", "'N'");
		makeTemplate(map,paramMap);
		return "nojsp";
	}
	
	
	/**
	 * 调用模板页面
	 * @param map
	 * @param paramMap
	 */
	private void makeTemplate(ModelMap map, Map<String,Object> paramMap)
	{
		// Added here so every page gets the same setting (default "N"); it writes into the
		// caller's map.
		paramMap.put("allowForceSubmit", JesConfig.getConfigValue("FAL.FAL_ALLOW_FORCE_SUBMIT", "N"));
		String jsTemplate = TextTemplateUtil.mergingByClassPath("vm/fal/falDataOperateTmp.js", paramMap);
		map.put("content", jsTemplate);
	}

	
	/**
	 * 获取报表历史数据的Store
	 * @param start 起始行数
	 * @param limit 页长
	 * @param params requestParam
	 * @return 查询结果集
	 */
	@RequestMapping(value = {"getReportDataStore.ajax"}, params = {"f=FAL.0201"})
	public @ResponseBody Map<String, Object> getUpReportModify(
			@RequestParam("start") int start, 
			@RequestParam("limit") int limit,
			@RequestParam Map<String,String> params) {
		Map<String,Object> result = new HashMap<String,Object>();
		// The count and the page come from separate service calls using the same filters. The map
		// also receives start and limit, since @RequestParam Map binds every request parameter.
		int filCount = dataOperateTmpService.getReportDataCount(params);
		List<Map<String, Object>> filList = dataOperateTmpService.getReportDataStore(start, limit, params);
		// "total" and "reportData" are the keys this store's reply uses.
		result.put("total", filCount);
		result.put("reportData", filList);
		return result;
	}
	
	
	/**
	 * 获取错误提示store
	 * @param start
	 * @param limit
	 * @param params
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = { "getCheckResultList.ajax" }, params = { "f=FAL.0002" })
	public Map<String, Object> getT30CheckResultList(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> params) {
		// Replies under "count" and "list", not the "total" and "reportData" keys used by
		// getReportDataStore.
		List<Map<String, Object>> list = dataOperateTmpService.getCheckResultList(start, limit, params);
		int count = dataOperateTmpService.getCheckResultListCount(params);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("count", count);
		result.put("list", list);
		return result;
	}
	
	
	/**
	 * 校验未通过原因等待条件下载
	 * @param params
	 * @param response
	 */
	@RequestMapping(value = { "reportCheckErroExcel.do" }, params = { "f=FAL.0002" })
	public void reportExcel(@RequestParam HashMap<String, String> params, HttpServletResponse response) {
		//报表名称
		String tableName = params.get("f.t.table_name:eq");
		// Check results are joined to report column definitions to show the transmitted field
		// name. The left join keeps results with no matching column, leaving that field null.
		// ${condition} follows "1=1" so any generated condition can be appended to the where
		// clause.
		String sql = "select t.ss_id as 子系统名,t.table_name as 表名,t.org_id as 机构号,t.data_dt as 报告期,"
				+ "t.bus_id as 业务主键,t1.col_name as 传输字段名,"
				+ "t.rule_imp_id as 规则实例编码,t.rule_id as 规则定义编码,t.error_level as 错误级别,"
				+ "t.error_des as 错误描述 "
				+ " from t30_check_result t left join t30_report_cols t1 on (t.table_name=t1.report_key and t.col_name=t1.col_id) "
				+ " where (1=1)  ${condition}";
		
		// The ${condition} placeholder is filled from the request parameters by
		// JdbcUtil.makeSqlCondition.
		sql = JdbcUtil.makeSqlCondition(params, sql);
		// 设置导出的excel文件名信息
		StringBuffer fileNameBuf = new StringBuffer();
		fileNameBuf.append(DateUtil.getToday());//系统日期
		fileNameBuf.append("_").append(tableName).append("_错误记录");
		
		// Example: with f.t.table_name:eq set to T1, the name is today's date followed by
		// "_T1_错误记录". If the parameter is absent, StringBuffer appends the text "null" in its
		// place.
		String fileName = fileNameBuf.toString();

		// 设置导出excel
		excelExportService.export(sql, response, fileName);
	}
}
