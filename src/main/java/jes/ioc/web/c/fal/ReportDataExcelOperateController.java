/*
 * Exports report table rows into an Excel template and imports uploaded workbooks. Both export
 * handlers follow the same path. They key each main row by its concatenated primary-key values and
 * map that key to a sheet row (FIX_ROWS + index + 1). For every child table registered against the
 * main table, they keep the child rows whose key matches and tag each with that row number as
 * GB_RECORDNUM_ROW. The main rows, child lists, month and day are then fed, with the template of
 * the report version effective today, to XLSTransformer. The workbook is streamed as an .xls
 * attachment and an audit entry is written. importExcel only accepts a file named after the target
 * table and passes the parsed workbook to the service.
 */
package jes.ioc.web.c.fal;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.fal.ReportDataExcelOperateDao;
import jes.ioc.entity.uform.Col;
import jes.ioc.entity.uform.Report;
import jes.ioc.entity.uform.Version;
import jes.ioc.s.fal.ReportDataExcelOperateService;
import jes.ioc.s.uform.UReportManager;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import net.sf.jxls.transformer.XLSTransformer;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**数据联报
 * 
 *
 */
@Controller @SuppressWarnings("unchecked")
public class ReportDataExcelOperateController {
	private static final Logger logger = Logger.getLogger(ReportDataExcelOperateController.class);
	@Autowired
	private ReportDataExcelOperateService excelOperateService;
	@Autowired
	private ReportDataExcelOperateDao excelOperateDao;
	@Autowired
	private UReportManager uReportManager;
	
	/**
	 * Takes the template bytes from the report version effective on today's date. Both callers
	 * invoke this inside their try blocks, so any exception from the lookup ends in their catch
	 * handlers and an HTTP 500.
	 */
	private byte[] getExcelModule(String tableName, String ss_id) {
		return uReportManager.getReport(ss_id, tableName).getVersion(DateUtil.getToday()).getExeclTamplate();
	}

	/**
	 * Matches a requested column name against the table's real column list, ignoring case, and
	 * returns the list's own spelling. For example, "acct_no" against [ACCT_NO] yields "ACCT_NO".
	 * A null or empty name, or no match, yields null, and the caller then adds no filter. Only a
	 * name from the list is ever placed into the SQL text.
	 */
	private String findColumn(List<String> cols, String name) {
		if (name == null || "".equals(name)) {
			return null;
		}
		for (String colid : cols) {
			if (colid != null && colid.equalsIgnoreCase(name)) {
				return colid;
			}
		}
		return null;
	}

	/**数据联报到数据交换平台报文生成
	 * 
	 * @param response 返回
	 * @param map 页面的参数
	 */
    @SuppressWarnings("rawtypes")
	@RequestMapping(params = "f=FAL.0201.export", value = "dataReportExportExcel.do")
    @ResponseBody 
    public void exportExcel2(HttpServletResponse response,
    		@RequestParam Map<String,String> map, HttpServletRequest request)  {
		Map data=new HashMap();
		String gbDataDt=map.get("gbDataDt");
		String orgId=map.get("orgId");
		String tableName=map.get("tableName");
		String nodeId=map.get("nodeId");
		String checkStat=map.get("checkStat");
		String queName=map.get("queName");
		String queVal=map.get("queVal");
		String queVal2=map.get("queVal2");
		String ss_id=map.get("ssId");
    		
		// rowRecords maps the positions 0..n-1 to the key column names, so the loops below can
		// walk the keys in a fixed order with get(j).
		String[] keys=uReportManager.getPrimaryKeys(tableName);
		Map rowRecords=new HashMap();
		for(int i=0;i<keys.length;i++){
			rowRecords.put(i,keys[i]);
		}
		
		
		Map selectType=new HashMap();
		selectType.put("tableName",tableName);
		selectType.put("colId",queName);
		// queType is the stored type of the requested filter column. Below, it decides between a
		// LIKE filter and an equality filter for queVal2.
		String queType=excelOperateDao.getColType(selectType);
		
		// The upper-cased name is used consistently for the template lookup, the column list, the
		// SQL and the audit log.
		String upTableName=tableName.toUpperCase();
		try{
			byte[] module = getExcelModule(upTableName, ss_id);
			String findCol="";
			List<String> cols = excelOperateDao.getColsList(upTableName);
			for(String colid:cols){
				findCol+=colid+",";
			}
			// Drops the trailing comma, so [A, B] gives "A,B". An empty column list would make
			// substring(0, -1) throw, which ends in the catch blocks as a 500.
			findCol=findCol.substring(0,findCol.length()-1);
			// 查询条件中的取值均以绑定参数传入
			List<Object> queryArgs=new ArrayList<Object>();
			// Organisation and node are always filtered. Every value below is appended to
			// queryArgs in the same order as its ? placeholder.
			String queryData=" select "+findCol+" from "+upTableName+" where gb_organkey=? and gb_node_id=?";
			queryArgs.add(orgId);
			queryArgs.add(nodeId);
			// The literal text "null" is treated as absent, the same as null or "".
			if(gbDataDt!=null&&!"".equals(gbDataDt)&&!gbDataDt.equals("null")){
				queryData+=" and gb_data_dt=?";
				queryArgs.add(gbDataDt);
			}
			if(checkStat!=null&&!"".equals(checkStat)&&!checkStat.equals("null")){
				queryData+=" and gb_check_stat=?";
				queryArgs.add(checkStat);
			}
			// queVal takes precedence and always gives an exact match. queVal2 is used only when
			// queVal is blank. On types starting VARC or CHAR it becomes a contains search, so
			// "12" gives like '%12%'; on other types it gives an exact match.
			String queCol=findColumn(cols, queName);
			if(queCol!=null){
				if((queVal!=null&&!"".equals(queVal))||(queVal2!=null&&!"".equals(queVal2))){
					if(queVal!=null&&!"".equals(queVal)){
						queryData+=" and "+queCol+"=?";
						queryArgs.add(queVal);
					}else if(queVal2!=null&&!"".equals(queVal2)){
						if(queType.startsWith("VARC")||queType.startsWith("CHAR")){
							queryData+=" and "+queCol+" like ?";
							queryArgs.add("%"+queVal2+"%");
						}else{
							queryData+=" and "+queCol+"=?";
							queryArgs.add(queVal2);
						}
					}
				}
			}
			
			List<Map<String, Object>> listMap = JdbcSupportDAO.getJdbcTemplate().queryForList(queryData, queryArgs.toArray());
			data.put("main", listMap);
			Map sortMap=new HashMap();
//			查询起始行和起始列
			int rowNum=Integer.parseInt(excelOperateDao.getStartRowandCols(upTableName).get("FIX_ROWS").toString());
			for(int i=0;i<listMap.size();i++){
				Map newMap=listMap.get(i);
				String compId="";
				for(int j=0;j<rowRecords.size();j++){
					// Key values are concatenated without a separator, and a null value
					// contributes "null". With keys [ORG, SEQ] and values "01" and "5", the key is
					// "015". With FIX_ROWS 3, the first row (i=0) maps to row 4.
					compId+=newMap.get(rowRecords.get(j));
				}
				//证明主子表是一一对应的 可以用excel中的rownum作为标志位
				sortMap.put(compId, rowNum+i+1);
			}
			//查询子表的excel匹配表
			List<Map<String, String>> sonList = excelOperateDao.getSonTableMap();
			String matchKey="";	
			String sonTabName="";
			// A son-table entry applies when any of its values equals the main table name. Its
			// TABLE_NAME names the child table.
			for(Map<String, String> map1:sonList){
				//map1中包含所有的子表的匹配信息
				if(map1.containsValue(upTableName)){
					//该表存在子表
					String sonTableName = map1.get("TABLE_NAME");
					List<String> sonColList = excelOperateDao.getColsList(sonTableName);
					// The child query selects the key columns first and then the child's own
					// columns, with no WHERE clause. Every child row is fetched and then filtered
					// in memory against sortMap.
					String sonQueries="select ";
					for(int w=0;w<rowRecords.size();w++){
						sonQueries+=rowRecords.get(w)+",";
					};
					for(String colName:sonColList){
						sonQueries+=colName+",";
					}
					sonQueries=sonQueries.substring(0,sonQueries.length()-1)+" from "+sonTableName;
					List<Map<String, Object>> sonListMap = JdbcSupportDAO.getJdbcTemplate().queryForList(sonQueries);
					List<Map<String, Object>> restrictMap=new LinkedList<Map<String, Object>>();
					for(Map<String, Object> newSon:sonListMap){
						String matchSon="";
						for(int q=0;q<rowRecords.size();q++){
							matchSon+=newSon.get(rowRecords.get(q));
						}
						// Only child rows whose concatenated key matches a main row are kept.
						// GB_RECORDNUM_ROW carries that main row's sheet row so the template can
						// line them up.
						if(sortMap.containsKey(matchSon)){
							//这是需要的 需要保留的元素
							newSon.put("GB_RECORDNUM_ROW", sortMap.get(matchSon));
							restrictMap.add(newSon);
						}
					}
					// The child list is added only when the child table returned any rows at all.
					// If rows exist but none match, an empty list is still added under the child
					// table's name.
					if(sonListMap!=null&&sonListMap.size()>0){
						data.put(sonTableName,restrictMap);
					}
					
					
				}
			}
			
			response.setContentType("application/excel");
			XLSTransformer transformer = new XLSTransformer();
			ByteArrayInputStream bis = new ByteArrayInputStream(module);
			//注入两个额外的参数 month,day
			data.put("month", DateUtil.getMonth());
			data.put("day", DateUtil.getTodayDay());
			HSSFWorkbook workbook = transformer.transformXLS(bis, data);
			// reset() clears the headers and buffer set so far, which is why the content type is
			// set again below before the header and body are written.
			response.reset();
			// The download is named with today's date, "_", and the upper-cased table name. It is
			// URL-encoded as UTF-8 together with the ".xls" suffix.
			String fileName = new StringBuffer().append(DateUtil.getToday()+"_"+upTableName+"").toString();
		    
			response.setContentType("application/excel");
			response.addHeader("Content-Disposition", "attachment;filename="
					+ URLEncoder.encode(fileName + ".xls", "UTF-8"));
			ServletOutputStream output = response.getOutputStream();
			workbook.write(output);
			response.flushBuffer();
			// The audit entry is written only after the workbook has been flushed. The subsystem
			// id comes from the service's table-to-subsystem map.
			excelOperateService.insertAuditLog(excelOperateService.getSsidMapPub().get(upTableName),upTableName, "EXCEL导出","","");
			
		}catch(UnsupportedEncodingException ue){
			logger.error("", ue);
			logger.warn("字符集编码错误！",ue);
			response.reset();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		
		 catch (FileNotFoundException fe) {
			 logger.error("", fe);
			 logger.warn("未找到模板文件！",fe);
			 response.reset();
			 response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			 
		} catch (IOException ie) {
			logger.warn("IOException",ie);
			logger.error("", ie);
			response.reset();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (Exception e) {
			logger.warn("Exception",e);
			logger.error("", e);
			response.reset();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
    }
	/**复杂查询的数据生成excel
	 * 
	 * @param request 页面传过来的request
	 * @param response 返回给页面的response
	 * @param map 页面传过来的参数都在这里
	 * @param ss_id 交易子系统
	 * @param tableName 表名
	 */
	@RequestMapping(params = "f=*.0401.dataQueryExcel", value = "dataQueryExcel.do")
    @ResponseBody 
    public void dataQueryExcel2(HttpServletRequest request,HttpServletResponse response,
    		@RequestParam Map<String,String> map, @RequestParam("ssId") String ss_id, @RequestParam("tableName") String tableName)  {
		Map data=new HashMap();
    		
		// Same key handling as the export handler above. This variant takes its columns from the
		// report version and its filters from JdbcUtil.makeSqlCondition.
		String[] keys=uReportManager.getPrimaryKeys(tableName);
		Map rowRecords=new HashMap();
		for(int i=0;i<keys.length;i++){
			rowRecords.put(i,keys[i]);
		}
		
		// The report and version are fetched outside the try block. Exceptions thrown here leave
		// the handler instead of reaching the 500 handlers below.
		Report report = uReportManager.getReport(ss_id, tableName);
		Version version = report.getVersion(DateUtil.getToday());
		
		StringBuffer selectStr = new StringBuffer();
		List<Col> colList = version.getCols();
		// 生成列的查询
		if(colList.size() < 1){
			selectStr.append("*");
		}else{
			for (int i = 0; i < colList.size(); i++) {
				Col col = colList.get(i);
				selectStr.append(col.getColId()).append(",");
			}
			selectStr.deleteCharAt(selectStr.length() - 1);
		}
		
		Map selectType=new HashMap();
		selectType.put("tableName",tableName);
		String upTableName=tableName.toUpperCase();
		try{
			byte[] module = getExcelModule(upTableName, ss_id);
			// JdbcUtil.makeSqlCondition fills the ${condition} placeholder from the request
			// parameters. 1=1 keeps the WHERE clause valid if nothing is inserted.
			String queryData ="select "+selectStr+" from "+upTableName+" where 1=1  ${condition}";
			queryData = JdbcUtil.makeSqlCondition(map, queryData, true);
			// The statement is run as plain text, with no bind arguments; all filter values come
			// from the built condition.
			List<Map<String, Object>> listMap = JdbcSupportDAO.getJdbcTemplate().queryForList(queryData);
			data.put("main", listMap);
			Map sortMap=new HashMap();
//			查询起始行和起始列
			int rowNum=Integer.parseInt(excelOperateDao.getStartRowandCols(upTableName).get("FIX_ROWS").toString());
			for(int i=0;i<listMap.size();i++){
				Map newMap=listMap.get(i);
				String compId="";
				for(int j=0;j<rowRecords.size();j++){
					compId+=newMap.get(rowRecords.get(j));
				}
				//证明主子表是一一对应的 可以用excel中的rownum作为标志位
				sortMap.put(compId, rowNum+i+1);
			}
			//查询子表的excel匹配表
			List<Map<String, String>> sonList = excelOperateDao.getSonTableMap();
			String matchKey="";	
			String sonTabName="";
			for(Map<String, String> map1:sonList){
				//map1中包含所有的子表的匹配信息
				if(map1.containsValue(upTableName)){
					//该表存在子表
					String sonTableName = map1.get("TABLE_NAME");
					List<String> sonColList = excelOperateDao.getColsList(sonTableName);
					String sonQueries="select ";
					for(int w=0;w<rowRecords.size();w++){
						sonQueries+=rowRecords.get(w)+",";
					};
					for(String colName:sonColList){
						sonQueries+=colName+",";
					}
					sonQueries=sonQueries.substring(0,sonQueries.length()-1)+" from "+sonTableName;
					List<Map<String, Object>> sonListMap = JdbcSupportDAO.getJdbcTemplate().queryForList(sonQueries);
					List<Map<String, Object>> restrictMap=new LinkedList<Map<String, Object>>();
					for(Map<String, Object> newSon:sonListMap){
						String matchSon="";
						for(int q=0;q<rowRecords.size();q++){
							matchSon+=newSon.get(rowRecords.get(q));
						}
						if(sortMap.containsKey(matchSon)){
							//这是需要的 需要保留的元素
							newSon.put("GB_RECORDNUM_ROW", sortMap.get(matchSon));
							restrictMap.add(newSon);
						}
					}
					if(sonListMap!=null&&sonListMap.size()>0){
						data.put(sonTableName,restrictMap);
					}
					
					
				}
			}
			
			
			
			response.setContentType("application/excel");
			XLSTransformer transformer = new XLSTransformer();
			ByteArrayInputStream bis = new ByteArrayInputStream(module);
			//注入两个额外的参数 month,day
			data.put("month", DateUtil.getMonth());
			data.put("day", DateUtil.getTodayDay());
			HSSFWorkbook workbook = transformer.transformXLS(bis, data);
			response.reset();
			// This download is named after the report's display name rather than the table name.
			String titleName = report.getReportName();
			String fileName = new StringBuffer().append(DateUtil.getToday()+"_"+titleName+"").toString();
		    
			response.setContentType("application/excel");
			response.addHeader("Content-Disposition", "attachment;filename="
					+ URLEncoder.encode(fileName + ".xls", "UTF-8"));
			ServletOutputStream output = response.getOutputStream();
			workbook.write(output);
			response.flushBuffer();
			excelOperateService.insertAuditLog(excelOperateService.getSsidMapPub().get(upTableName),upTableName, "EXCEL导出","","");
			 
		}catch(UnsupportedEncodingException ue){
			logger.error("", ue);
			logger.warn("字符集编码错误！",ue);
			response.reset();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		
		 catch (FileNotFoundException fe) {
			 logger.error("", fe);
			 logger.warn("未找到模板文件！",fe);
			 response.reset();
			 response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			 
		} 
		catch (Exception e) {
			logger.warn("Exception",e);
			logger.error("", e);
			response.reset();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
    }
	
	/**excel上传导入，返回导入结果的JSON
	 * @param response 页面响应
	 * @param upfile excel文件
	 * @param gbDataDt 数据日期
	 * @param orgId 机构号
	 * @param tableName 表名
	 * @return importMsMap 导入结果的JSON
	 */
    @RequestMapping(params = "f=FAL.0201.import", value = "dataReportImportExcel.do")
    @ResponseBody
    public String importExcel(HttpServletResponse response,@RequestParam("filePath")MultipartFile upfile,
                                @RequestParam("gbDataDt") String gbDataDt,
                                @RequestParam("orgId") String orgId,
                                     @RequestParam("tableName") String tableName){
        //数据查询相关参数
        String tmpFileName=upfile.getOriginalFilename();
        String secondFileName ="";
        // Strips the last four characters, which is the extension for a ".xls" name: "T_ABC.xls"
        // gives "T_ABC". A ".xlsx" name leaves a trailing dot ("T_ABC."), which then fails the
        // comparison below.
        String tmpTabName=tmpFileName.substring(0, tmpFileName.length()-4);
        //实体模板文件相关参数
        Map<String, String> importMsMap = new HashMap<String, String>();
        Map importResult = null;
    	Workbook workBook=null;
    	// The stripped file name must equal tableName exactly, including case. Otherwise the
    	// request fails before the file is read.
    	if (tableName.equals(tmpTabName)){
    		secondFileName = tmpTabName;
    		InputStream inputStream = null;
			try {
				inputStream = upfile.getInputStream();
				workBook =  WorkbookFactory.create(inputStream);
				// The service receives the parsed workbook with the table name, data date and
				// organisation. A non-null map back is taken as success.
				importResult = excelOperateService.importExcel(workBook,secondFileName,gbDataDt,orgId);
	    		inputStream.close();
	    		
			} catch (IOException e) {
				logger.error("", e);
				logger.warn(tmpFileName, e);
				importMsMap.put("success", "fail");
			} catch (InvalidFormatException e) {
				logger.error("", e);
				logger.warn(tmpFileName, e);
				importMsMap.put("success", "fail");
			} finally {
				// The finally block closes the stream on the failure paths as well.
				try {
					if (null != inputStream) inputStream.close();
				} catch (IOException e) {
					logger.error("", e);
				}
			}
    		
    	}else{
    		importMsMap.put("success", "fail");
    		return StringUtil.jsonFromObject(importMsMap);
    	}
        // There are three outcomes. "suc" is returned when the service returned a map. "sucblank"
        // is returned when it returned null and no failure was recorded. Otherwise the "fail" set
        // by a catch block stands.
        if (importResult != null){
			importMsMap.put("success", "suc");
		}
		else if (importMsMap.isEmpty()){
			importMsMap.put("success", "sucblank");
		} 
		return StringUtil.jsonFromObject(importMsMap);
    }
}
