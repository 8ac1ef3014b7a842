/*
 * Builds Excel files from report templates stored as BLOBs and packs them into one zip.
 * getReportExecl first reads which main forms have child tables, the date placeholders and the
 * REPORT_KEY to REG_REPORT_ID map. For each key it then appends a filter to the configured SQL,
 * queries the rows, fills the template with jXLS and writes key.xls to the subsystem's file path.
 * zipFile then packs the files that were written.
 */
package jes.ioc.s.fal;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.fal.MtsSettingDAO;
import jes.ioc.dao.fal.ReportDataExcelOperateDao;
import jes.ioc.dao.fal.ReportExcelDao;
import jes.ioc.dao.fal.T3rTaskConfMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import net.sf.jxls.transformer.XLSTransformer;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ReportExcelService {
	private static final Logger logger = Logger.getLogger(ReportExcelService.class);

	@Autowired
	private ReportExcelDao reportExcelDao;
	
	@Autowired
	private ReportDataExcelOperateDao excelOperateDao;
	
	@Autowired
	private T3rTaskConfMapper t3rTaskConfMapper;
	
	@Autowired
	private MtsSettingDAO mtsSettingDAO;
	
	
	/**
	 * Builds REPORT_KEY to REG_REPORT_ID; if a key repeats, the last row wins.
	 */
	private Map<String, String> getReportMap(){
		Map<String, String> reportKeyMap = new HashMap<String, String>();
	    List<Map<String,Object>> list = (List) reportExcelDao.getReportMap();
	    for (Map<String,Object> map : list) {
	        reportKeyMap.put((String)map.get("REPORT_KEY"), (String)map.get("REG_REPORT_ID"));
	    }
	    return reportKeyMap;
	}
			
	
	/**
	 * Writes one key.xls per report under <configured path>/EXCEL, zips them, and returns the zip
	 * path. On the first failure it returns the exception message instead of the zip path.
	 * Runs in one transaction so that the template BLOBs stay readable after their query.
	 */
	@Transactional
	public String getReportExecl(List<String> reportKeys, List<String> statDates, 
			HttpServletResponse response,String objCode,String ssId, HttpServletRequest request,String saveDir){
	    //按报表生成excel文件并打包
	    List<Map<String,Object>> sonTableMap = (List) excelOperateDao.getSonTableMap();
	    String organCodes="";
	    List<String> temps =t3rTaskConfMapper.getSubmitOrgAboutOrgIds(objCode,ssId);
	    for (String str : temps) {
	    	organCodes += "'"+str+"',";
	    }
	    if (organCodes != null &&organCodes.length()>0){
	    	organCodes = organCodes.substring(0,organCodes.length()-1);
	    }

	    //判断主子表关系
	    Map<String, String> sonTableByMainTab = new HashMap<String, String>();
	    Map<String, String> mainTabBySonTable = new HashMap<String, String>();
	    // Each child row is recorded in both directions. A main form with several children keeps
	    // only the last child in sonTableByMainTab.
	    for (Map<String, Object> map : sonTableMap) {
	    	sonTableByMainTab.put((String)map.get("MAIN_TAB_ID"), (String)map.get("TABLE_NAME"));
	    	mainTabBySonTable.put((String)map.get("TABLE_NAME"), (String)map.get("MAIN_TAB_ID"));
	    }
	    logger.info(mainTabBySonTable);
	    logger.info(sonTableByMainTab);
	    
	    //需要过滤的统计日期
	    StringBuffer statDateStr = new StringBuffer();
	    // Adds one placeholder per date: three dates give "?,?,?," and then "?,?,?" once the
	    // trailing comma is cut. An empty list leaves the IN list empty.
	    for (String statDate : statDates) {
	        statDateStr.append("?,");
	    }
	    String statDateList = statDateStr.toString();
	    if(!"".equals(statDateList)){         //处理末尾的逗号
	        statDateList = statDateList.substring(0,statDateList.length()-1);
	    }
	    //查询参数：统计日期、机构代码、子系统
	    List<Object> sqlArgs = new ArrayList<Object>(statDates);
	    sqlArgs.add(objCode);
	    sqlArgs.add(ssId);

	    // One map is reused and cleared on each pass, so each template sees only its own report's
	    // rows.
	    Map<String, Object> resMap = new HashMap<String, Object>();
	    HSSFWorkbook workbook = null;

	    Map<String,String> reportKeyMap = getReportMap();

	    InputStream is = null;
	    String xlsPathAndNameCur = "";
	    // Files go to the configured path plus EXCEL, and the directory is created if it is
	    // missing.
	    String realPath = mtsSettingDAO.getFilePath(objCode, ssId);
	    realPath = realPath+File.separator+"EXCEL";
	    File fileDir = new File(realPath);
	    if(!fileDir.exists()){
	    	fileDir.mkdirs();
	    }
	    // Holds only the names written successfully, in reportKeys order, and it is the list
	    // zipFile packs.
	    List <String> fileNames =new LinkedList<String>();
	    for (String key : reportKeys) {
	        String tableName = sonTableByMainTab.get(key);
	        List<String> statDateNotHaveSon = new ArrayList<String>();
	        resMap.clear();

	        String otherWhereCon = "";
	        // Without a child table the filter columns are unqualified. With one they are
	        // qualified as t1, so the configured SQL has to alias the main table t1.
	        if(StringUtil.isBlank(tableName)){
	            otherWhereCon = " where (GB_STATUS_CD='99' and GB_SEND_STAT = '0' and GB_CHECK_STAT = '1') and gb_data_dt in ("+statDateList+") and gb_organkey in (SELECT distinct w.organkey FROM t3r_organ_flow_rel w inner join t3r_organ_flow f on f.objcode=? WHERE w.flowid =f.flowid AND w.SS_ID =?)";
	            logger.warn(key+"无子表");
	        }else {
	    		otherWhereCon = " where (t1.GB_STATUS_CD='99' and t1.GB_SEND_STAT = '0' and t1.GB_CHECK_STAT = '1') and t1.gb_data_dt in ("+statDateList+") and t1.gb_organkey in ( SELECT distinct w.organkey FROM t3r_organ_flow_rel w inner join t3r_organ_flow f on f.objcode=? WHERE w.flowid =f.flowid AND w.SS_ID =?)";
	            logger.info(key+"有子表："+tableName);
	        }
	        Map<String, Object> reportExcelM = reportExcelDao.getReportExcel(key);
	        //获取相应的报表数据，主子表的处理
	    	if(reportExcelM==null){
	    		logger.warn("t30_report_excel为找到"+key+"配置！");
	    		continue;
	    	}
	        // The filter is appended to the stored SQL text as is, so that SQL must end where a
	        // WHERE clause can follow.
	        String sqlStr = reportExcelM.get("SQL").toString()+otherWhereCon;
	        
	        Blob excelTemp = (Blob)reportExcelM.get("EXCELTEMP");
	        if (excelTemp == null) {
	        	logger.warn("未找到"+key+"模板！");
	        	continue;
	        }

	        List<Map<String,Object>> resList = JdbcSupportDAO.getJdbcTemplate().queryForList(sqlStr, sqlArgs.toArray());//传递sql语句
	        logger.info("查询SQL语句："+sqlStr);
	        // The template sees the rows under the lower-cased REG_REPORT_ID; a key without one is
	        // passed over like a key without configuration.
	        if(reportKeyMap.get(key)==null){
	        	logger.warn("t30_report_form未找到"+key+"的上报报表ID！");
	        	continue;
	        }
	        resMap.put(reportKeyMap.get(key).toLowerCase(), resList);

	        
	        FileOutputStream fos = null;
	        try {
	            //按模板生成excel文件
	            is = excelTemp.getBinaryStream();
	            XLSTransformer transformer = new XLSTransformer();
	            // The template reads the rows under the key put just above, for example
	            // REG_REPORT_ID "ABC" becomes "abc".
	            workbook = transformer.transformXLS(is, resMap);
	            xlsPathAndNameCur = realPath+File.separator+key+".xls";
	            fos=new FileOutputStream(xlsPathAndNameCur);
	            workbook.write(fos);
	            fos.close();
	            // The name is added only after the workbook is written, so the zip never lists a
	            // missing file.
	            fileNames.add(key+".xls");//只打包已生成的文件
	            is.close();
            }  
	        catch (SQLException e) {
	        	logger.warn("请检查SQL是否正确："+sqlStr,e );
	            logger.error("", e);
	            return e.getMessage();
	        }catch (IOException e) {
	            logger.warn(e.getMessage(),e );
	            logger.error("", e);
	            return e.getMessage();
	        }catch (Exception e) {
	            logger.warn(e.getMessage(),e );
	            logger.error("", e);
	            return e.getMessage();
	        } finally {
	            try {
	                if (null != fos) fos.close();
	                if (null != is) is.close();
	            } catch (IOException e) {
	                logger.error("", e);
	            }
	        }
	    }
	    
	    try {
			// The same directory is both the zip destination and the source root for the entry
			// files.
			this.zipFile("EXCEL.zip",realPath, realPath, fileNames);
		} catch (Exception e) {
			logger.warn("打包失败",e );
            logger.error("", e);
            return e.getMessage();
		}
	    // When no file was written, zipFile returns without writing anything, yet this path is
	    // still returned.
	    return realPath+File.separator+"EXCEL.zip";
	}
	
	
    /**
     * Adds one entry per name, copying the file from rootDir in 1 KB chunks. An empty list returns
     * before any stream is opened.
     */
    private void zipFile(String outputFileName, String realPath,
            String rootDir, List <String> fileNames ) throws Exception
    {

        if (fileNames.isEmpty())
        {
            return;
        }
        File zipPackedFile = new File(realPath);
        if(!zipPackedFile.exists()){
            zipPackedFile.mkdirs();
        }
        CheckedOutputStream csum = new CheckedOutputStream(new FileOutputStream(realPath+File.separator+outputFileName),  
                                    new Adler32());  
        ZipOutputStream out = null;
        FileInputStream in = null;
        try {
            out = new ZipOutputStream(  
                    new BufferedOutputStream(csum));
            byte[] buf = new byte[1024];  
            int len = -1;
            for (String inputFileName : fileNames)  
            {  
                out.putNextEntry(new ZipEntry(inputFileName));
                // 设置压缩编码  
                out.setEncoding("GB18030");  
                in = new FileInputStream(rootDir+File.separator+inputFileName);
                while ( (len=in.read(buf)) != -1)  
                {  
                    out.write(buf, 0, len);  
                }  
                // Each input is closed after copying; if an exception occurs first, the finally
                // block closes the last one opened.
                in.close();
            } 
            out.flush();
        }
        catch (Exception e)
        {
            logger.error("",e);
            throw e;
        }
        finally
        {
            if (null != in)
            {
                in.close();
            }
            // Closing the zip stream also closes the chained buffered, checksum and file streams
            // beneath it.
            if (null != out)
            {
                out.close();
            }
            if (null != csum)
            {
                csum.close();
            }
        }
    }
	
	

}
