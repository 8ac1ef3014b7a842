/*
 * Builds the XML report files for one report, one organ and one data date, as a Runnable that the
 * caller fills through setters before calling run(). run() calls getReportData, which builds a
 * SELECT from the column metadata in T30_REPORT_FORM and T30_REPORT_COLS. Before returning the
 * rows, getReportData runs the subsystem routine that writes generated business or declaration
 * numbers into the rows and their tables, and hangs child-table rows on each main row. run() then
 * splits the rows into chunks of FalCommon.FAL_MSG_SIZE and merges each chunk into the template
 * text as a GBK file. It marks every written row as sent with the package number and date. Results
 * go only into the caller's reportFileList, zipFileList, succList, failList and
 * dataPackageXmlList, which run() appends to but never creates, so all five must be set before
 * run().
 */
package jes.ioc.s.fal;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.fal.common.FalCommon;
import jes.ioc.dao.fal.T3rDataPackageMapper;
import jes.ioc.dao.fal.T3rTaskConfMapperDao;
import jes.ioc.entity.fal.T3ROrganSubmit;
import jes.ioc.entity.fal.T3rDataPackage;
import jes.ioc.entity.uform.Report;
import jes.ioc.s.uform.UReportManager;
import jes.pub.entity.Inst;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ConnectionCallback;

/**
 * 生成报文的线程类
 */
public class ReportGenerateThread implements Runnable{
	/**
	 * Registered under the ReportTaskTemplate class, so this class's messages carry that logger's
	 * name and level settings.
	 */
	private static final Logger logger = Logger
			.getLogger(ReportTaskTemplate.class);
	/**
	 * Supplies the organ keys whose rows belong in this report; getReportData turns them into the
	 * GB_ORGANKEY IN list.
	 */
	private T3rTaskConfMapperDao t3rTaskConfMapperDao;
	//数据字典缓存类
	private DictionaryService dictionaryService;
	//报文信息接口
	private T3rDataPackageMapper t3rDataPackageMapper;
	//报表生成服务类
	private ReportGenerateService reportGenerateService;
	//Ureport服务类
	private UReportManager uReportManager;
	//机构信息类
	private InstMapper instMapper;
	/**
	 * Supplies the T3ROrganSubmit for an organ code; BOP and JSH numbering put its bank code into
	 * every declaration number they build.
	 */
	private ReportInstManageService reportInstManageService;
	
	//机构代码,
	private String objCode;
	
	//数据日期
	private String dataDate;
	
	//报表代码
	private String reportId;
	
	//报表唯一标识
	private String reportKey;
	
	//子系统代码
	private String ssId;
	
	//报文文件生成路径
	private String targetFilePath;
	
	//报文创建时间，用于生成报文名称
	private String megDate;
	
	//模板内容
	private String vmTemplate;
	
	//报文返回列表
	private List<String> reportFileList;
	
	//要生产的压缩文件返回列表
	private List<String> zipFileList;
	
	//此任务成功生成报文的报表
	private List<String> succList;
	
	//此任务没有生成报文的报表
	private List<String> failList;
	
	
	/**
	 * Receives one entry per written file, keyed PACKAGENUM and ATTACHINFO (the file name), for
	 * the caller to store as package records.
	 */
	private List<Map<String, String>> dataPackageXmlList;
	
	/**
	 * Written into every dataPackageXmlList entry and into G_PACKAGE_NUM of every row that went
	 * into a file.
	 */
	private String packageNum;
	
	/**
	 * Bound as the second parameter of the send-state update in run(), so it lands in
	 * G_PACKAGE_DATE of every sent row.
	 */
	private String createdate;
	
	//FAL流水存储过程使用的报表标识
	private String c4;


	/**
	 * Data is fetched first, and that fetch may already write generated numbers and put the report
	 * in failList. The chunked files are written next, and the sent-state update comes last, so it
	 * covers only rows already in a file. A null row list (data failure or no definition) and an
	 * empty one both lead to the else branch, which does anything only while the report is not yet
	 * in failList.
	 */
	@Override
	public void run() {
		
		//获取要生产的报表
		List<Map<String,Object>> reportList = getReportData(objCode,dataDate,reportId,ssId,c4);
		
		//COT下XC/XB归入CRX，TC/TB归入CRD
		if(ssId.equals("COT")){
			// ssId is reassigned only after getReportData has run with COT, so the data query and
			// COT numbering use COT. The file name prefix, the uReportManager lookup and the
			// package query that follow use CRX or CRD instead.
			if(this.reportId.equals("XC") || this.reportId.equals("XB")){
				ssId = "CRX";
			}else if(this.reportId.equals("TC") || this.reportId.equals("TB")){
				ssId = "CRD";
			}
		}
		
		//定义报文生成的前缀
		String fileNamePre = ssId + reportId + objCode;
		
		// A null list means getReportData failed or found no report definition; both go to the
		// empty-report branch below.
		if(null!=reportList && reportList.size()>0){
			/**
			 *如果大于FAL_MSG_SIZE则生成多个报文
			 */
			int reportListSize = 0;
			// Integer ceiling of size / FAL_MSG_SIZE. For a chunk size of 500, 1001 rows give
			// 1001/500 = 2 with remainder 1, so 3 files; exactly 1000 rows give 2 files.
			int reportListSize1 = reportList.size()/FalCommon.FAL_MSG_SIZE;
			if(reportList.size()%FalCommon.FAL_MSG_SIZE == 0){
				reportListSize = reportListSize1;
			}else{
				reportListSize = reportListSize1+1;
			}
			//已写入报文的数据，只有这些数据标记为已生成
			List<Map<String,Object>> sentList = new ArrayList<Map<String,Object>>();
			//通过for循环来生产报文
			for(int i=0;i<reportListSize;i++){
				//用于截取集合用的标志变量
				int jieqi = (i+1)*FalCommon.FAL_MSG_SIZE;
				//最后一次截取不超过集合大小
				if((i+1)*FalCommon.FAL_MSG_SIZE>reportList.size()){
					// The last chunk's end index is clipped to the list size. With 1001 rows and a
					// chunk size of 500, i = 2 gives 1500 > 1001, so subList(1000, 1001) holds the
					// single last row.
					jieqi = reportList.size();
				}
				//文件路径
				File file = new File(targetFilePath);
				//文件夹不存在则新建文件夹。
				if (!file.exists()) {
					// Checked on every chunk before writing; an existing directory is left as it
					// is.
					file.mkdirs();
				}
				//流水号，一天可以生成的最大流水数要有保证。
				String doubleDataSeq = reportGenerateService.getFileSeq(fileNamePre, megDate, "%02d");
				//文件名称
				String filename = fileNamePre+megDate+doubleDataSeq+".XML";
				//文件路径:路径+文件名
				String filePath = targetFilePath+"/"+filename;
				//封装数据，将数据返回到模板
				Map model = new HashMap();
				// subList is a view over reportList, so the same index range is used again for
				// sentList below and the two always cover the same rows.
				model.put("reportList", reportList.subList(FalCommon.FAL_MSG_SIZE*i, jieqi));
				// Any exception from the merge, including an I/O error, sends control to the
				// catch, so that chunk's rows never reach sentList and are not marked as sent.
				try {
					// Writes the merged template to targetFilePath/filename in GBK, with the chunk
					// under the model key reportList.
					TextTemplateUtil.mergingByString(vmTemplate, model, filePath, "GBK");
					// Rows are recorded as sent only after their file was written; the batch
					// update below marks exactly these rows.
					sentList.addAll(reportList.subList(FalCommon.FAL_MSG_SIZE*i, jieqi));
					// The bare file name, without the directory, goes to both the report and zip
					// lists.
					reportFileList.add(filename);
					zipFileList.add(filename);
					// Checked before adding, so succList holds each report key once even when
					// several chunks succeed.
					if(!succList.contains(reportKey)){
						succList.add(reportKey);
					}
				} catch (Exception e) {
					// A failed chunk puts the report in failList, but the loop goes on with later
					// chunks, so a report can end up in both succList and failList.
					if(!failList.contains(reportKey)){
						failList.add(reportKey);
					}
					// The same exception is logged at info and again at error level.
					logger.info("",e);
					logger.error("",e);
					continue;
				}
				//封装要存入xml表的数据
				Map<String,String> map = new HashMap<String,String>();
				// A package record is added only for a chunk whose template merge succeeded; a
				// failed chunk's rows stay unsent and are picked up by the next run.
				map.put("PACKAGENUM", packageNum);
				// ATTACHINFO holds the file name that was written.
				map.put("ATTACHINFO", filename);
				dataPackageXmlList.add(map);
			}
			
			

			//更新报文状态
			if(reportList.size()>0){
				//修改主表状态、包num、上报日期
				List<String[]> mainTabExtraValues = new ArrayList<String[]>();
				// Uses the possibly remapped ssId; the table name and primary keys come from the
				// report definition, not from the query that fetched the rows.
				Report mainReport = uReportManager.getReport(ssId, reportKey);
				String mainTable = mainReport.getTableName();
				//获取主键KEYS
				String[] primaryKeys = mainReport.getPrimaryKeys();
				//拼装sql
				StringBuffer mainTabExtraSql = new StringBuffer();
				// Every row of a written chunk is marked with send state 21 and stamped with this
				// package number and date. getMainReportData selects only rows with GB_SEND_STAT
				// '0', so marked rows are left out of later runs.
				mainTabExtraSql.append("update ").append(mainTable).append(" set GB_SEND_STAT = '21', G_PACKAGE_NUM = ?");
				mainTabExtraSql.append(", G_PACKAGE_DATE = ?");
				mainTabExtraSql.append(" where ");
				// Each primary key appends "KEY = ?  and ", and the delete below drops the last
				// five characters " and ". Keys {ID, DT} thus give "where ID = ?  and DT = ? ".
				for(String key:primaryKeys){
					mainTabExtraSql.append(key).append(" = ?  and ");
				}
				mainTabExtraSql.delete(mainTabExtraSql.length()-5, mainTabExtraSql.length());
				// When every chunk failed, sentList is empty and the batch size is zero, so no row
				// is updated.
				for(Map<String,Object> map:sentList){
					String[] keyValues = new String[primaryKeys.length];
					for(int i=0;i<primaryKeys.length;i++){
						// Each key value is read from the fetched row by column name and turned
						// into a string, so every primary key column must be one of the selected
						// columns.
						keyValues[i] = map.get(primaryKeys[i]).toString();
					}
					mainTabExtraValues.add(keyValues);
				}
				//批量更新动态表主表
				JdbcSupportDAO.getJdbcTemplate().batchUpdate(mainTabExtraSql.toString(), new BatchPreparedStatementSetter(){

					@Override
					public void setValues(PreparedStatement ps, int i)
							throws SQLException {
						String[] values = mainTabExtraValues.get(i);
						// Parameters 1 and 2 are the package number and date. The key values
						// follow from index 3 in primaryKeys order, matching the placeholders
						// appended above.
						ps.setString(1, packageNum);
						ps.setString(2, createdate);
						for(int k=0;k<values.length;k++){
							ps.setString(k+3, values[k]);
						}
					}

					@Override
					public int getBatchSize() {
						return mainTabExtraValues.size();
					}
					
				});
			}
		}else if(!failList.contains(reportKey)){
			try {
				// When a report has no rows, an empty file is still produced, but only for FAL,
				// CRD and CRX, and only if no existing package for this organ and date already
				// lists this report. A report whose data could not be read is in failList and
				// gets no file.
				if ("FAL".equals(ssId)
						|| "CRD".equals(ssId) || "CRX".equals(ssId)) {
					// 查询已生成的报文包，判断此报表是否已生成
					Map<String, Object> map = new HashMap<String, Object>();
					// Becomes true once any package for this subsystem, organ and date lists
					// reportKey in its comma-separated report key field. For example "A1,B2"
					// matches B2 but not B, because the split compares whole items.
					boolean psflag = false;
					map.put("ssId", ssId);
					map.put("objcode", objCode);
					map.put("dataDate", dataDate);
					List<T3rDataPackage> packages = t3rDataPackageMapper
							.getDataPackage(map);
					if(null != packages && packages.size() > 0){
						for (T3rDataPackage t3rDataPackage : packages) {
							List<String> list = Arrays.asList(t3rDataPackage
									.getReportkey().split(","));
							if (list.contains(reportKey)) {
								psflag = true;
								break;
							}
						}
					}
					if (!psflag) {

						// 流水号，一天可以生成的最大流水数要有保证。
						String doubleDataSeq = reportGenerateService
								.getFileSeq(fileNamePre, megDate, "%02d");
						// 文件名称
						String filename = fileNamePre + megDate
								+ doubleDataSeq + ".XML";
						// 文件路径:路径+文件名
						String filePath = targetFilePath + File.separator
								+ filename;
						// A null model is passed, so the template renders with no reportList and
						// the file holds only the template's fixed text.
						TextTemplateUtil.mergingByString(vmTemplate, null,
								filePath, "GBK");
						// An empty file counts as a success and gets a package entry just like a
						// file with data.
						reportFileList.add(filename);
						zipFileList.add(filename);
						if (!succList.contains(reportKey)) {
							succList.add(reportKey);
						}
						// 封装要存入xml表的数据
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("PACKAGENUM", packageNum);
						map1.put("ATTACHINFO", filename);
						dataPackageXmlList.add(map1);
					}
				}
			} catch (Exception e) {
				
				// A failure in the empty-report path puts the report in failList. No file name is
				// added.
				logger.warn("",e);
				if(!failList.contains(reportKey)){
					failList.add(reportKey);
				}
			}
			
		}
	}
	
	
	/**
	 * Returns the main rows, each carrying its child rows, or null when the report has no
	 * definition or a step failed. Any failure adds reportKey to failList as a side effect, and
	 * run() then writes no file for this report.
	 */
	private List<Map<String,Object>> getReportData(String objCode,String dataDate,String reportId,String ssId,String c4){
		// The parameter map is shared by every query and subsystem routine below; c4 is read only
		// by the FAL procedure.
		Map<String,String> param = new HashMap<String,String>();
		param.put("objCode", objCode);
		param.put("dataDate", dataDate);
		param.put("reg_report_id", reportId);
		param.put("c4", c4);
		//获取所有要使用此报表的所有机构key：objcode
		List<String> orgKey = t3rTaskConfMapperDao.getSubmitAllBySsidObjcode(objCode, ssId);
		//查询主表
		List<Map<String, Object>> mainData = getMainReportData(param,orgKey,ssId);
		// Child tables are loaded only when there are main rows; an empty or null result is
		// returned unchanged.
		if(null != mainData && mainData.size()>0){
			//查询子报表
			String subFormSql = "select t.REPORT_KEY, t.REPORT_NAME, t.REG_REPORT_ID, t.TABLE_NAME,t.MAIN_TAB_COL from T30_REPORT_FORM t, T30_REPORT_FORM t2 where t.MAIN_TAB_ID = t2.REPORT_KEY and t2.MAIN_TABLE_FLAG = 'Y' and t2.REG_REPORT_ID = ? and t2.ss_id = ?";
			try {
				// Uses the ssId argument, which is still COT at this point for COT reports.
				List<Map<String, Object>> subFormList = JdbcSupportDAO.getJdbcTemplate().queryForList(subFormSql,new Object[]{param.get("reg_report_id"),ssId});
				if(null != subFormList && subFormList.size() > 0){
					String subReportKey;
					String[] subReportCol;
					String[] subParam;
					for(Map<String, Object> submap:subFormList){
						subReportKey = (String) submap.get("REPORT_KEY");
						// MAIN_TAB_COL is comma-separated. For example "BUSINESS_NUM,GB_DATA_DT"
						// gives two link columns, and the child query filters on both with the
						// parent row's values.
						subReportCol = ((String) submap.get("MAIN_TAB_COL")).split(",");
						// Allocated once per child form and refilled for each main row;
						// getSubReportData uses the values before the next row overwrites them.
						subParam = new String[subReportCol.length];
						//获取子表数据
						for(Map<String, Object> map:mainData){
							for(int i=0;i<subReportCol.length;i++){
								// Values are cast to String, so a link column that comes back as
								// another type throws. The catch below then drops the whole
								// report.
								subParam[i] = (String) map.get(subReportCol[i]); 
							}
							// Runs one metadata query and one data query for every main row and
							// every child form, so the number of queries grows with rows times
							// child forms.
							List<Map<String, Object>> subData= getSubReportData(subReportKey,subParam,subReportCol);
							// Child rows are put into the main row map under the child REPORT_KEY,
							// which is the key the template sees them under.
							map.put(subReportKey, subData);
						}
					}
				}
			} catch (Exception e) {
				// A failure while loading sub-tables drops this whole table from the run, as a
				// failure in getMainReportData does, so no row goes out without its child rows.
				logger.warn("报文生成出错！",e);
				failList.add(reportKey);
				return null;
			}
		}
		return mainData;
	}
	/**
	 * 查询相应表的数据
	 * @param param 查询参数
	 * @param list 机构key列表
	 * @param ssId 子系统代码
	 * @return
	 */
	private List<Map<String,Object>> getMainReportData(Map<String,String> param,List<String> list,String ssId){
		// Stays null when the form lookup finds nothing; in that case the method returns without
		// touching failList.
		List<Map<String, Object>> mainData = null;
		//拼装单位实体参数
		StringBuffer sb = new StringBuffer();
		List<Object> queryArgs = new ArrayList<Object>();
		// The first placeholder is always bound to "*", so the IN list reads ('*', key1, key2,
		// ...). Rows with GB_ORGANKEY '*' are included along with the listed organs, and an empty
		// organ list still yields IN ('*').
		sb.append("?");
		queryArgs.add("*");
		for(String key:list){
			sb.append(",").append("?");
			queryArgs.add(key);
		}
		String insts = sb.toString();
		//获取主表ID
		String mainTabId = null;
		//根据ssId和表代码（REPORT_ID）获取主表信息
		String formColSql = "select t.REPORT_KEY, t.REPORT_NAME, t.REG_REPORT_ID, t.TABLE_NAME ,c.COL_ID from T30_REPORT_FORM t, T30_REPORT_COLS c where t.REPORT_KEY = c.REPORT_KEY and c.REPORT_FLAG = 'Y' and t.SS_ID = ? and t.REG_REPORT_ID=?";
		// Kept outside the try so the error log in the catch can name the table.
		String tableName = null;
		try {
			// Returns one row per reportable column (REPORT_FLAG 'Y'); the form fields repeat in
			// each row, so TABLE_NAME is read from the first.
			List<Map<String, Object>> forms = JdbcSupportDAO.getJdbcTemplate().queryForList(formColSql, new Object[]{ssId,param.get("reg_report_id")});
			//组装sql
			if(null == forms || forms.size()<=0){
				// Without reportable columns nothing is added to failList, so run() treats the
				// report as empty and may still write an empty file.
				return null;
			}
			tableName = (String) forms.get(0).get("TABLE_NAME");
			//获取主表列
			StringBuffer colSb = new StringBuffer();

			//拼装SQL，
			StringBuffer colSbTmp = new StringBuffer();
			for(Map<String, Object> col:forms){
				// Each column appends ", COL". replaceFirst then removes only the first comma, so
				// ", A, B" becomes " A, B", and the leading space sits harmlessly after "select ".
				colSbTmp.append(", "); 
				colSbTmp.append(col.get("COL_ID"));
			}
			String str = colSbTmp.toString();
			if(str.startsWith(", ")){
				str = str.replaceFirst(",", "");
			}
			colSb.append("select ");
			colSb.append(str);
			colSb.append(" from ");
			colSb.append(tableName);
			//获取状态为99，且未发送的报文
			colSb.append(" WHERE (GB_STATUS_CD='99' and GB_SEND_STAT = '0' and GB_CHECK_STAT = '1')");
			// The placeholders built above are bound in queryArgs order: first "*", then the organ
			// keys.
			colSb.append(" and GB_ORGANKEY in (").append(insts).append(") ");
			
			//FAL按数据日期过滤，并先生成流水
			if("FAL".equals(ssId)){
				// Only FAL filters by data date. Its value is appended after the organ keys so the
				// argument order matches the placeholder order; other subsystems select every
				// checked, unsent row of these organs for any date.
				colSb.append(" and GB_DATA_DT = ? ");
				queryArgs.add(param.get("dataDate"));
				// The FAL stored procedure runs before the select, so anything it writes to the
				// table is already visible to the query. If it fails, the table is not reported.
				getMainReportDataFAL(param,tableName);
			}
			//获取相应的数据
			mainData = JdbcSupportDAO.getJdbcTemplate().queryForList(colSb.toString(), queryArgs.toArray());
			// Each handler changes mainData in place and updates the table, so the rows the
			// template receives already carry the numbers generated here.
			if("EXD".equals(ssId)){
				//需要特殊处理
				getMainReportDataEXD(param,mainData,tableName);
			}else if("CWD".equals(ssId)){
				//需要特殊处理
				getMainReportDataCWD(param,mainData,tableName);
				
			}else if("JSH".equals(ssId)){
				// JSH numbering issues or copies numbers only for TRE_D to TRE_G. TRE_U01 is
				// skipped, and any other JSH table passes through with empty batches.
				if(!"TRE_U01".equals(tableName)){
					//需要特殊处理
					getMainReportDataJSH(param,mainData,tableName);
				}
			}else if("BOP".equals(ssId)){
				//需要特殊处理
				getMainReportDataBOP(param,mainData,tableName);
			}else if("CFA".equals(ssId)){
				//需要特殊处理
				getMainReportDataCFA(param,mainData,tableName);
			}else if("COT".equals(ssId)){
				// A COT report is numbered here under its COT table name, before run() switches
				// ssId to CRX or CRD.
				getMainReportDataCOT(param,mainData,tableName);
			}
				
		} catch (Exception e) {
			// Any failure, including one inside a subsystem handler, drops this whole table from
			// the run: the report goes to failList and null is returned, so run() writes no file.
			logger.error("生成"+tableName+"出错将不生成此表，请检查数据后重新生成！",e);
			failList.add(reportKey);
			return null;
		}
		return mainData;
	}
	
	/**
	 * 信用卡表生成业务流水号
	 * @param param
	 * @param mainData
	 * @param tableName
	 */
	private void getMainReportDataCOT(Map<String, String> param,List<Map<String, Object>> mainData, String tableName) {
		@SuppressWarnings("unused")
		Map<String, Inst> banks = Login.getCachedBank(instMapper);
		final String objcode = param.get("objCode");
		// 更新关联表
		final List<Map<String, Object>> insertMap = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		// Stays empty for COT tables other than the four withdraw and consume tables, so their
		// numbers have no letter prefix.
		String refNoStr = "";
		
		//取现表流水号前缀为T，消费表为X
		if("COT_CREDIT_WITHDRAW".equals(tableName)||"COT_DEBIT_WITHDRAW".equals(tableName)){
			refNoStr = "T";
		}else if("COT_CREDIT_CONSUME".equals(tableName)||"COT_DEBIT_CONSUME".equals(tableName)){
			refNoStr = "X";
		}

		for (Map<String, Object> m : mainData) {
			// Rows that already hold a REFNO keep it; only blank ones get a new number and go into
			// the batch.
			if(!StringUtil.isEmpty(m.get("REFNO"))){
				continue;
			}
			//生成业务流水号
			String branchSafeCode = (String) m.get("BRANCH_SAFECODE");
			String bankCode = (String) m.get("BANK_CODE");
			String bizDealTime = (String) m.get("BIZ_DEAL_TIME");
			String cardTypeCode = (String) m.get("CARD_TYPE_CODE");
			// Number = prefix + branch safe code + bank code + the first ten characters of
			// BIZ_DEAL_TIME without dashes (yyyyMMdd for a yyyy-MM-dd value) + card type code + a
			// seven-digit counter from getFileSeq. The counter is keyed by table name and the
			// thread's dataDate, not the row's date.
			StringBuffer refNo = new StringBuffer(refNoStr
					+ branchSafeCode
					+ bankCode
					+ bizDealTime.substring(0, 10).replace("-", "")
					+ cardTypeCode 
					+ reportGenerateService.getFileSeq(tableName,
							dataDate, "%07d"));
			// Written into the row so the template sees the new number in the same run.
			m.put("REFNO", refNo.toString());
			map = new HashMap<String, Object>();
			// GB_RECORDNUM is turned into a string here because setValues below casts it to
			// String.
			map.put("GB_RECORDNUM", m.get("GB_RECORDNUM").toString());
			map.put("REFNO", refNo.toString());
			insertMap.add(map);
		}
		StringBuffer sql = new StringBuffer();
		sql.append("update ").append(tableName);
		// Rows are matched by GB_RECORDNUM alone.
		sql.append(" set REFNO = ? where GB_RECORDNUM = ?");
		JdbcSupportDAO.getJdbcTemplate().batchUpdate(sql.toString(),
				new BatchPreparedStatementSetter() {
					@Override
					public void setValues(PreparedStatement ps, int i)
							throws SQLException {
						Map<String, Object> map = insertMap.get(i);
						int pos = 1;
						String recordnum = (String) map.get("GB_RECORDNUM");
						ps.setString(pos++, (String) map.get("REFNO"));
						ps.setString(pos++, recordnum);
					}

					@Override
					public int getBatchSize() {
						return insertMap.size();
					}

				});
	}
	/**
	 * CFA报表业务编号赋值
	 * @param param
	 * @param mainData
	 * @param tableName
	 */
	
	private void getMainReportDataCFA(Map<String, String> param,List<Map<String, Object>> mainData, String tableName) {
		//要更新的编号列名
		String updateColumn = null;
		String exguaranCode = null;
		String doforexloCode = null;
		String louexGuCode = null;
		String exPlRmbLono = null;
		String StrDeCode = null;
		// Maps organ key to Inst; banks.get(GB_ORGANKEY) must find the row's organ, or
		// getPbocInstCode throws and the table fails.
		Map<String, Inst> banks = Login.getCachedBank(instMapper);
		Map<String, String> buocCodeMap = new HashMap<String, String>();
		// 查询已经生成号
		final List<Map<String, Object>> updateMap = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> insertMap = new ArrayList<Map<String, Object>>();
		StringBuffer querySql = new StringBuffer();
		// Every number issued earlier is loaded into buocCodeMap under "TABLENAME_BUSINESS_NUM",
		// for example "TRC_CA_B001". A signing table issues a number only when its own key is
		// absent, and a child table copies its parent's number from here.
		querySql.append("select * from TRC_GENERATEFIELD");
		List<Map<String, Object>> buocMaps = JdbcSupportDAO.getJdbcTemplate()
				.queryForList(querySql.toString());
		for (Map<String, Object> map : buocMaps) {
			buocCodeMap.put(map.get("TABLENAME").toString() + "_"
					+ map.get("BUSINESS_NUM").toString(), map.get("GENERATEFIELD").toString());
		}
		// Each signing table issues numbers with its own two-digit prefix: TRC_BA01 83, TRC_CA 82,
		// TRC_DA01 81, TRC_EA01 80 and TRC_FA 79. The full number is prefix + the organ's PBOC
		// institution code + DateUtil.getToday2() + a six-digit counter keyed by table and the
		// row's GB_DATA_DT.
		if("TRC_BA01".equalsIgnoreCase(tableName)){
			Map<String, Object> insertValueMap = null;
			for (Map<String, Object> m : mainData) {//编号：前缀+机构代码+当前日期+六位顺序号
				exguaranCode = "83";
				StringBuffer exguaranCod = new StringBuffer(exguaranCode);
				// Rows whose code column is already filled are skipped without any check.
				if(null != m.get("EXGUARANCODE") && !StringUtil.isEmpty(m.get("EXGUARANCODE"))){
					continue;
				}
				if (StringUtil.isEmpty(m.get("BUSINESS_NUM"))) {
					logger.warn("报表"+tableName + "数据不完整，缺少业务唯一主键（关联余额、履约信息）请补充数据后，重新生成");
					// The exception is caught in getMainReportData, which fails the table; none of
					// this method's batch writes run after it.
					throw new IllegalStateException("报表"+tableName+"数据不完整");
				}
				String dateStr = (String) m.get("GB_DATA_DT");
				// When TRC_GENERATEFIELD already has a number for this business but the row's
				// column is blank, nothing is issued and nothing is written back for the row here.
				if (StringUtil.isEmpty(buocCodeMap.get(tableName + "_"+ m.get("BUSINESS_NUM").toString()))) {
					exguaranCod.append(banks.get((String) m.get("GB_ORGANKEY")).getPbocInstCode());
					exguaranCod.append(DateUtil.getToday2());
					exguaranCod.append(reportGenerateService.getFileSeq("TRC_BA01", dateStr, "%06d"));
					m.put("EXGUARANCODE", exguaranCod.toString());
					insertValueMap = new HashMap<String, Object>();
					insertValueMap.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
					insertValueMap.put("GENERATEFIELD", exguaranCod.toString());
					insertValueMap.put("TABLENAME", tableName);
					insertMap.add(insertValueMap);
					// The same map goes into both lists: insertMap records the number in
					// TRC_GENERATEFIELD, and updateMap writes it into the table's column.
					updateMap.add(insertValueMap);
					// updateColumn is one variable for the whole final update; each branch sets
					// only the column of its own table.
					updateColumn = "EXGUARANCODE";
				}
			}
		}else if("TRC_CA".equalsIgnoreCase(tableName)){
			Map<String, Object> insertValueMap = null;
			for (Map<String, Object> m : mainData) {
				doforexloCode = "82";
				StringBuffer doforexloCod = new StringBuffer(doforexloCode);
				if(null != m.get("DOFOEXLOCODE")&& !StringUtil.isEmpty(m.get("DOFOEXLOCODE").toString())){
					continue;
				}
				if (StringUtil.isEmpty(m.get("BUSINESS_NUM"))) {
					logger.warn("报表"+tableName + "数据不完整，缺少业务唯一主键（关联余额、履约信息）请补充数据后，重新生成");
					throw new IllegalStateException("报表"+tableName+"数据不完整");
				}
				String dateStr = (String) m.get("GB_DATA_DT");
				if (StringUtil.isEmpty(buocCodeMap.get(tableName + "_"+ m.get("BUSINESS_NUM").toString()))) {
					doforexloCod.append(banks.get((String) m.get("GB_ORGANKEY")).getPbocInstCode());
					doforexloCod.append(DateUtil.getToday2());
					doforexloCod.append(reportGenerateService.getFileSeq("TRC_CA", dateStr, "%06d"));
					m.put("DOFOEXLOCODE", doforexloCod.toString());
					insertValueMap = new HashMap<String, Object>();
					insertValueMap.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
					insertValueMap.put("GENERATEFIELD", doforexloCod.toString());
					insertValueMap.put("TABLENAME", tableName);
					insertMap.add(insertValueMap);
					updateMap.add(insertValueMap);
					updateColumn = "DOFOEXLOCODE";
				}
			}
		}else if("TRC_DA01".equalsIgnoreCase(tableName)){
			Map<String, Object> insertValueMap = null;
			// Collects foreign-currency rows whose DOFOEXLOCODE was copied from the TRC_CA number
			// of the same business.
			final List<Map<String, Object>> updateDOF = new ArrayList<Map<String, Object>>();//如果某一业务下该自动生成字段为空，则去TRC_CA查看是否有相关记录，如果有则自动填充，保证数据完整性
			for (Map<String, Object> m : mainData) {
				louexGuCode = "81";
				StringBuffer louexGuCod = new StringBuffer(louexGuCode);
				// Unlike the other signing branches, this check wraps the whole body, so rows that
				// already have a LOUNEXGUCODE skip both the issuing and the TRC_CA copy.
				if(null == m.get("LOUNEXGUCODE")|| StringUtil.isEmpty(m.get("LOUNEXGUCODE").toString())){
					if (StringUtil.isEmpty(m.get("BUSINESS_NUM"))) {
						logger.warn("报表"+tableName + "数据不完整，缺少业务唯一主键（关联余额、履约信息）请补充数据后，重新生成");
						throw new IllegalStateException("报表"+tableName+"数据不完整");
					}
					String dateStr = (String) m.get("GB_DATA_DT");
					if (StringUtil.isEmpty(buocCodeMap.get(tableName + "_"+ m.get("BUSINESS_NUM").toString()))) {
						louexGuCod.append(banks.get((String) m.get("GB_ORGANKEY")).getPbocInstCode());
						louexGuCod.append(DateUtil.getToday2());
						louexGuCod.append(reportGenerateService.getFileSeq("TRC_DA01", dateStr, "%06d"));
						m.put("LOUNEXGUCODE", louexGuCod.toString());
						insertValueMap = new HashMap<String, Object>();
						insertValueMap.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
						insertValueMap.put("GENERATEFIELD", louexGuCod.toString());
						insertValueMap.put("TABLENAME", tableName);
						insertMap.add(insertValueMap);
						updateMap.add(insertValueMap);
						updateColumn = "LOUNEXGUCODE";
					}
					//去TRC_CA查看是否有相关记录，如果有则自动填充，保证数据完整性
					if(!"CNY".equals(m.get("CREDCURRCODE"))){
						if(m.get("DOFOEXLOCODE") == null || StringUtil.isBlank(m.get("DOFOEXLOCODE").toString())){
							String dofoexlocode = buocCodeMap.get("TRC_CA" + "_"+ m.get("BUSINESS_NUM").toString());
							if(!StringUtil.isBlank(dofoexlocode)){
								m.put("DOFOEXLOCODE", dofoexlocode);
								Map<String, Object> dofmap = new HashMap<String, Object>();
								dofmap.put("DOFOEXLOCODE", dofoexlocode);
								dofmap.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
								updateDOF.add(dofmap);
							}else{
								logger.info("业务唯一标识码为" + m.get("BUSINESS_NUM").toString() + " 对应的国内外汇贷款-签约信息没有上报");
							}
						}
					}
				}
				// Built and run inside the row loop, once per row, each time over all updateDOF
				// entries gathered so far; a rerun writes the same values again.
				String sql = "update " + tableName + " set DOFOEXLOCODE = ? where BUSINESS_NUM = ? ";
				JdbcSupportDAO.getJdbcTemplate().batchUpdate(sql, new BatchPreparedStatementSetter() {
					@Override
					public void setValues(PreparedStatement ps, int i) throws SQLException {
						Map<String, Object> map = updateDOF.get(i);
						int pos = 1;
						ps.setString(pos++, (String) map.get("DOFOEXLOCODE"));
						ps.setString(pos++, (String) map.get("BUSINESS_NUM"));
					}
					@Override
					public int getBatchSize() {
						return updateDOF.size();
					}
				});
			}
		}else if("TRC_EA01".equalsIgnoreCase(tableName)){
			Map<String, Object> insertValueMap = null;
			for (Map<String, Object> m : mainData) {
				exPlRmbLono = "80";
				StringBuffer ExPlRmbLon = new StringBuffer(exPlRmbLono);
				if(null != m.get("EXPLRMBLONO")&& !StringUtil.isEmpty(m.get("EXPLRMBLONO").toString())){
					continue;
				}
				if (StringUtil.isEmpty(m.get("BUSINESS_NUM"))) {
					logger.warn("报表"+tableName + "数据不完整，缺少业务唯一主键（关联余额、履约信息）请补充数据后，重新生成");
					throw new IllegalStateException("报表"+tableName+"数据不完整");
				}
				String dateStr = (String) m.get("GB_DATA_DT");
				if (StringUtil.isEmpty(buocCodeMap.get(tableName + "_"+ m.get("BUSINESS_NUM").toString()))) {
					ExPlRmbLon.append(banks.get((String) m.get("GB_ORGANKEY")).getPbocInstCode());
					ExPlRmbLon.append(DateUtil.getToday2());
					ExPlRmbLon.append(reportGenerateService.getFileSeq("TRC_EA01", dateStr, "%06d"));
					m.put("EXPLRMBLONO", ExPlRmbLon.toString());
					insertValueMap = new HashMap<String, Object>();
					insertValueMap.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
					insertValueMap.put("GENERATEFIELD", ExPlRmbLon.toString());
					insertValueMap.put("TABLENAME", tableName);
					insertMap.add(insertValueMap);
					updateMap.add(insertValueMap);
					updateColumn = "EXPLRMBLONO";
				}
			}
		}else if("TRC_FA".equalsIgnoreCase(tableName)){
			Map<String, Object> insertValueMap = null;
			for (Map<String, Object> m : mainData) {
				StrDeCode = "79";
				StringBuffer strDeCod = new StringBuffer(StrDeCode);
				if(null != m.get("STRDECODE")&& !StringUtil.isEmpty(m.get("STRDECODE").toString())){
					continue;
				}
				if (StringUtil.isEmpty(m.get("BUSINESS_NUM"))) {
					logger.warn("报表"+tableName + "数据不完整，缺少业务唯一主键（关联余额、履约信息）请补充数据后，重新生成");
					throw new IllegalStateException("报表"+tableName+"数据不完整");
				}
				String dateStr = (String) m.get("GB_DATA_DT");
				if (StringUtil.isEmpty(buocCodeMap.get(tableName + "_"+ m.get("BUSINESS_NUM").toString()))) {
					strDeCod.append(banks.get((String) m.get("GB_ORGANKEY")).getPbocInstCode());
					strDeCod.append(DateUtil.getToday2());
					strDeCod.append(reportGenerateService.getFileSeq("TRC_FA", dateStr, "%06d"));
					m.put("STRDECODE", strDeCod.toString());
					insertValueMap = new HashMap<String, Object>();
					insertValueMap.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
					insertValueMap.put("GENERATEFIELD", strDeCod.toString());
					insertValueMap.put("TABLENAME", tableName);
					insertMap.add(insertValueMap);
					updateMap.add(insertValueMap);
					updateColumn = "STRDECODE";
				}
			}
		}else{
			// The remaining tables copy a parent's number: TRC_BB/TRC_BC from TRC_BA01, TRC_CB
			// from TRC_CA, TRC_DB from TRC_DA01, TRC_EB01 from TRC_EA01 and TRC_FB/TRC_FC from
			// TRC_FA. They add only to updateMap, so nothing is inserted into TRC_GENERATEFIELD.
			Map<String, Object> insertValueMap = null;
			final List<Map<String, Object>> updateChangeno = new ArrayList<Map<String, Object>>();
			// Names the column that matches the CHANGENO update. It stays CHANGEDATE unless a
			// TRC_EB01 row received a CHANGENO, which switches it to BUOCMONTH.
			String chandate = "CHANGEDATE";
			if("TRC_BB".equalsIgnoreCase(tableName) || "TRC_BC".equalsIgnoreCase(tableName)){
				for(Map<String, Object> m : mainData){
					if(null != m.get("EXGUARANCODE")&& !StringUtil.isEmpty(m.get("EXGUARANCODE").toString())){
						continue;
					}
					if (StringUtil.isEmpty(m.get("BUSINESS_NUM"))) {
						logger.warn("报表"+tableName + "数据不完整，缺少业务唯一主键（关联余额、履约信息）请补充数据后，重新生成");
						throw new IllegalStateException("报表"+tableName+"数据不完整");
					}
					String guaranCode = buocCodeMap.get("TRC_BA01" + "_"+ m.get("BUSINESS_NUM").toString());
					if (!StringUtil.isEmpty(guaranCode)){
						m.put("EXGUARANCODE", guaranCode);
						insertValueMap = new HashMap<String, Object>();
						insertValueMap.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
						insertValueMap.put("GENERATEFIELD", guaranCode);
						insertValueMap.put("TABLENAME", tableName);
						updateMap.add(insertValueMap);
						updateColumn = "EXGUARANCODE";
					}else{
						// A missing parent number is only logged; the row keeps its empty column
						// and still goes into the file.
						logger.warn("报表："+tableName+"业务唯一编码："+m.get("BUSINESS_NUM")+"对应的签约信息不存在或没有上报！");
					}
				}
			}else if("TRC_CB".equalsIgnoreCase(tableName)){
				for(Map<String, Object> m : mainData){
					if(null == m.get("DOFOEXLOCODE")|| StringUtil.isEmpty(m.get("DOFOEXLOCODE"))){
						if (StringUtil.isEmpty(m.get("BUSINESS_NUM"))) {
							logger.warn("报表"+tableName + "数据不完整，缺少业务唯一主键（关联余额、履约信息）请补充数据后，重新生成");
							throw new IllegalStateException("报表"+tableName+"数据不完整");
						}
						String guaranCode = buocCodeMap.get("TRC_CA" + "_"+ m.get("BUSINESS_NUM").toString());
						if(!StringUtil.isEmpty(guaranCode)){
							m.put("DOFOEXLOCODE", guaranCode);
							insertValueMap = new HashMap<String, Object>();
							insertValueMap.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
							insertValueMap.put("GENERATEFIELD", guaranCode);
							insertValueMap.put("TABLENAME", tableName);
							updateMap.add(insertValueMap);
							updateColumn = "DOFOEXLOCODE";
						}else{
							logger.warn("报表："+tableName+"业务唯一编码："+m.get("BUSINESS_NUM")+"对应的签约信息不存在或没有上报！");
						}
					}
					if(StringUtil.isEmpty(m.get("CHANGENO"))){
						// Four-digit counter keyed by table name with the fixed date argument
						// "000000" instead of a data date, so every row of the table draws from
						// the same counter key.
						String chageno = reportGenerateService.getFileSeq(tableName, "000000", "%04d");
						m.put("CHANGENO", chageno);
						insertValueMap = new HashMap<String, Object>();
						insertValueMap.put("CHANGENO", chageno);
						insertValueMap.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
						// CHANGEDATE must be present, or toString throws and the table fails.
						insertValueMap.put("CHANGEDATE", m.get("CHANGEDATE").toString());
						updateChangeno.add(insertValueMap);
					}
				}
			}else if("TRC_DB".equalsIgnoreCase(tableName)){
				for(Map<String, Object> m : mainData){
					if(null == m.get("LOUNEXGUCODE")|| StringUtil.isEmpty(m.get("LOUNEXGUCODE").toString())){
						if (StringUtil.isEmpty(m.get("BUSINESS_NUM"))) {
							logger.warn("报表"+tableName + "数据不完整，缺少业务唯一主键（关联余额、履约信息）请补充数据后，重新生成");
							throw new IllegalStateException("报表"+tableName+"数据不完整");
						}
						String guaranCode = buocCodeMap.get("TRC_DA01" + "_"+ m.get("BUSINESS_NUM").toString());
						if (!StringUtil.isEmpty(guaranCode)){
							m.put("LOUNEXGUCODE", guaranCode);
							insertValueMap = new HashMap<String, Object>();
							insertValueMap.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
							insertValueMap.put("GENERATEFIELD", guaranCode);
							insertValueMap.put("TABLENAME", tableName);
							updateMap.add(insertValueMap);
							updateColumn = "LOUNEXGUCODE";
						}else{
							logger.warn("报表："+tableName+"业务唯一编码："+m.get("BUSINESS_NUM")+"对应的签约信息不存在或没有上报！");
						}
					}
					if(StringUtil.isEmpty(m.get("CHANGENO"))){
						String chageno = reportGenerateService.getFileSeq(tableName, "000000", "%04d");
						m.put("CHANGENO", chageno);
						insertValueMap = new HashMap<String, Object>();
						insertValueMap.put("CHANGENO", chageno);
						insertValueMap.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
						insertValueMap.put("CHANGEDATE", m.get("CHANGEDATE").toString());
						updateChangeno.add(insertValueMap);
					}
				}
			}else if("TRC_EB01".equalsIgnoreCase(tableName)){
				for(Map<String, Object> m : mainData){
					if(null == m.get("EXPLRMBLONO")|| StringUtil.isEmpty(m.get("EXPLRMBLONO").toString())){
						if (StringUtil.isEmpty(m.get("BUSINESS_NUM"))) {
							logger.warn("报表"+tableName + "数据不完整，缺少业务唯一主键（关联余额、履约信息）请补充数据后，重新生成");
							throw new IllegalStateException("报表"+tableName+"数据不完整");
						}
						String guaranCode = buocCodeMap.get("TRC_EA01" + "_"+ m.get("BUSINESS_NUM").toString());
						if (!StringUtil.isEmpty(guaranCode)){
							m.put("EXPLRMBLONO", guaranCode);
							insertValueMap = new HashMap<String, Object>();
							insertValueMap.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
							insertValueMap.put("GENERATEFIELD", guaranCode);
							insertValueMap.put("TABLENAME", tableName);
							updateMap.add(insertValueMap);
							updateColumn = "EXPLRMBLONO";
						}else{
							logger.warn("报表："+tableName+"业务唯一编码："+m.get("BUSINESS_NUM")+"对应的签约信息不存在或没有上报！");
						}
					}
					if(StringUtil.isEmpty(m.get("CHANGENO"))){
						String chageno = reportGenerateService.getFileSeq(tableName, "000000", "%04d");
						m.put("CHANGENO", chageno);
						insertValueMap = new HashMap<String, Object>();
						insertValueMap.put("CHANGENO", chageno);
						insertValueMap.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
						// For TRC_EB01 the BUOCMONTH value is stored under the CHANGEDATE key, and
						// chandate switches the match column to BUOCMONTH to fit it.
						insertValueMap.put("CHANGEDATE", m.get("BUOCMONTH").toString());
						updateChangeno.add(insertValueMap);
						chandate = "BUOCMONTH";
					}
				}
			}else if("TRC_FB".equalsIgnoreCase(tableName) || "TRC_FC".equalsIgnoreCase(tableName)){
				for(Map<String, Object> m : mainData){
					if(null != m.get("STRDECODE")&& !StringUtil.isEmpty(m.get("STRDECODE").toString())){
						continue;
					}
					if (StringUtil.isEmpty(m.get("BUSINESS_NUM"))) {
						logger.warn("报表"+tableName + "数据不完整，缺少业务唯一主键（关联余额、履约信息）请补充数据后，重新生成");
						throw new IllegalStateException("报表"+tableName+"数据不完整");
					}
					String guaranCode = buocCodeMap.get("TRC_FA" + "_"+ m.get("BUSINESS_NUM").toString());
					if (!StringUtil.isEmpty(guaranCode)){
						m.put("STRDECODE", guaranCode);
						insertValueMap = new HashMap<String, Object>();
						insertValueMap.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
						insertValueMap.put("GENERATEFIELD", guaranCode);
						insertValueMap.put("TABLENAME", tableName);
						updateMap.add(insertValueMap);
						updateColumn = "STRDECODE";
					}else{
						logger.warn("报表："+tableName+"业务唯一编码："+m.get("BUSINESS_NUM")+"对应的签约信息不存在或没有上报！");
					}
				}
			}
			// Runs for every table that reaches this branch, including tables no branch names;
			// with no collected rows the batch is empty.
			String sql = "update " + tableName + " set CHANGENO = ? where BUSINESS_NUM = ? AND "+chandate+"=?";
			JdbcSupportDAO.getJdbcTemplate().batchUpdate(sql, new BatchPreparedStatementSetter() {
				@Override
				public void setValues(PreparedStatement ps, int i) throws SQLException {
					Map<String, Object> map = updateChangeno.get(i);
					int pos = 1;
					ps.setString(pos++, (String) map.get("CHANGENO"));
					ps.setString(pos++, (String) map.get("BUSINESS_NUM"));
					ps.setString(pos++, (String) map.get("CHANGEDATE"));
				}
				@Override
				public int getBatchSize() {
					return updateChangeno.size();
				}
			});
		}
		StringBuffer buocSql = new StringBuffer();
		// Only numbers issued in this run are recorded; copied parent numbers are not inserted
		// again because their record already exists.
		buocSql.append("insert into TRC_GENERATEFIELD");
		buocSql.append("(BUSINESS_NUM,GENERATEFIELD,TABLENAME)");
		buocSql.append("values(?,?,?)");
		JdbcSupportDAO.getJdbcTemplate().batchUpdate(buocSql.toString(),
				new BatchPreparedStatementSetter() {
					@Override
					public void setValues(PreparedStatement ps, int i)
							throws SQLException {
						Map<String, Object> map = insertMap.get(i);
						int pos = 1;
						ps.setString(pos++, (String) map.get("BUSINESS_NUM"));
						ps.setString(pos++, (String) map.get("GENERATEFIELD"));
						ps.setString(pos++, (String) map.get("TABLENAME"));
					}

					@Override
					public int getBatchSize() {
						return insertMap.size();
					}

				});
		//批量更新动态表主表的业务编号
		StringBuffer updateSql = new StringBuffer();
		// Matched by BUSINESS_NUM alone, so every row of that business in the table gets the
		// number, not only the rows selected for this run.
		updateSql.append("update ").append(tableName);
		updateSql.append(" set ").append(updateColumn);
		updateSql.append(" = ? where BUSINESS_NUM = ?");
		
		//批量更新动态表主表
		JdbcSupportDAO.getJdbcTemplate().batchUpdate(updateSql.toString(),
				new BatchPreparedStatementSetter() {
					@Override
					public void setValues(PreparedStatement ps, int i)
							throws SQLException {
						Map<String, Object> map = updateMap.get(i);
						int pos = 1;
						ps.setString(pos++, (String) map.get("GENERATEFIELD"));
						ps.setString(pos++, (String) map.get("BUSINESS_NUM"));
					}

					@Override
					public int getBatchSize() {
						return updateMap.size();
					}

				});
	}
	/**
	 * Gives each BOP row without an RPTNO a declaration number. A number already recorded in
	 * TRD_RPTNOS for the business under the table's group is reused; otherwise a new one is built
	 * from organ data and a lettered counter. New numbers are then recorded, and all numbers are
	 * written back to the table.
	 */
	private void getMainReportDataBOP(Map<String, String> param,List<Map<String, Object>> mainData, String tableName) {
		Map<String, Inst> banks = Login.getCachedBank(instMapper);
		String objcode= param.get("objCode");
		T3ROrganSubmit t3rOrganSubmit = reportInstManageService.getT3rOrganSubmitByObjcode(objcode);
		//拼装申报编码：地区代码+组织机构代码+受理机构代码后两位+数据日期+顺序号
		//查询已经生成号
		Map<String, String> rptNos = new HashMap<String, String>();
		final List<Map<String, Object>> updateMap = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> insertMap = new ArrayList<Map<String, Object>>();
		StringBuffer querySql = new StringBuffer();
		querySql.append("select * from TRD_RPTNOS");
		// TRD_RPTNOS rows are keyed "TABLE_NAME_BUSINESS_NUM", the same shape the group lookups
		// below build.
		List<Map<String, Object>> rptNoRows = JdbcSupportDAO.getJdbcTemplate().queryForList(querySql.toString());
		for(Map<String, Object> map:rptNoRows){
			rptNos.put(map.get("TABLE_NAME")+"_"+ map.get("BUSINESS_NUM").toString(), map.get("RPTNO").toString());
		}
		for(Map<String, Object> m:mainData){
			if(StringUtil.isEmpty(m.get("RPTNO"))){
				String dateStr = (String) m.get("GB_DATA_DT");
				//业务唯一标识码为空则报表数据不完整不生产报文
				if (StringUtil.isEmpty(m.get("BUSINESS_NUM"))) {
					logger.warn("报表"+tableName + "数据不完整，缺少业务唯一主键（关联申报编号）请补充数据后，重新生成");
					// A row without BUSINESS_NUM fails the whole table before any batch write, so
					// the table is not reported; numbers issued for earlier rows are not used.
					throw new IllegalStateException("报表"+tableName+"数据不完整");
				}
				String newrptNo = null;
				//根据不同的表进行编码赋值
				if("TRD_A".equals(tableName)||"TRD_G".equals(tableName)){
					newrptNo = rptNos.get("TRD_A"+ "_"+ m.get("BUSINESS_NUM").toString());
				}else if("TRD_B".equals(tableName)||"TRD_H".equals(tableName)||"TRD_N01".equals(tableName)){
					newrptNo = rptNos.get("TRD_B"+ "_"+ m.get("BUSINESS_NUM").toString());
				}else if("TRD_C".equals(tableName)|| "TRD_K".equals(tableName) || "TRD_P".equals(tableName)){
					newrptNo = rptNos.get("TRD_C"+ "_"+ m.get("BUSINESS_NUM").toString());
				}else if("TRD_D".equals(tableName)||"TRD_R01".equals(tableName)){
					newrptNo = rptNos.get("TRD_D"+ "_"+ m.get("BUSINESS_NUM").toString());
				}else if("TRD_E".equals(tableName)||"TRD_Q01".equals(tableName)){
					newrptNo = rptNos.get("TRD_E"+ "_"+ m.get("BUSINESS_NUM").toString());
				}else if("TRD_F".equals(tableName) || "TRD_S".equals(tableName)){
					newrptNo = rptNos.get("TRD_F"+ "_"+ m.get("BUSINESS_NUM").toString());
				}
				// New numbers can be issued only for TRD_A to TRD_F. A related table such as TRD_G
				// whose business has no group number falls to the final else and fails the whole
				// table.
				if(StringUtil.isEmpty(newrptNo)){
					//获取流水号
					Inst inst = banks.get((String) m.get("GB_ORGANKEY"));//上报机构信息
					String seq = null;
					//根据不同的表获取不同的流水号
					if("TRD_A".equals(tableName)){
						// Corporate rows (CUSTYPE "C") start on counter N. When a three-digit
						// counter passes 999 the next letter's counter is drawn, in the order N,
						// P, Q, R, S, T; other rows use U, V, W. For example N returning 1000
						// moves to P, and if P returns 5 every later check passes and "P005" is
						// kept.
						if("C".equals(m.get("CUSTYPE"))){//对公
							seq = "N"+reportGenerateService.getFileSeq(ssId+"N", dateStr, "%03d");
							// substring(1) strips the leading letter before parsing the counter.
							int seqkey = Integer
									.parseInt(seq.substring(1, seq.length()));
							if(seqkey > 999){//流水号超过999，则换用下一个字母
								seq = "P"+reportGenerateService.getFileSeq(ssId+"P", dateStr, "%03d");
							}
							seqkey = Integer
									.parseInt(seq.substring(1, seq.length()));
							if(seqkey > 999){
								seq = "Q"+reportGenerateService.getFileSeq(ssId+"Q", dateStr, "%03d");
							}
							seqkey = Integer
									.parseInt(seq.substring(1, seq.length()));
							if(seqkey > 999){
								seq = "R"+reportGenerateService.getFileSeq(ssId+"R", dateStr, "%03d");
							}
							seqkey = Integer
									.parseInt(seq.substring(1, seq.length()));
							if(seqkey > 999){
								seq = "S"+reportGenerateService.getFileSeq(ssId+"S", dateStr, "%03d");
							}
							seqkey = Integer
									.parseInt(seq.substring(1, seq.length()));
							if(seqkey > 999){
								seq = "T"+reportGenerateService.getFileSeq(ssId+"T", dateStr, "%03d");
							}
						}else{//个人
							seq = "U"+reportGenerateService.getFileSeq(ssId+"U", dateStr, "%03d");
							int seqkey = Integer
									.parseInt(seq.substring(1, seq.length()));
							if(seqkey > 999){
								seq = "V"+reportGenerateService.getFileSeq(ssId+"V", dateStr, "%03d");
							}
							seqkey = Integer
									.parseInt(seq.substring(1, seq.length()));
							if(seqkey > 999){
								seq = "W"+reportGenerateService.getFileSeq(ssId+"W", dateStr, "%03d");
							}
						}
					}else if("TRD_B".equals(tableName)){
						if("C".equals(m.get("CUSTYPE"))){//对公
							// TRD_B corporate rows roll over A, B, C, D; other rows use J, then K.
							seq = "A" + reportGenerateService.getFileSeq(ssId + "A", dateStr, "%03d");
							int seqkey = Integer
									.parseInt(seq.substring(1, seq.length()));
							if(seqkey > 999){
								seq = "B"+reportGenerateService.getFileSeq(ssId+"B", dateStr, "%03d");
							}
							seqkey = Integer
									.parseInt(seq.substring(1, seq.length()));
							if(seqkey > 999){
								seq = "C"+reportGenerateService.getFileSeq(ssId+"C", dateStr, "%03d");
							}
							seqkey = Integer
									.parseInt(seq.substring(1, seq.length()));
							if(seqkey > 999){
								seq = "D"+reportGenerateService.getFileSeq(ssId+"D", dateStr, "%03d");
							}
						}else{//个人
							seq = "J"+reportGenerateService.getFileSeq(ssId+"J", dateStr, "%03d");
							int seqkey = Integer
									.parseInt(seq.substring(1, seq.length()));
							if(seqkey > 999){
								seq = "K"+reportGenerateService.getFileSeq(ssId+"K", dateStr, "%03d");
							}
						}
					}else if("TRD_C".equals(tableName)){
						if("C".equals(m.get("CUSTYPE"))){//对公
							// TRD_C corporate rows roll over E, F, G, H; other rows use L, then M.
							seq = "E" + reportGenerateService.getFileSeq(ssId + "E", dateStr, "%03d");
							int seqkey = Integer
									.parseInt(seq.substring(1, seq.length()));
							if(seqkey > 999){
								seq = "F" + reportGenerateService.getFileSeq(ssId + "F", dateStr, "%03d");
							}
							seqkey = Integer
									.parseInt(seq.substring(1, seq.length()));
							if(seqkey > 999){
								seq = "G" + reportGenerateService.getFileSeq(ssId + "G", dateStr, "%03d");
							}
							seqkey = Integer
									.parseInt(seq.substring(1, seq.length()));
							if(seqkey > 999){
								seq = "H" + reportGenerateService.getFileSeq(ssId + "H", dateStr, "%03d");
							}
						}else{//个人
							seq = "L" + reportGenerateService.getFileSeq(ssId + "L", dateStr, "%03d");
							int seqkey = Integer
									.parseInt(seq.substring(1, seq.length()));
							if(seqkey > 999){
								seq = "M" + reportGenerateService.getFileSeq(ssId + "M", dateStr, "%03d");
							}
						}
					}else if("TRD_D".equals(tableName)){
						// TRD_D uses a single four-digit counter keyed by the subsystem alone,
						// with no letter and no rollover.
						seq = reportGenerateService.getFileSeq(ssId , dateStr, "%04d");
					}else if("TRD_E".equals(tableName)){
						// TRD_E puts the letter after the counter and rolls over A to H, then J.
						// TRD_F below rolls over K to N, then P to T.
						seq = reportGenerateService.getFileSeq(tableName+"A" , dateStr, "%03d") + "A";
						int seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(tableName+"B" , dateStr, "%03d") + "B";
						}
						seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(tableName+"C" , dateStr, "%03d") + "C";
						}
						seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(tableName+"D" , dateStr, "%03d") + "D";
						}
						seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(tableName+"E" , dateStr, "%03d") + "E";
						}
						seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(tableName+"F" , dateStr, "%03d") + "F";
						}
						seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(tableName+"G" , dateStr, "%03d") + "G";
						}
						seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(tableName+"H" , dateStr, "%03d") + "H";
						}
						seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(tableName+"J" , dateStr, "%03d") + "J";
						}
						
					}else if("TRD_F".equals(tableName)){
						seq = reportGenerateService.getFileSeq(tableName+"K" , dateStr, "%03d") + "K";
						int seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(tableName+"L" , dateStr, "%03d") + "L";
						}
						seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(tableName+"M" , dateStr, "%03d") + "M";
						}
						seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(tableName+"N" , dateStr, "%03d") + "N";
						}
						seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(tableName+"P" , dateStr, "%03d") + "P";
						}
						seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(tableName+"Q" , dateStr, "%03d") + "Q";
						}
						seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(tableName+"R" , dateStr, "%03d") + "R";
						}
						seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(tableName+"S" , dateStr, "%03d") + "S";
						}
						seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(tableName+"T" , dateStr, "%03d") + "T";
						}
					}else{
						logger.warn("报表："+tableName+"对应的基础信息不存在本次将不生成"+tableName+"此表的报文，请补充数据后再生成！");
						// Reached for tables outside TRD_A to TRD_F, for example TRD_G without a
						// recorded TRD_A number.
						throw new IllegalStateException("报表"+tableName+"基础信息不存在");
					}
					String pbocInstCode = inst.getPbocInstCode();
					String instRegion = inst.getInstRegion();
					// Number = organ region + submitting organ's bank code + the last two
					// characters of the PBOC institution code + the data date without dashes and
					// without its first two characters + seq, so a yyyy-MM-dd date contributes
					// yyMMdd.
					newrptNo = instRegion + t3rOrganSubmit.getBankcode() + pbocInstCode.substring(pbocInstCode.length() - 2)
							+ m.get("GB_DATA_DT").toString().replaceAll("-", "").substring(2) + seq;
					Map<String, Object> map2 = new HashMap<String, Object>();
					map2.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
					map2.put("RPTNO", newrptNo);
					map2.put("GB_DATA_DT", m.get("GB_DATA_DT").toString());
					// TABLE_NAME is the issuing table, so a number made for TRD_A is stored under
					// TRD_A, where TRD_G rows find it through the group lookup.
					map2.put("TABLE_NAME", tableName);
					updateMap.add(map2);
					insertMap.add(map2);
				}else{
					Map<String, Object> map2 = new HashMap<String, Object>();
					// A reused number goes only into updateMap; BUSCODE must be present, or
					// toString throws and the table fails.
					map2.put("BUSCODE", m.get("BUSCODE").toString());
					map2.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
					map2.put("RPTNO", newrptNo);
					map2.put("GB_DATA_DT", m.get("GB_DATA_DT").toString());
					updateMap.add(map2);
				}
				// Written into the row so the file carries the number even before the batch update
				// runs.
				m.put("RPTNO", newrptNo);
			}
		}
		StringBuffer buocSql = new StringBuffer();
		buocSql.append("insert into TRD_RPTNOS");
		buocSql.append("(RPTNO,BUSINESS_NUM,TABLE_NAME)");
		buocSql.append("values(?,?,?)");
		JdbcSupportDAO.getJdbcTemplate().batchUpdate(buocSql.toString(),
				new BatchPreparedStatementSetter() {
					@Override
					public void setValues(PreparedStatement ps, int i)
							throws SQLException {
						Map<String, Object> map = insertMap.get(i);
						int pos = 1;
						ps.setString(pos++, (String) map.get("RPTNO"));
						ps.setString(pos++, (String) map.get("BUSINESS_NUM"));
						ps.setString(pos++, (String) map.get("TABLE_NAME"));
					}

					@Override
					public int getBatchSize() {
						return insertMap.size();
					}

				});
		//批量更新动态表主表的申报编号
		StringBuffer updateSql = new StringBuffer();
		updateSql.append("update ").append(tableName);
		updateSql.append(" set RPTNO");
		// Matched by BUSINESS_NUM alone, so every row of that business in the table gets the
		// number.
		updateSql.append(" = ? where BUSINESS_NUM = ?");
		
		
	
		//批量更新动态表主表
		JdbcSupportDAO.getJdbcTemplate().batchUpdate(updateSql.toString(),
				new BatchPreparedStatementSetter() {
					@Override
					public void setValues(PreparedStatement ps, int i)
							throws SQLException {
						Map<String, Object> map = updateMap.get(i);
						int pos = 1;
						String businessNum = (String) map.get("BUSINESS_NUM");
						ps.setString(pos++, (String) map.get("RPTNO"));
						ps.setString(pos++, businessNum);
					}

					@Override
					public int getBatchSize() {
						return updateMap.size();
					}

				});
	}
	/**
	 * Follows the BOP scheme for JSH tables: TRE_D and TRE_E issue new declaration numbers, while
	 * TRE_F and TRE_G only copy the number recorded for TRE_D and TRE_E respectively.
	 */
	private void getMainReportDataJSH(Map<String, String> param,List<Map<String, Object>> mainData, String tableName) {
		Map<String, Inst> banks = Login.getCachedBank(instMapper);
		String objcode= param.get("objCode");
		T3ROrganSubmit t3rOrganSubmit = reportInstManageService.getT3rOrganSubmitByObjcode(objcode);
		//拼装申报编码：地区代码+组织机构代码+受理机构代码后两位+数据日期+顺序号
		//查询已经生成号
		Map<String, String> rptNos = new HashMap<String, String>();
		final List<Map<String, Object>> updateMap = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> insertMap = new ArrayList<Map<String, Object>>();
		StringBuffer querySql = new StringBuffer();
		querySql.append("select * from TRD_RPTNOS");
		List<Map<String, Object>> rptNoRows = JdbcSupportDAO.getJdbcTemplate().queryForList(querySql.toString());
		for(Map<String, Object> map:rptNoRows){
			rptNos.put(map.get("TABLE_NAME")+"_"+ map.get("BUSINESS_NUM").toString(), map.get("RPTNO").toString());
		}
		
		if("TRE_D".equals(tableName)){
			for(Map<String, Object> m:mainData){
				if(StringUtil.isEmpty(m.get("RPTNO"))){
					//业务唯一标识码为空则报表数据不完整不生产报文
					if (StringUtil.isEmpty(m.get("BUSINESS_NUM"))) {
						logger.warn("报表"+tableName + "数据不完整，缺少业务唯一主键（关联申报编号）请补充数据后，重新生成");
						throw new IllegalStateException("报表"+tableName+"数据不完整");
					}
					String newrptNo = rptNos.get("TRE_D"+ "_"+ m.get("BUSINESS_NUM").toString());
					String dateStr = (String) m.get("GB_DATA_DT");
					if(StringUtil.isEmpty(newrptNo)){
						//获取流水号
						Inst inst = banks.get((String) m.get("GB_ORGANKEY"));//上报机构信息
						String seq = null;
						// TRE_D numbers end in U, switching to V and then W when the counter
						// passes 999; TRE_E uses X, then Y.
						seq = reportGenerateService.getFileSeq(ssId+"U", dateStr, "%03d") + "U";
						int seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(ssId+"V", dateStr, "%03d") + "V";
						}
						seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(ssId+"W", dateStr, "%03d") + "W";
						}
						//拼装申报编码：地区代码+组织机构代码+受理机构代码后两位+数据日期+顺序号及字母标志
						String pbocInstCode = inst.getPbocInstCode();
						String instRegion = inst.getInstRegion();
						newrptNo = instRegion + t3rOrganSubmit.getBankcode() + pbocInstCode.substring(pbocInstCode.length() - 2)
								+ m.get("GB_DATA_DT").toString().replaceAll("-", "").substring(2) + seq;
						Map<String, Object> map2 = new HashMap<String, Object>();
						map2.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
						map2.put("BUSCODE", m.get("BUSCODE").toString());
						map2.put("RPTNO", newrptNo);
						// Recorded under the constant table name, which TRE_F lookups below search
						// for.
						map2.put("TABLE_NAME", "TRE_D");
						updateMap.add(map2);
						insertMap.add(map2);
					}else{
						Map<String, Object> map2 = new HashMap<String, Object>();
						map2.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
						map2.put("RPTNO", newrptNo);
						updateMap.add(map2);
					}
					m.put("RPTNO", newrptNo);
				}
			}
		}else if("TRE_E".equals(tableName)){
			for(Map<String, Object> m:mainData){
				if(StringUtil.isEmpty(m.get("RPTNO"))){
					//业务唯一标识码为空则报表数据不完整不生产报文
					if (StringUtil.isEmpty(m.get("BUSINESS_NUM"))) {
						logger.warn("报表"+tableName + "数据不完整，缺少业务唯一主键（关联申报编号）请补充数据后，重新生成");
						throw new IllegalStateException("报表"+tableName+"数据不完整");
					}
					String newrptNo = rptNos.get("TRE_E"+ "_"+ m.get("BUSINESS_NUM").toString());
					String dateStr = (String) m.get("GB_DATA_DT");
					if(StringUtil.isEmpty(newrptNo)){
						//获取流水号
						Inst inst = banks.get((String) m.get("GB_ORGANKEY"));//上报机构信息
						String seq = null;
						seq = reportGenerateService.getFileSeq(ssId+"X", dateStr, "%03d") + "X";
						int seqkey = Integer
								.parseInt(seq.substring(0, seq.length()-1));
						if(seqkey > 999){
							seq = reportGenerateService.getFileSeq(ssId+"Y", dateStr, "%03d") + "Y";
						}
						//拼装申报编码：地区代码+组织机构代码+受理机构代码后两位+数据日期+顺序号及字母标志
						String pbocInstCode = inst.getPbocInstCode();
						String instRegion = inst.getInstRegion();
						newrptNo = instRegion + t3rOrganSubmit.getBankcode() + pbocInstCode.substring(pbocInstCode.length() - 2)
								+ m.get("GB_DATA_DT").toString().replaceAll("-", "").substring(2) + seq;
						Map<String, Object> map2 = new HashMap<String, Object>();
						map2.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
						map2.put("BUSCODE", m.get("BUSCODE").toString());
						map2.put("RPTNO", newrptNo);
						map2.put("TABLE_NAME", "TRE_E");
						updateMap.add(map2);
						insertMap.add(map2);
					}else{
						Map<String, Object> map2 = new HashMap<String, Object>();
						map2.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
						map2.put("RPTNO", newrptNo);
						updateMap.add(map2);
					}
					m.put("RPTNO", newrptNo);
				}
			}
		}else if("TRE_F".equals(tableName)){
			for(Map<String, Object> m:mainData){
				if(StringUtil.isEmpty(m.get("RPTNO"))){
					//业务唯一标识码为空则报表数据不完整不生产报文
					if (StringUtil.isEmpty(m.get("BUSINESS_NUM"))) {
						logger.warn("报表"+tableName + "数据不完整，缺少业务唯一主键（关联申报编号）请补充数据后，重新生成");
						throw new IllegalStateException("报表"+tableName+"数据不完整");
					}
					// Reads TRE_D's recorded number. When none exists newrptNo is null, and null
					// is written to the row's RPTNO and to the table.
					String newrptNo = rptNos.get("TRE_D"+ "_"+ m.get("BUSINESS_NUM").toString());
					Map<String, Object> map2 = new HashMap<String, Object>();
					map2.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
					map2.put("RPTNO", newrptNo);
					updateMap.add(map2);
					m.put("RPTNO", newrptNo);
				}
			}
		}else if("TRE_G".equals(tableName)){
			for(Map<String, Object> m:mainData){
				if(StringUtil.isEmpty(m.get("RPTNO"))){
					//业务唯一标识码为空则报表数据不完整不生产报文
					if (StringUtil.isEmpty(m.get("BUSINESS_NUM"))) {
						logger.warn("报表"+tableName + "数据不完整，缺少业务唯一主键（关联申报编号）请补充数据后，重新生成");
						throw new IllegalStateException("报表"+tableName+"数据不完整");
					}
					// Same as TRE_F, but reads the number recorded for TRE_E.
					String newrptNo = rptNos.get("TRE_E"+ "_"+ m.get("BUSINESS_NUM").toString());
					Map<String, Object> map2 = new HashMap<String, Object>();
					map2.put("BUSINESS_NUM", m.get("BUSINESS_NUM").toString());
					map2.put("RPTNO", newrptNo);
					updateMap.add(map2);
					m.put("RPTNO", newrptNo);
				}
			}
		}
		StringBuffer buocSql = new StringBuffer();
		buocSql.append("insert into TRD_RPTNOS");
		buocSql.append("(RPTNO,BUSINESS_NUM,TABLE_NAME)");
		buocSql.append("values(?,?,?)");
		JdbcSupportDAO.getJdbcTemplate().batchUpdate(buocSql.toString(),
				new BatchPreparedStatementSetter() {
					@Override
					public void setValues(PreparedStatement ps, int i)
							throws SQLException {
						Map<String, Object> map = insertMap.get(i);
						int pos = 1;
						ps.setString(pos++, (String) map.get("RPTNO"));
						ps.setString(pos++, (String) map.get("BUSINESS_NUM"));
						ps.setString(pos++, (String) map.get("TABLE_NAME"));
					}

					@Override
					public int getBatchSize() {
						return insertMap.size();
					}

				});
		//批量更新动态表主表的申报编号
		StringBuffer updateSql = new StringBuffer();
		updateSql.append("update ").append(tableName);
		updateSql.append(" set RPTNO");
		updateSql.append(" = ? where BUSINESS_NUM = ?");
		
		
	
		//批量更新动态表主表
		JdbcSupportDAO.getJdbcTemplate().batchUpdate(updateSql.toString(),
				new BatchPreparedStatementSetter() {
					@Override
					public void setValues(PreparedStatement ps, int i)
							throws SQLException {
						Map<String, Object> map = updateMap.get(i);
						int pos = 1;
						String businessNum = (String) map.get("BUSINESS_NUM");
						ps.setString(pos++, (String) map.get("RPTNO"));
						ps.setString(pos++, businessNum);
					}

					@Override
					public int getBatchSize() {
						return updateMap.size();
					}

				});
	}
	/**
	 * 调用存储过程生成FAL流水
	 * @param param
	 * @param tableName
	 */
	private void getMainReportDataFAL(Map<String, String> param,String tableName){
		// c4 goes to the procedure as the report identifier. buocmonth is the first six digits of
		// the data date without dashes, which is yyyyMM for a yyyy-MM-dd date.
		final String reportKey = param.get("c4");
		final String buocmonth = param.get("dataDate").replaceAll("-", "").substring(0, 6);
		final String tableName1 = tableName;
		final String objCode = param.get("objCode");
		// The procedure runs on a connection taken by the JdbcTemplate; a SQLException is logged
		// and rethrown, so getMainReportData fails the table.
		JdbcSupportDAO.getJdbcTemplate().execute(new ConnectionCallback<Long>() {
			@Override
			public Long doInConnection(Connection conn) throws SQLException,
					DataAccessException {
				String orsql = "{call fal_squence_proc(?,?,?,?)}";
				CallableStatement orcs = null;
				try {
					orcs=conn.prepareCall(orsql);
					orcs.setString(1, reportKey);
					orcs.setString(2, buocmonth);
					orcs.setString(3, tableName1);
					orcs.setString(4, objCode);
					orcs.execute();
				} catch (Exception e) {
					logger.error("",e);
					throw e;
				}finally{
					// The statement is closed whether or not the call succeeded.
					if(null!=orcs){
						orcs.close();
					}
				}
				// The Long result is not used by the caller.
				return null;
			}
		});
	}
	/**
	 * 外债
	 * @param param
	 * @param mainData
	 * @param tableName
	 */
	private void getMainReportDataEXD(Map<String, String> param,List<Map<String, Object>> mainData,String tableName){
		Map<String, Inst> banks = Login.getCachedBank(instMapper);
		//配置的外债编号开始生成时间
		String endDate = JesConfig.getConfigValue("EXD.EXD_ENDDATE");
		
		String exdebtCode = "";
		//查询已经生成号
		List<Map<String, Object>> exdebtCodeMaps = JdbcSupportDAO.getJdbcTemplate().queryForList("select * from TRT_EXDEBTCODE");
		Map<String, String> exdebtCodeMap = new HashMap<String, String>();
		final List<Map<String, Object>> updateMap = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> insertMap = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> updateChangeno = new ArrayList<Map<String, Object>>();
		Map<String, Object> insertValueMap = null;
		
		// Dictionary EXD_BUSINESSTYPE has an entry per table name whose "value" is the code
		// prefix; a table without an entry throws when a new code is needed.
		Map busmap = dictionaryService.getDictMapFromCache("EXD_BUSINESSTYPE");
		//已生成的编号按NODE_CODE索引
		for(Map<String, Object> map:exdebtCodeMaps){
			exdebtCodeMap.put(map.get("NODE_CODE").toString(), map.get("EXDEBTCODE").toString());
		}
		for(int i=0;i<mainData.size();i++){
			Map<String,Object> m = mainData.get(i);
			if(StringUtil.isEmpty(m.get("EXDEBTCODE"))){
				exdebtCode = exdebtCodeMap.get(m.get("NODE_CODE").toString());
				if(null==exdebtCode || "".equals(exdebtCode)){
					try {
						// TRT_EXDAS and TRT_EXDAR rows never get a new code. A row without one is
						// removed from mainData and left out of the file, and i-- keeps the index
						// on the element that shifted into this slot.
						if("TRT_EXDAS".equalsIgnoreCase(tableName) || "TRT_EXDAR".equalsIgnoreCase(tableName)){
							mainData.remove(m);
							i--;
							continue;
						}
						//获取当前时间
						long dateTime = new Date().getTime();
						// EXD.EXD_ENDDATE must parse as yyyy-MM-dd. A ParseException is only
						// logged, and the row then stays in mainData without a code.
						long endTime = new SimpleDateFormat("yyyy-MM-dd").parse(endDate).getTime();
						//未到配置时间则不生成
						if(dateTime < endTime){
							mainData.remove(m);
							i--;
							continue;
						}
						String pbocInstCode = banks.get((String) m.get("GB_ORGANKEY"))
								.getPbocInstCode();
						String dateStr = DateUtil.getToday2();
						// Code = dictionary prefix + the organ's PBOC institution code + today's
						// date string + a six-digit counter keyed by the thread's objCode and that
						// same date string.
						exdebtCode = (String) ((Map) busmap.get(tableName)).get("value") + pbocInstCode + dateStr
								+ reportGenerateService.getFileSeq(objCode, dateStr, "%06d");
						Map<String, Object> map2 = new HashMap<String, Object>();
						map2.put("nodeCode", m.get("NODE_CODE").toString());
						map2.put("exdebtcode", exdebtCode);
						updateMap.add(map2);
						insertMap.add(map2);
						m.put("EXDEBTCODE", exdebtCode);
						exdebtCodeMap.put(m.get("NODE_CODE").toString(), exdebtCode);
					} catch (ParseException e) {
						logger.info("",e);
						logger.error("",e);
					}
				}else{
					// A code already known for this NODE_CODE is only written back, not inserted
					// again.
					Map<String, Object> map2 = new HashMap<String, Object>();
					map2.put("nodeCode", m.get("NODE_CODE").toString());
					map2.put("exdebtcode", exdebtCode);
					updateMap.add(map2);
					m.put("EXDEBTCODE", exdebtCode);
				}
			}else{
				// The row's own code feeds the CHANGENO counter below.
				exdebtCode = m.get("EXDEBTCODE").toString();
			}
			// For TRT_EXDAS and TRT_EXDAR, a blank CHANGENO gets a four-digit counter keyed by the
			// debt code with the fixed date "000000". The update is matched by NODE_CODE and
			// CHDATE, so each change row of a debt is numbered separately.
			if("TRT_EXDAS".equalsIgnoreCase(tableName) || "TRT_EXDAR".equalsIgnoreCase(tableName)){
				if(StringUtil.isEmpty(m.get("CHANGENO"))){
					String chageno = reportGenerateService.getFileSeq(exdebtCode, "000000", "%04d");
					m.put("CHANGENO", chageno);
					insertValueMap = new HashMap<String, Object>();
					insertValueMap.put("nodeCode", m.get("NODE_CODE").toString());
					insertValueMap.put("CHANGENO", chageno);
					insertValueMap.put("CHDATE", m.get("CHDATE").toString());
					updateChangeno.add(insertValueMap);
				}
			}
		}
		
		//批量更新动态表主表
		StringBuffer updateSql = new StringBuffer();
		updateSql.append("update ").append(tableName);
		updateSql.append(" set EXDEBTCODE");
		// Matched by NODE_CODE, so every row of that node in the table gets the code.
		updateSql.append(" = ? where NODE_CODE = ?");
		JdbcSupportDAO.getJdbcTemplate().batchUpdate(updateSql.toString(),
				new BatchPreparedStatementSetter() {
					@Override
					public void setValues(PreparedStatement ps, int i)
							throws SQLException {
						Map<String, Object> map = updateMap.get(i);
						int pos = 1;
						String nodeCode = (String) map.get("nodeCode");
						ps.setString(pos++, (String) map.get("exdebtcode"));
						ps.setString(pos++, nodeCode);
					}

					@Override
					public int getBatchSize() {
						return updateMap.size();
					}

				});
		
		//插入新生成的外债编号
		StringBuffer insertSql = new StringBuffer();
		insertSql.append("insert into TRT_EXDEBTCODE");
		insertSql.append("(EXDEBTCODE,NODE_CODE)");
		insertSql.append("values(?,?)");
		JdbcSupportDAO.getJdbcTemplate().batchUpdate(insertSql.toString(),
				new BatchPreparedStatementSetter() {
					@Override
					public void setValues(PreparedStatement ps, int i)
							throws SQLException {
						Map<String, Object> map = insertMap.get(i);
						int pos = 1;
						String nodeCode = (String) map.get("nodeCode");
						ps.setString(pos++, (String) map.get("exdebtcode"));
						ps.setString(pos++, nodeCode);
					}

					@Override
					public int getBatchSize() {
						return insertMap.size();
					}

				});
		
		//批量更新动态表主表
		StringBuffer updateChangenoSql = new StringBuffer();
		updateChangenoSql.append("update ").append(tableName);
		updateChangenoSql.append(" set CHANGENO");
		updateChangenoSql.append(" = ? where NODE_CODE = ? AND CHDATE=?");
		JdbcSupportDAO.getJdbcTemplate().batchUpdate(updateChangenoSql.toString(),
				new BatchPreparedStatementSetter() {
					@Override
					public void setValues(PreparedStatement ps, int i)
							throws SQLException {
						Map<String, Object> map = updateChangeno.get(i);
						int pos = 1;
						String nodeCode = (String) map.get("nodeCode");
						ps.setString(pos++, (String) map.get("CHANGENO"));
						ps.setString(pos++, nodeCode);
						ps.setString(pos++, (String) map.get("CHDATE"));
					}

					@Override
					public int getBatchSize() {
						return updateChangeno.size();
					}

				});
	}
	
	/**
	 * CWD报表生成申报编号
	 * @param param
	 * @param mainData
	 * @param tableName
	 */
	private void getMainReportDataCWD(Map<String, String> param,List<Map<String, Object>> mainData,String tableName){
		Map<String, Inst> banks = Login.getCachedBank(instMapper);
		String objcode = param.get("objCode");
		
		//待更新的申报编号
		final List<Map<String, Object>> updateMap = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> insertValueMap = null;
		String buscode = "";
		
		//TRS_CWD0001用C，TRS_CWD0002用Q
		if("TRS_CWD0001".equals(tableName)){
			// Tables other than TRS_CWD0001 and TRS_CWD0002 get no letter in the middle of the
			// number.
			buscode = "C";
		}else if("TRS_CWD0002".equals(tableName)){
			buscode = "Q";
		}
		for(Map<String, Object> m:mainData){
			if(StringUtil.isEmpty(m.get("RPTNO"))){
				String dateStr = (String) m.get("GB_DATA_DT");
				String pbocInstCode = banks.get((String) m.get("GB_ORGANKEY"))
						.getPbocInstCode();
				// Number = the organ's PBOC institution code + data date as yyMMdd + letter + a
				// seven-digit counter keyed by table and the row's data date.
				StringBuffer orcode = new StringBuffer(pbocInstCode 
						+ m.get("GB_DATA_DT").toString().replaceAll("-", "").substring(2)
						+ buscode
						+ reportGenerateService.getFileSeq(tableName, dateStr, "%07d"));
				m.put("RPTNO", orcode.toString());
				insertValueMap = new HashMap<String, Object>();
				// BUSCODE must be present, or toString throws and the table fails; the update
				// below matches rows by it.
				insertValueMap.put("BUSCODE", m.get("BUSCODE").toString());
				insertValueMap.put("RPTNO", orcode.toString());
				updateMap.add(insertValueMap);
			}
		}
		//批量更新动态主表
		StringBuffer updateSql = new StringBuffer();
		updateSql.append("update ").append(tableName);
		updateSql.append(" set RPTNO");
		// Rows are matched by BUSCODE alone.
		updateSql.append(" = ? where BUSCODE = ?");
		JdbcSupportDAO.getJdbcTemplate().batchUpdate(updateSql.toString(),
				new BatchPreparedStatementSetter() {
					@Override
					public void setValues(PreparedStatement ps, int i)
							throws SQLException {
						Map<String, Object> map1 = updateMap.get(i);
						int pos = 1;
						String buscodes = (String) map1.get("BUSCODE");
						ps.setString(pos++, (String) map1.get("RPTNO"));
						ps.setString(pos++, buscodes);
					}

					@Override
					public int getBatchSize() {
						return updateMap.size();
					}

				});
	}
	
	/**
	 * 获取子表数据
	 * @param subReportKey 子报表key
	 * @param subParam 关联列的值
	 * @param subReportCol 关联列
	 * @return
	 */
	private List<Map<String,Object>> getSubReportData(String subReportKey,String[] subParam,String[] subReportCol){
		List<Map<String, Object>> subData = null;
		//获取子表表名
		String subColSql = "select t.REPORT_KEY, t.REPORT_NAME, t.REG_REPORT_ID, t.TABLE_NAME ,c.COL_ID from T30_REPORT_FORM t, T30_REPORT_COLS c where t.REPORT_KEY = c.REPORT_KEY and c.REPORT_FLAG = 'Y' and t.REPORT_KEY=?";
		// One row per reportable column of the child form; TABLE_NAME is read from the first row.
		List<Map<String, Object>> subForms = JdbcSupportDAO.getJdbcTemplate().queryForList(subColSql,new Object[]{subReportKey});
		if(null != subForms && subForms.size()>0){
			String subTableName = (String) subForms.get(0).get("TABLE_NAME");
			StringBuffer sSql = new StringBuffer();
			//获取子表所有列
			StringBuffer subSbTmp = new StringBuffer();
			for(Map<String, Object> col:subForms){
				subSbTmp.append(", "); 
				subSbTmp.append(col.get("COL_ID"));
			}
			String strTmp = subSbTmp.toString();
			if(strTmp.startsWith(", ")){
				strTmp = strTmp.replaceFirst(",", "");
			}
			sSql.append("select ");
			sSql.append(strTmp);
			sSql.append(" from ");
			sSql.append(subTableName);
			sSql.append(" WHERE ");
			// Each link column appends "COL = ? and ", and the trailing "1=1" closes the last
			// "and". Columns A and B give "WHERE A = ? and B = ? and  1=1", bound in subParam
			// order.
			for(int i=0;i<subReportCol.length;i++){
				sSql.append(subReportCol[i]).append(" = ? and ");
			}
			sSql.append(" 1=1");
			//获取相应的数据
			subData = JdbcSupportDAO.getJdbcTemplate().queryForList(sSql.toString(), (Object[]) subParam);
		}else{
			// Without reportable columns for the child form, null is what getReportData stores
			// under the child key in the parent row.
			return null;
		}
		return subData;
	}

	public String getObjCode() {
		return objCode;
	}

	public void setObjCode(String objCode) {
		this.objCode = objCode;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getSsId() {
		return ssId;
	}

	/**
	 * run() may change ssId from COT to CRX or CRD, so getSsId after run() can return the remapped
	 * value.
	 */
	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getTargetFilePath() {
		return targetFilePath;
	}

	public void setTargetFilePath(String targetFilePath) {
		this.targetFilePath = targetFilePath;
	}

	public String getMegDate() {
		return megDate;
	}

	/**
	 * Part of every file name and of the key for the file sequence counter.
	 */
	public void setMegDate(String megDate) {
		this.megDate = megDate;
	}

	public String getVmTemplate() {
		return vmTemplate;
	}

	/**
	 * Holds the template text itself, which is merged by string rather than loaded from a path.
	 */
	public void setVmTemplate(String vmTemplate) {
		this.vmTemplate = vmTemplate;
	}

	public List<String> getReportFileList() {
		return reportFileList;
	}

	/**
	 * Stored as given; run() appends file names to the caller's own list.
	 */
	public void setReportFileList(List<String> reportFileList) {
		this.reportFileList = reportFileList;
	}

	public List<String> getZipFileList() {
		return zipFileList;
	}

	public void setZipFileList(List<String> zipFileList) {
		this.zipFileList = zipFileList;
	}

	public List<String> getSuccList() {
		return succList;
	}

	public void setSuccList(List<String> succList) {
		this.succList = succList;
	}

	public List<String> getFailList() {
		return failList;
	}

	/**
	 * getReportData, getMainReportData and run() all add to this list, so it must be set before
	 * run().
	 */
	public void setFailList(List<String> failList) {
		this.failList = failList;
	}

	public List<Map<String, String>> getDataPackageXmlList() {
		return dataPackageXmlList;
	}

	public void setDataPackageXmlList(List<Map<String, String>> dataPackageXmlList) {
		this.dataPackageXmlList = dataPackageXmlList;
	}

	public String getPackageNum() {
		return packageNum;
	}

	/**
	 * Must be set before run(): it is written into package entries and bound into the sent-state
	 * update.
	 */
	public void setPackageNum(String packageNum) {
		this.packageNum = packageNum;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public T3rTaskConfMapperDao getT3rTaskConfMapperDao() {
		return t3rTaskConfMapperDao;
	}

	public void setT3rTaskConfMapperDao(T3rTaskConfMapperDao t3rTaskConfMapperDao) {
		this.t3rTaskConfMapperDao = t3rTaskConfMapperDao;
	}

	public DictionaryService getDictionaryService() {
		return dictionaryService;
	}

	public void setDictionaryService(DictionaryService dictionaryService) {
		this.dictionaryService = dictionaryService;
	}

	public T3rDataPackageMapper getT3rDataPackageMapper() {
		return t3rDataPackageMapper;
	}

	public void setT3rDataPackageMapper(T3rDataPackageMapper t3rDataPackageMapper) {
		this.t3rDataPackageMapper = t3rDataPackageMapper;
	}

	public ReportGenerateService getReportGenerateService() {
		return reportGenerateService;
	}

	public void setReportGenerateService(ReportGenerateService reportGenerateService) {
		this.reportGenerateService = reportGenerateService;
	}

	public UReportManager getuReportManager() {
		return uReportManager;
	}

	public void setuReportManager(UReportManager uReportManager) {
		this.uReportManager = uReportManager;
	}

	public String getReportKey() {
		return reportKey;
	}

	public String getC4() {
		return c4;
	}

	/**
	 * Passed to the FAL procedure as its first argument and put into the query parameters.
	 */
	public void setC4(String c4) {
		this.c4 = c4;
	}

	/**
	 * The value added to succList and failList, matched against package report keys, and used for
	 * the uReportManager lookup in run().
	 */
	public void setReportKey(String reportKey) {
		this.reportKey = reportKey;
	}

	/**
	 * Passed to Login.getCachedBank by every numbering routine to get the organ map.
	 */
	public void setInstMapper(InstMapper instMapper) {
		this.instMapper = instMapper;
	}

	public void setReportInstManageService(
			ReportInstManageService reportInstManageService) {
		this.reportInstManageService = reportInstManageService;
	}

	/**
	 * Returns the shared static logger, which is registered under ReportTaskTemplate.
	 */
	public static Logger getLogger() {
		return logger;
	}
	
}
