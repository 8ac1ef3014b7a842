/*
 * Serves two download-related endpoints for the report subsystems. One renders the
 * excelGenerate.js template with the organizations submitting for a subsystem. The other builds a
 * zip of business-report Excel files and streams it to the browser. It gets the subsystem's
 * business report ids from UReportManager and narrows them with a query on t30_report_form. It
 * then passes the remaining keys and the period date to ReportExcelService, which returns the path
 * of the file that is copied into the response.
 */
package jes.ioc.web.c.fal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.fal.ReportExcelDao;
import jes.ioc.entity.fal.T3ROrganSubmit;
import jes.ioc.s.fal.ReportExcelService;
import jes.ioc.s.fal.ReportInstManageService;
import jes.ioc.s.uform.UReportManager;
import jes.utils.DateUtil;
import jes.utils.IOUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class ReportExcelController {
	private final static Logger logger = Logger.getLogger(ReportExcelController.class);
	@Autowired
	private ReportExcelService reportExcelService;
	@Autowired
	private ReportExcelDao reportExcelDao;
	@Autowired
	private ReportInstManageService reportInstManageService;
	@Autowired
	private UReportManager uReportManager;
	
	/**
	 * Looks up the submitting organizations for ssId and merges them with ssId into the script
	 * template. The result is stored under "content", and the "nojsp" view name is returned.
	 */
	@RequestMapping(params="f=*.0305",value="falExcelGeneration.do")
	public String msgGenerateManage(ModelMap model,@RequestParam("ssId") String ssId){
		List<T3ROrganSubmit> t3rOrganSubmitList  =  (List) reportInstManageService.getT3rOrganSubmitBySsId(ssId);
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("ssId", ssId);
		param.put("orgList", t3rOrganSubmitList);
		model.put("content", TextTemplateUtil.mergingByClassPath("vm/fal/excelGenerate.js",
				param));
		return "nojsp";
		
	}
	
	
	/**
	 * 为生成excel文件并实现下载功能
	 */
	@RequestMapping(params = "f=FAL.0405", value = "reportExcel.do")
	public void reportExcel(@RequestParam HashMap<String,String> formMap, HttpServletResponse response, HttpServletRequest request) {
		String ss_id=formMap.get("ssId");
		String dataDt = formMap.get("dataDt");
		// Only for subsystem FAL is the requested date replaced with the value of
		// DateUtil.getLastDay in yyyy-MM-dd form. The replaced value feeds both dateList and the
		// dataDt argument of the service.
		if("FAL".equals(ss_id)){
			dataDt = DateUtil.getLastDay(dataDt, "yyyy-MM-dd");	
		}
		String objCode = formMap.get("objCode");
		List<String> dateList = new ArrayList<String>();
		dateList.add(dataDt);
		
		// 上报的所有表
		List<String>  list=uReportManager.getBussReportIds(ss_id);
		StringBuffer rep_ids=new StringBuffer();
		// Each id becomes a quoted element followed by a comma, so ids A and B give 'A','B', and
		// the substring below drops the final comma to leave 'A','B'.
		for(String obj:list){
			rep_ids.append("'").append(obj).append("',");
		}
		// With no business reports the IN list holds '' and matches nothing.
		String repids="''";
		if(list!=null&&list.size()>0){
			String reportIds=rep_ids.toString();
			repids=reportIds.substring(0, reportIds.length()-1);
		
		}
		// Keeps only keys from the collected list that are flagged as both business and main
		// tables for this subsystem. ss_id has its quotes doubled by escapeSql before it is placed
		// in the literal.
		String sql="select REPORT_KEY from t30_report_form where report_key in ("+repids+") and BUSS_FLAG='Y' and MAIN_TABLE_FLAG='Y' and ss_id='"+escapeSql(ss_id)+"'";
		logger.info(sql);
		List<String> reportkeys=reportExcelDao.getReportKey(sql);
		String zipName="EXCEL.zip";
		// The service also receives the request and response, but this method uses only the path
		// it returns.
		String filePath = reportExcelService.getReportExecl(reportkeys, dateList, response, objCode,ss_id,request,dataDt);
		File file = new File(filePath);
		FileInputStream inputStream = null;
		try {
			// 通知浏览器用流的方式返回压缩包文件
			response.reset();
			response.setContentType("application/bin");
			// The download name is always EXCEL.zip; it is all ASCII, so URL encoding leaves it
			// unchanged.
			response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(zipName, "UTF-8"));

			inputStream = new FileInputStream(file);
			IOUtil.copy(inputStream, response.getOutputStream());
			response.flushBuffer();

		} catch (java.io.FileNotFoundException ex) {
			logger.error("",ex);
			response.reset();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (IOException ex) {
			logger.error("",ex);
	
		} catch (Exception e) {
			logger.error("",e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			// The stream is closed whether copying succeeded or failed; a close error is logged
			// and not rethrown.
			try {
				if (null != inputStream)
					inputStream.close();
			} catch (IOException e) {
				logger.error("", e);
			}
		}

	}

	// 转义单引号，防止SQL注入
	private static String escapeSql(String value) {
		// Doubles each single quote so the value cannot end the surrounding literal, e.g. a'b
		// becomes a''b. Null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
