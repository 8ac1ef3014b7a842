/*
 * Supports the rule definition screen for t30_rule_df. It builds dropdown data for the page
 * template, returns paged rule lists with a total count and exports rules to Excel. The export
 * builds a SELECT with Chinese column aliases, translates coded columns through jes_dictionary and
 * hands the finished SQL to ExcelExportService.
 */
package jes.ioc.web.c.fal;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.fal.FALCommonDao;
import jes.ioc.dao.fal.ReportInstManageDAO;
import jes.ioc.dao.fal.T30RuledfDAO;
import jes.ioc.s.fal.T30RuledfService;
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
public class T30RuledfController {
	private final static Logger logger = Logger.getLogger(MessageController.class);
	
	@Autowired
	private T30RuledfService t30RuledfService;
	@Autowired
	private T30RuledfDAO t30RuledfDAO;
	@Autowired
	private FALCommonDao falCommonDao;
	@Autowired
	private DictionaryMapper dictionaryMapper;
	@Autowired
	private ExcelExportService excelExportService;
	@Autowired
	private ReportInstManageDAO reportInstManageDAO;
	
	@RequestMapping(params="f=FAL.0710",value="t30RuledfList.do")
	public String t30RuledfList(ModelMap model,@RequestParam("ssId") String ssId,@RequestParam("pageId") String pageId){
		List<Entry<String, String>>   rele_type	= dictionaryMapper.selectByType("rele_type");//下拉框
		List<Entry<String, String>>   reporttableList	= (List) falCommonDao.getReportNameList();//下拉框
		// Inserts a placeholder entry with an empty key at index 0, so the dropdown starts with
		// "--请选择--". This changes the list returned by the mapper, so that list must accept
		// additions.
		rele_type.add(0, new Entry<String, String>("", "--请选择--"));
		EasyMap map = new EasyMap();
		map.putValue("rele_type", rele_type);
		map.putValue("reporttable", reporttableList); 
		// FAL loads the SAFE subsystem record; any other ssId is looked up directly by
		// selectBySsId.
		if("FAL".equals(ssId)){
			map.putValue("subSys", reportInstManageDAO.getJesSubSystemBySysId("SAFE"));
		}else{
			map.putValue("subSys", reportInstManageDAO.selectBySsId(ssId));
		}
		
		model.put("content", TextTemplateUtil.mergingByClassPath("vm/fal/t30Ruledf.js",
				map));
		return "nojsp";
	}
	
	/**
	 * 查询规则定义信息
	 */
	@RequestMapping(params="f=FAL.0710.list1",value="getT30RuledfList.ajax")
	@ResponseBody
	public HashMap<String, Object> getT30RuledfList(@RequestParam("start")int start,
			@RequestParam("limit") int limit,@RequestParam HashMap<String,String> formMap){
		HashMap<String, Object> hm = new HashMap<String, Object>();
		// The total comes from the DAO and the page from the service, both using the same formMap.
		// They are returned under "count" and "collectionList".
		int count = t30RuledfDAO.selectCount(formMap);
		List<?> list = t30RuledfService.getT30RuledfList(start, limit, formMap);
		hm.put("count", count);
		hm.put("collectionList", list);
		return hm;
	}
	
	/**
	 * 规则管理导出excel
	 */
	@RequestMapping(params = "f=FAL.0710.export", value = "exportT30RuledfExcel.do")
	public void exportT30RuledfExcel(HttpServletResponse response,@RequestParam HashMap<String,String> formMap) {
		StringBuilder sql = new StringBuilder() ;
		sql.append("select t.RULE_ID as 校验编码,t.RULE_NAME as 校验名称,d.DICT_VALUE as 校验类型,t.DEMO_SQL as 查询语句,")
		.append("d2.DICT_VALUE as 是否有参数,d1.DICT_VALUE as 是否参与JS校验 ")
		.append("   from t30_rule_df t ");
		// Three left joins turn codes into labels: RULE_TYPE through FAL_RULE_TYPE, and PARA_FLAG
		// and JS_FLAG through YN_DICT. A rule without a matching dictionary row is still exported,
		// with that column null.
		sql.append(" left join jes_dictionary d on (d.DICT_TYPE='FAL_RULE_TYPE' and t.RULE_TYPE=d.DICT_KEY) ");
		sql.append(" left join jes_dictionary d2 on (d2.DICT_TYPE='YN_DICT' and t.PARA_FLAG=d2.DICT_KEY) ");
		sql.append(" left join jes_dictionary d1 on (d1.DICT_TYPE='YN_DICT' and t.JS_FLAG=d1.DICT_KEY) ");
		// makeSqlCondition fills ${condition} from formMap. Because it follows "where 1=1", the
		// substituted text must be empty or start with a connector such as AND.
		String querySql = JdbcUtil.makeSqlCondition(formMap, sql.toString()+" where 1=1 ${condition} order by t.rule_id desc ");
		// The file name is today's date from DateUtil.getToday followed by _规则导出.
		String file_name =  new StringBuffer().append(DateUtil.getToday()+"_规则导出").toString();
		excelExportService.export(querySql, response, file_name);
	}
	
	
	
}
