/*
 * Pulls receipt files for data packages awaiting a receipt and records their outcome in the
 * database. mtsReceiveFile loads the pending packages and looks up one transfer setting per
 * branch. It builds a map keyed by each package's main file name, and downloadPackage walks the
 * settings. For each one it places a token file on the remote feedback path, copies every
 * package's ERR directory into a local receipt directory, removes the token, and hands the local
 * file lists to parseFeedback. Each package-level receipt is parsed by parselTTFile through the
 * transactional proxy; it updates package state, report-table send state, receipt logs and error
 * tables, and calls parselDataFile for each data-file receipt it lists. getReceiptPath works the
 * other way, mapping an uploaded receipt file name to its local receipt directory.
 */
package jes.ioc.s.fal;

import java.io.File;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import jes.fal.common.FalCommon;
import jes.fal.common.MtsUtil;
import jes.ioc.dao.fal.MtsSettingDAO;
import jes.ioc.dao.fal.T3rDataPackageMapper;
import jes.ioc.dao.fal.T3rDataPackageXMLMapper;
import jes.ioc.entity.fal.MtsSetting;
import jes.ioc.entity.fal.T3rDataPackage;
import jes.ioc.entity.fal.T3rDataPackageXML;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.xml.sax.SAXException;

/**
 * Fields hold only injected collaborators. Each receipt pass builds its maps locally and passes
 * them down, and its outcome lives only in the database and the local receipt directories.
 */
@Service
public class FeedbackProcessService {
	private static final Logger logger = Logger.getLogger(FeedbackProcessService.class);
	
	@Autowired
	private T3rDataPackageMapper t3rDataPackageMapper;
	@Autowired
	private T3rDataPackageXMLMapper t3rDataPackageXMLMapper;
	/**
	 * Looks up the transfer setting (remote address, feedback path, local file_path) for a branch
	 * code and subsystem id; it may return null.
	 */
	@Autowired
	private MtsSettingDAO mtsSettingMapper; 
	/** 本服务的事务代理：回执文件经由它解析，才在自己的事务中执行 */
	@Resource(name = "feedbackProcessService")
	private FeedbackProcessService transactionalSelf;
	
	/**
	 * Runs one receipt pass for subsystem ssId; creator and feedbackType are written into the log
	 * and error rows. Returns 0 when nothing is pending, otherwise the value produced by
	 * downloadPackage (-1 or a positive count). Exceptions from downloading or from parsing a
	 * receipt propagate to the caller.
	 */
	public int mtsReceiveFile(String creator,String ssId,String feedbackType) throws Exception{
		int result=0;
		Map<String, Object>map=new HashMap<>();
		map.put("ssId", ssId);
		//1.获取没有取回执的ttname
		List<T3rDataPackage>dataPackageList = this.getUnFeedbackPackage(map);
		// A null or empty list returns 0 without looking up any transfer setting.
		if(dataPackageList!=null&&dataPackageList.size()>0){
			//2.取得该组机构回执的ftp配置表
			Map<String,MtsSetting>mtsSettingMap = this.getOrganMtsSetting(dataPackageList, ssId);
			
			// Lookup tables built from the pending packages: package number to main file name,
			// main file name to its full remote path, and package number to report key. A repeated
			// package number or file name keeps the last value seen.
			List<String>packageNumList=new LinkedList<>();
			Map<String,String>packageNumTTMap=new HashMap<>();
			Map<String,String>ttMap=new HashMap<>();
			Map<String,String>reportMap= new HashMap<>();
			//3.生成所需保存必要信息
			for(T3rDataPackage t3rDataPackage:dataPackageList){
				String packagenum=t3rDataPackage.getPackagenum();
				String ttName=t3rDataPackage.getAttachinfottName();
				String ttPath=t3rDataPackage.getAttachinfott();
				packageNumTTMap.put(packagenum, ttName);
				ttMap.put(ttName, ttPath);
				packageNumList.add(packagenum);
				reportMap.put(packagenum,t3rDataPackage.getReportkey());
			}
			
			// Only packages with at least one data-file row here end up in packageXMLMap, so a
			// pending package without such rows is not downloaded.
			String[] packageNumArray = packageNumList.toArray(new String[packageNumList.size()]);
			//4.获取待回执的包括xml文件名
			List<T3rDataPackageXML>packageXMLList = t3rDataPackageXMLMapper.getDataPackageXML(packageNumArray);
			//5.需要下载xml的ftp相对路径
			Map<String,List<String>> packageXMLMap = new HashMap<>();
			for(T3rDataPackageXML packageXML:packageXMLList){
				String packageNum = packageXML.getPackagenum();
				String attachinfo = packageXML.getAttachinfo();
				String ttName = packageNumTTMap.get(packageNum);
				String ttPath = ttMap.get(ttName);
				// Swaps the main file name at the end of its path for the data file name. For
				// example, ttPath /out/P1.XML with ttName P1.XML and attachinfo A1.XML gives
				// /out/A1.XML. If ttPath does not contain ttName, indexOf returns -1 and substring
				// throws StringIndexOutOfBoundsException.
				String attachinfoPath = ttPath.substring(0,ttPath.indexOf(ttName))+attachinfo;
				
				// The first data file of a package also puts the main file path at the head of the
				// list, so each list is the main file followed by its data files. Later steps read
				// only this map's keys, which name the remote and local ERR directories.
				if(packageXMLMap.get(ttName)!=null){
					List<String> list = packageXMLMap.get(ttName);
					list.add(attachinfoPath);
				}else{
					List<String> list = new LinkedList<>(); 
					list.add(ttPath);
					list.add(attachinfoPath);
					packageXMLMap.put(ttName, list);
				}
			}
			//6.开始下载，并解析xml
			result=this.downloadPackage(packageXMLMap, mtsSettingMap,reportMap,creator,ssId,feedbackType);
		}else{
			logger.info("没有需要回执的报表");
		}
		return result;
	}
	
	/**
	 * 上传的回执文件的本地回执目录（即接收回执时读取的目录）：文件名以待回执数据包编号开头（数据包回执），
	 * 或与该数据包的报文文件同名（数据文件回执）；没有对应的待回执数据包时返回null
	 */
	public String getReceiptPath(String fileName){
		// Each row pairs a package in SEND_STAT '3' and RECEIPT_STAT '0' with one of its data-file
		// names. A package therefore appears once per data file, and one without data files does
		// not appear at all.
		String sql = "select p.PACKAGENUM, p.BRANCH_CODE, p.SS_ID, x.ATTACHINFO from T3R_DATA_PACKAGE p join T3R_DATA_PACKAGE_XML x on x.PACKAGENUM = p.PACKAGENUM"
				+ " where p.SEND_STAT = '3' and p.RECEIPT_STAT = '0'";
		for(Map<String, Object> p:JdbcSupportDAO.getJdbcTemplate().queryForList(sql)){
			String packageNum = (String) p.get("PACKAGENUM");
			// Returns on the first matching row. With no ORDER BY, if several package numbers are
			// prefixes of the same name, the one chosen depends on row order. A null fileName
			// throws NullPointerException.
			if(fileName.startsWith(packageNum) || fileName.equals(p.get("ATTACHINFO"))){
				MtsSetting mtsSetting = mtsSettingMapper.getMtsSettingByOrg((String) p.get("BRANCH_CODE"), (String) p.get("SS_ID"));
				// Same layout parselTTFile reads from: <file_path>/<REPORTS_RECEIPT>/<package
				// number>ERR. A branch without a transfer setting yields null, just as no match
				// does.
				return mtsSetting == null ? null : mtsSetting.getFile_path()+"/"+FalCommon.REPORTS_RECEIPT+"/"+packageNum+"ERR";
			}
		}
		return null;
	}
	
	/**
	 * Plain pass-through; the map carries only ssId under the key ssId.
	 */
	private List<T3rDataPackage> getUnFeedbackPackage(Map<String,Object>map){
		return t3rDataPackageMapper.getUnFeedbackPackage(map);
	}
	
	/**
	 * Returns one entry per distinct branch code among the packages. When the lookup returns null,
	 * the null value is stored; get still returns null, so that branch is looked up again for each
	 * later package. downloadPackage skips the null entries.
	 */
	private Map<String,MtsSetting> getOrganMtsSetting(List<T3rDataPackage> list,String ssId){
		Map<String,MtsSetting> organMap = new HashMap<>();
		for(T3rDataPackage t3rDataPackage:list){
			String organCode = t3rDataPackage.getBranchCode();
			if(organMap.get(organCode)==null){
				MtsSetting mtsSetting = mtsSettingMapper.getMtsSettingByOrg(organCode, ssId);
				organMap.put(organCode, mtsSetting);
			}
		}
		return organMap;
	}
	
	/**
	 * result starts at 1 and grows by one for each usable setting whose local receipt directories
	 * held no files, while count grows for every setting; if they end up equal, -1 is returned.
	 * Two usable settings, neither with files: count 3, result 3, so -1; if one has files: count
	 * 3, result 2, so 2. A null setting or one without an address is counted but never adds to
	 * result, so -1 is then impossible.
	 */
	private int downloadPackage(Map<String,List<String>> packageXMLMap,Map<String,MtsSetting> mtsSettingMap,Map<String,String>reportMap,String creator,String ssId,String feedbackType) throws Exception{
		int result=1;
		int count=1;
		for(Map.Entry<String,MtsSetting> entry:mtsSettingMap.entrySet()){
			count++;
			MtsSetting mtsSetting=entry.getValue();
			// A branch with no setting or no address gets no connection; its packages stay in
			// packageXMLMap for the settings handled after it.
			if(mtsSetting!=null && mtsSetting.getIpaddress()!=null){
				// Parsing below reads the local directory, not this call's result. Files placed
				// there by earlier runs are therefore parsed too, even when this call returned
				// early because the connect failed or a token was present.
				this.downloadPackage(packageXMLMap, mtsSetting,reportMap,ssId);
				//从本地回执目录读取已下载的回执文件
				Map<String, List<String>> feedbackMap=this.getFeedbackMapFromLocal(packageXMLMap, mtsSetting);
				// No pending package had files under this setting's local receipt directory; this
				// counts toward the -1 outcome and nothing is parsed.
				if(feedbackMap==null){
					result++;
					continue;
				}
				// Keys are main file names with .XML removed, so appending .XML restores the
				// packageXMLMap key. Removing it stops later settings from downloading and parsing
				// the same package again. packageXMLMap is the caller's map and is changed here.
				for(Iterator<String> keys=feedbackMap.keySet().iterator();keys.hasNext();){
					String key = keys.next();
					packageXMLMap.remove(key+".XML");
				}
				this.parseFeedback(feedbackMap,creator,ssId,feedbackType,mtsSetting);
			}
		}
		if(count==result){
			result=-1;
		}
		return result;
	}
	
	/**
	 * Lists <file_path>/<REPORTS_RECEIPT>/<key>ERR for every key still in packageXMLMap, where the
	 * key is the main file name with every .XML removed; P1.XML gives directory P1ERR and key P1.
	 * Lists hold bare file names, not paths. Missing or empty directories are left out, and null
	 * is returned instead of an empty map when none had files.
	 */
	private Map<String, List<String>> getFeedbackMapFromLocal(Map<String, List<String>> packageXMLMap,MtsSetting mtsSetting) {
		String receiptPath = mtsSetting.getFile_path()+"/"+FalCommon.REPORTS_RECEIPT;
		Map<String, List<String>> feedbackMap=null;
		
		for(String ttName:packageXMLMap.keySet()){
			String ttPath=ttName.replace(".XML", "")+"ERR";
			File file=new File(receiptPath+"/"+ttPath);
			String[] fileNames=null;
			// list() also returns null when the path is not a directory or cannot be read; that
			// case is treated like an empty directory.
			if(file.exists()){
				fileNames=file.list();
			}
			if(fileNames!=null&&fileNames.length>0){
				if(feedbackMap==null){
					feedbackMap=new HashMap<>();
				}
				List<String> feedbackPackage = Arrays.asList(fileNames);
				String packageNum=ttName.replace(".XML", "");
				feedbackMap.put(packageNum, feedbackPackage);
			}
		}
		return feedbackMap;
	}

	/**
	 * Copies each package's remote ERR directory under this setting's feedback path into the local
	 * receipt directory while a token file sits in the feedback path. Returns null without
	 * downloading when the connect fails or a token is already present there. A failed download of
	 * one package is logged and that package skipped; other errors are logged and rethrown.
	 */
	private Map<String,List<String>> downloadPackage(Map<String,List<String>> packageXMLMap,MtsSetting mtsSetting,Map<String,String>reportMap,String ssId) throws Exception{
		Map<String,List<String>> feedbackMap = new HashMap<>();
		// Set only after the token upload succeeds, so the finally block deletes the remote token
		// only when this call put it there.
		boolean isTokenpath=false;
		String feedbackPath =mtsSetting.getFeedbackpath();
		MtsUtil mtsUtil = new MtsUtil(mtsSetting); 
		try {
			try {
				// A failed connect returns null; the finally block still disconnects but touches
				// no token.
				mtsUtil.connect();
			} catch (Exception e) {
				logger.error("ftp/sftp连接失败", e);
				return null;
			}
			if(mtsUtil.isHaveTokenlock(feedbackPath)){
				logger.error(ssId+"子系统存在令牌Token.lock");
				return null;
			}
			// The token is first written locally under file_path, then uploaded from there into
			// feedbackPath.
			File file=new File(mtsSetting.getFile_path()+"/"+MtsUtil.tokenFileName);
			//用作临时上传的令牌加锁
			
			mtsUtil.createTokenFile(file);//本地创建令牌锁文件
			// Each remote step here and below is preceded by disconnect and connect, so every step
			// runs on a new connection.
			mtsUtil.disconnect();
			mtsUtil.connect();  
			mtsUtil.uploadTokenlock(feedbackPath, mtsSetting.getFile_path()+"/"+MtsUtil.tokenFileName);
			mtsUtil.disconnect();
			isTokenpath=true;
			//令牌完成
			
			//用作临时保存下载的回执文件
			String savePath=mtsSetting.getFile_path()+"/"+FalCommon.REPORTS_RECEIPT;
			File saveFile=new File(savePath);
			// mkdir creates only the last level, so file_path itself must already exist; the
			// boolean result is not checked.
			if(!saveFile.exists()){
				saveFile.mkdir();  //创建目录
			}
			String ttPath="";
			String savePathTrue="";
			for(String ttName:packageXMLMap.keySet()){
				mtsUtil.disconnect();
				mtsUtil.connect();
				
				// Main file name P1.XML maps to remote directory <feedbackPath>/P1ERR and local
				// directory <savePath>/P1ERR; getFeedbackMapFromLocal uses the same naming to read
				// the files back.
				ttPath=ttName.replace(".XML", "")+"ERR";
				savePathTrue=saveFile+"/"+ttPath;
				File ff = new File(savePathTrue);
				if(!ff.exists()){
					ff.mkdir(); //创建保存目录
				}
				String fileFtpDir = feedbackPath;//下载文件路径
				List<String> feedbackPackage = null;
				// Any exception from one package's download is logged at info level and that
				// package skipped; the local directory created for it stays in place.
				try {
					feedbackPackage = mtsUtil.downloadFile(fileFtpDir+"/"+ttPath, savePathTrue);
				} catch (Exception e) {
					logger.info("目录:"+fileFtpDir+"/"+ttPath+"，不存在，继续接收下一条！", e);
					continue;
				}
				String packageNum = ttName.replace(".XML", "");
				feedbackMap.put(packageNum, feedbackPackage);
			}
		} catch (Exception e) {
			logger.error("上传的数据包失败。");
			// Rethrown after logging, so a failed token upload or a reconnect failure inside the
			// loop ends the whole receipt pass, once finally has removed the token.
			throw e;
		}finally{
			// Runs on the way out of an exception as well. If the reconnect or delete here throws,
			// that exception replaces the original one.
			if(isTokenpath){
				mtsUtil.disconnect();
				mtsUtil.connect();
				List<String> listFile = new ArrayList<>();
				listFile.add(feedbackPath+"/"+MtsUtil.tokenFileName);
				mtsUtil.deleteFile(listFile);
			}
			mtsUtil.disconnect();
		}
		return feedbackMap;
	
	}
	
	/**
	 * For each package, only files whose names start with the package number are parsed here.
	 * Other files in the same directory are read only when a package receipt lists them under
	 * FILES. Each call goes through transactionalSelf, so parselTTFile gets its proxy's
	 * transaction, rolled back on any exception. That exception also stops the loop and propagates
	 * out.
	 */
	@Transactional
	private void parseFeedback(Map<String,List<String>> map,String creator,String ssId,String feedbackType,MtsSetting mtsSetting) throws Exception{
		for(String packageNum:map.keySet()){
			List<String>feedbackList = map.get(packageNum);
			for(String feedback:feedbackList){
				// Entries are bare names from the local listing, so getName returns them
				// unchanged.
				File f = new File(feedback);
				String fileName=f.getName();
				if(fileName.startsWith(packageNum)){
					transactionalSelf.parselTTFile(packageNum,feedback,creator,ssId,feedbackType,mtsSetting);
				}
			}
		}
	}
	
	//创建不解析外部实体的XML读取器
	private static SAXReader createSaxReader(){
		SAXReader saxReader = new SAXReader();
		try {
			// Turns off external general entities, external parameter entities and loading of
			// external DTDs. If the parser rejects one feature, the rest are not set; the warning
			// is logged and the reader is returned as configured so far.
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			logger.warn("XML解析器安全设置失败", e);
		}
		return saxReader;
	}
	
	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		if(value==null){
			return null;
		}
		// Doubles every single quote, so O'Neil becomes O''Neil and stays inside one quoted SQL
		// literal. Null comes back as null, and the callers' StringBuffer.append then writes the
		// text null.
		return value.replace("'", "''");
	}
	
	/**
	 * Handles one data-file receipt named under a package receipt's FILES. It resolves the report
	 * from CURRENTFILE and APPTYPE, marks the package's rows '23', and writes a
	 * T3R_PACKAGE_TABLE_ERROR row with the next version. Unless the file reports format errors, it
	 * also marks each failing record '24' and batches that record's field errors into
	 * T3R_PACKAGE_COLS_ERROR under the same version. DocumentException is logged and rethrown.
	 */
	@Transactional
	private synchronized void parselDataFile(String packageNum,String fileName,String statisticDate,String creator,String receiptPath) throws DocumentException {
		String dataFilePath = receiptPath+"/"+fileName;
		SAXReader saxReader = createSaxReader();
		Document doc = null;
		File f = new File(dataFilePath);
		try {
			doc = saxReader.read(f);
			Element root = doc.getRootElement();
			String formatErrs = root.elementText("FORMATERRS");
			String totalRecords = root.elementText("TOTALRECORDS");
			String sucRecords = root.elementText("SUCRECORDS");
			String falRecords = root.elementText("FALRECORDS");
			String currentfile = root.elementText("CURRENTFILE");

			String ssId = root.elementText("APPTYPE");
			// CRD and CRX receipts are looked up under subsystem COT, and only non-COT names lose
			// their first three characters: APPTYPE BOP with CURRENTFILE XYZA1 is looked up as
			// REG_REPORT_ID A1. A missing APPTYPE throws NullPointerException here.
			if(ssId.equals("CRD")||ssId.equals("CRX")){
				ssId="COT";
			}
			
			String sql = "select t.REPORT_KEY, t.REG_REPORT_ID,t.TABLE_NAME from T30_REPORT_FORM t where t.REG_REPORT_ID = ? and t.SS_ID = ?";
			if(!"COT".equals(ssId)){
				currentfile = currentfile.substring(3);
			}

			// queryForMap expects exactly one row; zero or several matching report forms raise
			// IncorrectResultSizeDataAccessException and abort this receipt.
			Map<String, Object> reportForm = JdbcSupportDAO.getJdbcTemplate().queryForMap(sql, new Object[]{currentfile,ssId});
			
			String reportKey = (String) reportForm.get("REPORT_KEY");
			String tableName = (String) reportForm.get("TABLE_NAME");
			String megDate = DateUtil.getNowTime();

			// Sets GB_SEND_STAT '23' on every row of the package in the table named by REPORT_KEY;
			// the per-record updates below set '24' in the table named by TABLE_NAME.
			String upSuccFlag = "UPDATE "+reportKey+" SET GB_SEND_STAT = '23' , g_feedback_date='"+megDate+"' WHERE G_PACKAGE_NUM = '"+packageNum+"' ";
			JdbcSupportDAO.getJdbcTemplate().execute(upSuccFlag);
			
			// Version is one above the highest stored for this report key and statistic date, or 1
			// when none exists: with versions 1 and 2 stored, this receipt writes 3. The
			// field-error rows reuse it, which ties them to this table-level row.
			String versionSql = "select max(t.VERSION) as version from T3R_PACKAGE_TABLE_ERROR t where t.REPORTKEY = '"+reportKey+"' and STATISTIC_DATE='"+statisticDate+"'";
			Map<String, Object> versionMap = JdbcSupportDAO.getJdbcTemplate().queryForMap(versionSql);
			
			BigDecimal version = (BigDecimal) versionMap.get("version");
			if (version == null) {
				version = new BigDecimal(1);
			} else {
				version = version.add(new BigDecimal(1));
			}
			
			// Type '2' when FORMATERRS is a positive number, otherwise '1'. An empty FORMATERRS
			// skips the parse here but still fails Integer.valueOf when the values are built.
			String errortype= "1";
			String des="数据字段存在错误";
			if(!formatErrs.equals("")&&Integer.valueOf(formatErrs)>0){
				errortype= "2";
				des="数据格式存在错误";
			}
			
			// Fifteen literals in the column order of the insert below: ATTACHINFOTT gets the full
			// file path and ATTACHINFO the bare name. Integer.valueOf turns a count such as 007
			// into 7 and throws NumberFormatException on an empty or missing count.
			StringBuffer valuesBF = new StringBuffer();
			//报表标识
			valuesBF.append("'").append(reportKey).append("', ");
			//版本号
			valuesBF.append(version).append(", ");
			//统计日期
			valuesBF.append("'").append(statisticDate).append("', ");
			//数据包编号
			valuesBF.append("'").append(packageNum).append("', ");
			//回执数据文件主文件路径
			valuesBF.append("'").append(escapeSql(dataFilePath)).append("', ");
			//回执数据文件主文件名称
			valuesBF.append("'").append(escapeSql(fileName)).append("', ");
			//校验错误类型
			valuesBF.append("'").append(errortype).append("', ");
			//描述
			valuesBF.append("'").append(des).append("', ");
			//创建人编号
			valuesBF.append("'").append(creator).append("', ");
			//创建日期
			valuesBF.append("'").append(megDate).append("', ");
			//总记录数
			valuesBF.append("'").append(Integer.valueOf(totalRecords)).append("', ");
			//格式错误
			valuesBF.append("'").append(Integer.valueOf(formatErrs)).append("', ");
			//成功
			valuesBF.append("'").append(Integer.valueOf(sucRecords)).append("', ");
			//不成功
			valuesBF.append("'").append(Integer.valueOf(falRecords)).append("',");
			
			// This is the subsystem after the CRD/CRX to COT mapping, not the caller's ssId.
			valuesBF.append("'").append(escapeSql(ssId)).append("'");
			//插入包级校验错误信息
			String packageErrorSql = "insert into T3R_PACKAGE_TABLE_ERROR(REPORTKEY,VERSION,STATISTIC_DATE,PACKAGENUM,ATTACHINFOTT,ATTACHINFO,ERRORTYPE,DES,CREATORS,CREATEDATE,TOTALRECORDS,FORMATERRS,SUCRECORDS,FALRECORDS,SS_ID) values("+valuesBF.toString()+")";
			
			JdbcSupportDAO.getJdbcTemplate().execute(packageErrorSql);
			
			// With format errors only the table-level row is recorded; the record-level section is
			// not reached.
			if(!formatErrs.equals("")&&Integer.valueOf(formatErrs)>0){
				//格式错误
				List<Element> formats = root.element("FORMATS").elements("FORMAT");
				for(Element element:formats){
					element.getText();
				}
				

				//数据格式的错误，直接返回，不插入记录级的校验错误
				return;
			}
			//记录级错误list
			List<Element> recEles = root.element("ERRRECORDS").elements("REC");
			
			// Record updates and field errors are written only when FALRECORDS is not the literal
			// text 0. A missing FALRECORDS has already thrown in Integer.valueOf above.
			if(!falRecords.equals("0")){
				//有数据未校验通过，回执错误						
				//错误字段明细
				final List<Map<String,String>> packageCols = new ArrayList<Map<String,String>>();
				// Each REC resets its record to node N01, status 1, check state 2 and send state
				// 24. BUSSNO is matched against a key column chosen by subsystem and, for some
				// subsystems, by table.
				for(Element recEle:recEles){
					//业务号
					String bussno = recEle.elementText("BUSSNO");
					
					String trrStateSql = "";
					
					if("FAL".equals(ssId)){//内保
						trrStateSql = "update "+tableName+" t set t.gb_node_id= 'N01',  t.gb_status_cd = '1', t.gb_check_stat = '2', "
								+ "t.gb_send_stat = '24', t.g_feedback_date='"+megDate+"' where t.SNOCODE = '"+escapeSql(bussno)+"'";
					}else if("CWD".equals(ssId)){//征信查询报送
						trrStateSql = "update "+tableName+" t set t.gb_node_id= 'N01',  t.gb_status_cd = '1', t.gb_check_stat = '2', "
								+ "t.gb_send_stat = '24', t.g_feedback_date='"+megDate+"' where t.BUSCODE = '"+escapeSql(bussno)+"'";
					}else if("EXD".equals(ssId)){//对外
						if("TRT_EXDAR".equalsIgnoreCase(tableName)){
							    // Composite keys arrive comma-separated and are split after quote
							    // doubling, so BUSSNO D01,2 matches EXDEBTCODE D01 and CHANGENO 2.
							    // A value with fewer parts than needed throws
							    // ArrayIndexOutOfBoundsException.
							    String[] keyValues =escapeSql(bussno).split(",");
								trrStateSql = "update "+tableName+" t set t.gb_node_id= 'N01',  t.gb_status_cd = '1', t.gb_check_stat = '2', "
										+ "t.gb_send_stat = '24', t.g_feedback_date='"+megDate+"' where t.EXDEBTCODE = '"+keyValues[0]+"' and t.CHANGENO='"+keyValues[1]+"'";
							
						}else{
							trrStateSql = "update "+tableName+" t set t.gb_node_id= 'N01',  t.gb_status_cd = '1', t.gb_check_stat = '2', "
									+ "t.gb_send_stat = '24', t.g_feedback_date='"+megDate+"' where t.EXDEBTCODE = '"+escapeSql(bussno)+"'";
						}
						
					}else if("ACC".equals(ssId)){//开立银行账户
						String favSql=null;
					    String[] keyValues =escapeSql(bussno).split(",");
						// TRB_CB takes a fourth comma-separated part, matched against DEAL_DATE,
						// after the three parts TRB_CA uses.
						if("TRB_CA".equals(tableName)){//TRB_CA的业务唯一号是由BRANCH_CODE+ACCOUNTNO+CURRENCY_CODE合并成，
							favSql = "t.BRANCH_CODE = '"+keyValues[0]+"' and t.ACCOUNTNO='"+keyValues[1]+"' and t.CURRENCY_CODE='"+keyValues[2]+"'";
							
						}else if("TRB_CB".equals(tableName)){
							
							favSql = "t.BRANCH_CODE = '"+keyValues[0]+"' and t.ACCOUNTNO='"+keyValues[1]+"' and t.CURRENCY_CODE='"+keyValues[2]+"' and t.DEAL_DATE='"+keyValues[3]+"'";
							
						}
						
						trrStateSql = "update "+tableName+" t set t.gb_node_id= 'N01',  t.gb_status_cd = '1', t.gb_check_stat = '2', "
								+ "t.gb_send_stat = '24', t.g_feedback_date='"+megDate+"' where "+ favSql;																												
						
						
					}else if("JSH".equals(ssId)){//结售汇
						// When BUSSNO is empty, RPTNO is used both for the match and as RECORDNUM
						// of the field errors below.
						if(StringUtil.isEmpty(bussno)){
							bussno = recEle.elementText("RPTNO");
						}
						
						// TRE_D, TRE_E, TRE_F and TRE_G match on RPTNO; every other JSH table
						// matches on CUSTCODE.
						if("TRE_D".equals(tableName)||"TRE_E".equals(tableName)){
							//TRE_D,TRE_E
							trrStateSql = "update "+tableName+" t set t.gb_node_id= 'N01',  t.gb_status_cd = '1', t.gb_check_stat = '2', "
									+ "t.gb_send_stat = '24', t.g_feedback_date='"+megDate+"' where t.RPTNO = '"+escapeSql(bussno)+"'";
						}else if("TRE_F".equals(tableName)||"TRE_G".equals(tableName)){
							//TRE_F,TRE_G
							trrStateSql = "update "+tableName+" t set t.gb_node_id= 'N01',  t.gb_status_cd = '1', t.gb_check_stat = '2', "
									+ "t.gb_send_stat = '24', t.g_feedback_date='"+megDate+"' where t.RPTNO = '"+escapeSql(bussno)+"'";
						}else{
							trrStateSql = "update "+tableName+" t set t.gb_node_id= 'N01',  t.gb_status_cd = '1', t.gb_check_stat = '2', "
									+ "t.gb_send_stat = '24', t.g_feedback_date='"+megDate+"' where t.CUSTCODE = '"+escapeSql(bussno)+"'";
						}
						
					}else if("CFA".equals(ssId)){//担保
						// The base statement ends in where, and the table branch appends the
						// condition: one key for TRC_BA01, TRC_CA, TRC_DA01, TRC_EA01 and TRC_FA,
						// two comma-separated parts for the other listed tables.
						trrStateSql = "update "+tableName+" t set t.gb_node_id= 'N01',  t.gb_status_cd = '1', t.gb_check_stat = '2', "
								+ "t.gb_send_stat = '24', t.g_feedback_date='"+megDate+"' where ";
						
						if("TRC_BA01".equals(tableName)){
							trrStateSql +=" t.EXGUARANCODE='"+escapeSql(bussno)+"'";
						}else if("TRC_BB".equals(tableName)){
							String[] keys=escapeSql(bussno).split(",");
							trrStateSql +=" t.EXGUARANCODE='"+keys[0]+"'"
									+" AND t.WABACHANDATE='"+keys[1]+"'";
						}else if("TRC_BC".equals(tableName)){
							String[] keys=escapeSql(bussno).split(",");
							trrStateSql +=" t.EXGUARANCODE='"+keys[0]+"'"
									+" AND t.COMPLIANCENO='"+keys[1]+"'";
						}else if("TRC_CA".equals(tableName)){
							trrStateSql +=" t.DOFOEXLOCODE='"+escapeSql(bussno)+"'";
						}else if("TRC_CB".equals(tableName)){
							String[] keys=escapeSql(bussno).split(",");
							trrStateSql +=" t.DOFOEXLOCODE='"+keys[0]+"'"
									+" AND t.CHANGENO='"+keys[1]+"'";
						}else if("TRC_DA01".equals(tableName)){
							trrStateSql +=" t.LOUNEXGUCODE='"+escapeSql(bussno)+"'";
						}else if("TRC_DB".equals(tableName)){
							String[] keys=escapeSql(bussno).split(",");
							trrStateSql +=" t.LOUNEXGUCODE='"+keys[0]+"'"
									+" AND t.CHANGENO='"+keys[1]+"'";
						}else if("TRC_EA01".equals(tableName)){
							trrStateSql +=" t.EXPLRMBLONO='"+escapeSql(bussno)+"'";
						}else if("TRC_EB01".equals(tableName)){
							String[] keys=escapeSql(bussno).split(",");
							trrStateSql +=" t.EXPLRMBLONO='"+keys[0]+"'"
									+" AND t.CHANGENO='"+keys[1]+"'";
						}else if("TRC_FA".equals(tableName)){
							trrStateSql +=" t.STRDECODE='"+escapeSql(bussno)+"'";
						}else if("TRC_FB".equals(tableName)){
							String[] keys=escapeSql(bussno).split(",");
							trrStateSql +=" t.STRDECODE='"+keys[0]+"'"
									+" AND t.TERPAYCODE='"+keys[1]+"'";
						}else if("TRC_FC".equals(tableName)){
							String[] keys=escapeSql(bussno).split(",");
							trrStateSql +=" t.STRDECODE='"+keys[0]+"'"
									+" AND t.INPAYCODE='"+keys[1]+"'";
						}else if("TRC_FD".equals(tableName)){
							String[] keys=escapeSql(bussno).split(",");
							trrStateSql +=" t.STRDECODE='"+keys[0]+"'"
									+" AND t.BUOCMONTH='"+keys[1]+"'";
						}
						
						
					}else if("BOP".equals(ssId)){//跨境
						// Same RPTNO fallback as for JSH; the record is then matched on RPTNO.
						if(StringUtil.isEmpty(bussno)){
							bussno = recEle.elementText("RPTNO");
						}
						trrStateSql = "update "+tableName+" t set t.gb_node_id= 'N01',  t.gb_status_cd = '1', t.gb_check_stat = '2', "
								+ "t.gb_send_stat = '24', t.g_feedback_date='"+megDate+"' where ";
							trrStateSql+="t.RPTNO='"+escapeSql(bussno)+"'";
					}else if("COT".equals(ssId)){//征信报送
						// CRD and CRX receipts arrive here as COT and match on REFNO.
						trrStateSql = "update "+tableName+" t set t.gb_node_id= 'N01',  t.gb_status_cd = '1', t.gb_check_stat = '2', "
								+ "t.gb_send_stat = '24', t.g_feedback_date='"+megDate+"' where t.REFNO = '"+escapeSql(bussno)+"'";
					}
					JdbcSupportDAO.getJdbcTemplate().execute(trrStateSql);
					// ERRFIELDS is read for every record, so a REC without it throws
					// NullPointerException. Each ERR adds one row to packageCols.
					List<Element>errs=recEle.element("ERRFIELDS").elements("ERR");
					for(Element err:errs){
						Map<String,String> temp = new HashMap<>();
						//错误字段
						String errfield = err.elementText("ERRFIELD");
						//字段中文名称
						String errfieldcn = err.elementText("ERRFIELDCN");
						//错误字段描述
						String errdesc = err.elementText("ERRDESC");
						
						// RECORDNUM is the value used for the match, so each field error can be
						// traced back to its record.
						temp.put("RECORDNUM",bussno);
						temp.put("REPORTKEY",reportKey);
						temp.put("VERSION",version.toString());
						temp.put("STATISTIC_DATE",statisticDate);
						temp.put("COLENAME",errfield);
						temp.put("COLCNAME",errfieldcn);
						temp.put("ERRDES",errdesc);
						temp.put("CREATORS",creator);
						temp.put("CREATEDATE",megDate);
						
						packageCols.add(temp);
						
					}
				}
				// Inserted in one JDBC batch with bound parameters. getBatchSize returns the list
				// size, so records without ERR entries lead to a batch of size zero.
				String colErrSql = "insert into T3R_PACKAGE_COLS_ERROR(RECORDNUM,REPORTKEY,VERSION,STATISTIC_DATE,COLENAME,COLCNAME,ERRDES,CREATORS,CREATEDATE)"
						+ " values(?,?,?,?,?,?,?,?,?) ";
				JdbcSupportDAO.getJdbcTemplate().batchUpdate(colErrSql,new BatchPreparedStatementSetter() {
					
					@Override
					public void setValues(PreparedStatement ps, int i) throws SQLException {
						// i runs from 0 to getBatchSize()-1 and selects the row collected at that
						// position; the nine parameters follow the insert's column order.
						Map<String,String> temp = packageCols.get(i);
						int findex=1;
						ps.setString(findex, temp.get("RECORDNUM"));findex++;
						ps.setString(findex, temp.get("REPORTKEY"));findex++;
						ps.setString(findex, temp.get("VERSION"));findex++;
						ps.setString(findex, temp.get("STATISTIC_DATE"));findex++;
						ps.setString(findex, temp.get("COLENAME"));findex++;
						ps.setString(findex, temp.get("COLCNAME"));findex++;
						ps.setString(findex, temp.get("ERRDES"));findex++;
						ps.setString(findex, temp.get("CREATORS"));findex++;
						ps.setString(findex, temp.get("CREATEDATE"));
						
					}
					
					@Override
					public int getBatchSize() {
						return packageCols.size();
					}
				});
				
			}
		
			
		} catch (DocumentException e) {
			// Rethrown so the calling parselTTFile fails and its transaction rolls back.
			logger.error("解析回执数据文件出现异常", e);
			throw e;
		}
	}

	/**
	 * Handles one package-level receipt file, with all its statements in one transaction that
	 * rolls back on any exception. TOTALFILES '0' is handled as full success. An empty TOTALFILES
	 * with FORMATERRS set is handled as a format error of the package file. Any other case is
	 * handled as data errors listed under FILES. synchronized runs calls on this instance one at a
	 * time.
	 */
	@Transactional(rollbackFor = Exception.class)
	public synchronized void parselTTFile(String packageNum, String feedback, String creator,String ssId,String feedbackType,MtsSetting mtsSetting) throws Exception{
		// Same directory getFeedbackMapFromLocal listed, so feedback is a bare file name inside
		// it.
		String receiptPath=mtsSetting.getFile_path()+"/"+FalCommon.REPORTS_RECEIPT+"/"+packageNum+"ERR";
		SAXReader saxReader = createSaxReader();
		Document doc = null;
		File f = new File(receiptPath+"/"+feedback);
		try {
			doc = saxReader.read(f);
			Element root = doc.getRootElement();
			//回执总文件数目
			String totalfilesCount = root.elementText("TOTALFILES");
			// FORMATERRS is read only when TOTALFILES is empty, so it alone decides which of the
			// two non-success branches runs.
			String formatErrs = "";
			if(StringUtil.isEmpty(totalfilesCount)){
				formatErrs = root.elementText("FORMATERRS");
			}
			
			// Expects the package row to exist; with none, get(0) throws
			// IndexOutOfBoundsException.
			String dataPackageSql = "select STATISTIC_DATE, RECEIPT_SEQ, REPORTKEY from T3R_DATA_PACKAGE where PACKAGENUM = '" + packageNum + "'";			
			List<Map<String, Object>> dataPackageList = JdbcSupportDAO.getJdbcTemplate().queryForList(dataPackageSql);
			
			// Next receipt sequence: a stored 4 gives 5, null gives 1; it is written back only by
			// the package status updates below.
			BigDecimal seq = (BigDecimal) dataPackageList.get(0).get("RECEIPT_SEQ");
			
			//当前回执文件的顺序号
			if (seq == null) {
				seq = new BigDecimal(1);
			} else {
				seq = seq.add(new BigDecimal(1));
			}
			String statisticDate = (String) dataPackageList.get(0).get("STATISTIC_DATE");
			String megDate = DateUtil.getNowTime();
			
			// Reads the same row again for REPORTKEY, which can hold several report table names
			// separated by commas; queryForMap needs exactly one row.
			String reportKeysSql = "select REPORTKEY from T3R_DATA_PACKAGE where packageNum = '"+packageNum+"'";
			Map<String, Object> reportKeyMap = JdbcSupportDAO.getJdbcTemplate().queryForMap(reportKeysSql);
			
			// For example, REPORTKEY A,B yields two log statements and two updates, one for table
			// A and one for table B.
			String[] reportkeys = ((String)reportKeyMap.get("REPORTKEY")).split(",");
			List<String> reportkeyList = Arrays.asList(reportkeys);
			
			/** 回执日志语句  */
			String[] feedbackLogSqls = new String[reportkeys.length];
			
			/**	更新单表回执状态  */
			String[] updateSql = new String[reportkeys.length];
			// One log row and one status update per report key; each log row gets its own
			// 32-character id, a UUID with its four dashes removed.
			for(int i=0;i<reportkeys.length;i++){
				String uuid = UUID.randomUUID().toString().replaceAll("-", "");
				
				StringBuffer feedbackLogValue = new StringBuffer();
				feedbackLogValue.append("'").append(uuid).append("',");
				feedbackLogValue.append("'").append(reportkeys[i]).append("',");
				feedbackLogValue.append("'").append(feedbackType).append("',");
				feedbackLogValue.append("'").append(packageNum).append("',");
				feedbackLogValue.append("'").append("正确回执").append("',");
				feedbackLogValue.append("'").append("1").append("',");
				feedbackLogValue.append("'").append(creator).append("',");
				feedbackLogValue.append("'").append(megDate).append("',");
				feedbackLogValue.append("'").append("").append("',");
				feedbackLogValue.append("'").append(ssId).append("'");
				
				feedbackLogSqls[i] = "insert into T3R_RECEIPT_LOG(RECEIPTSEQ,REPORTKEY,PTYPE,RECEIPT_NUM,RECEIPT_DES,RECEIPT_STAT,CREATORS,CREATEDATE,ATTACHINFO,SS_ID) values("+feedbackLogValue.toString()+")";
				
				updateSql[i] = "UPDATE "+reportkeys[i]+" SET GB_SEND_STAT = '23' , g_feedback_date='"+megDate+"' WHERE G_PACKAGE_NUM = '"+packageNum+"' ";
			}
			// Every listed report table is set to '23' for this package before the outcome is
			// known. Failing records are marked '24' later by parselDataFile in the table it
			// resolves.
			JdbcSupportDAO.getJdbcTemplate().batchUpdate(updateSql);
			
			// Full success: receipt state 3, the prepared log rows, and a table-level row that
			// uses the package number as REPORTKEY and has FALRECORDS 0. Its version is also
			// looked up under the package number.
			if("0".equals(totalfilesCount)){
				String updatePackageSql = "update T3R_DATA_PACKAGE set RECEIPT_STAT = '3' , RECEIPT_DES = '回执成功' , RECEIPT_SEQ = "+seq+" , RETURNFILETIME = '"+megDate+"' where PACKAGENUM = '"+packageNum+"'";
				JdbcSupportDAO.getJdbcTemplate().update(updatePackageSql);
				JdbcSupportDAO.getJdbcTemplate().batchUpdate(feedbackLogSqls);
				
				/**	表级 回执错误信息 */
				String versionSql = "select max(t.VERSION) as version from T3R_PACKAGE_TABLE_ERROR t where t.REPORTKEY = '"+packageNum+"' and STATISTIC_DATE='"+statisticDate+"'";
				Map<String, Object> versionMap = JdbcSupportDAO.getJdbcTemplate().queryForMap(versionSql);
				
				BigDecimal version = (BigDecimal) versionMap.get("version");
				if (version == null) {
					version = new BigDecimal(1);
				} else {
					version = version.add(new BigDecimal(1));
				}
				
				// Eleven values for the eleven columns of the insert below; ERRORTYPE and the
				// count columns other than FALRECORDS are left unset.
				StringBuffer valuesBF = new StringBuffer();
				//报表标识
				valuesBF.append("'").append(packageNum).append("', ");
				//版本号
				valuesBF.append(version).append(", ");
				//统计日期
				valuesBF.append("'").append(statisticDate).append("', ");
				//数据包编号
				valuesBF.append("'").append(packageNum).append("', ");
				//回执数据文件附件路径
				valuesBF.append("'").append(escapeSql(receiptPath+"/"+feedback)).append("', ");
				//回执数据文件附件名称
				valuesBF.append("'").append(escapeSql(feedback)).append("', ");
				//描述
				valuesBF.append("'").append("全部回执成功").append("', ");
				//创建人编号
				valuesBF.append("'").append(creator).append("', ");
				//创建日期
				valuesBF.append("'").append(megDate).append("', ");
				//不成功
				valuesBF.append("'").append("0").append("',");
				
				valuesBF.append("'").append(ssId).append("'");
				//插入包级校验错误信息
				String tableERRSql = "insert into T3R_PACKAGE_TABLE_ERROR(REPORTKEY,VERSION,STATISTIC_DATE,PACKAGENUM,ATTACHINFOTT,ATTACHINFO,DES,CREATORS,CREATEDATE,FALRECORDS,SS_ID) values("+valuesBF.toString()+")";
				JdbcSupportDAO.getJdbcTemplate().execute(tableERRSql);
				
			}else{
				// Data errors: receipt state 2, then one log row for each file named under FILES,
				// and a parselDataFile call for each.
				if(StringUtil.isEmpty(formatErrs)){
					/**   报表内部存在错误   */ 
					String updatePackageSql = "update T3R_DATA_PACKAGE set RECEIPT_STAT = '2' , RECEIPT_DES = '数据出现错误' , RECEIPT_SEQ = "+seq+" , RETURNFILETIME = '"+megDate+"' where PACKAGENUM = '"+packageNum+"'";
					JdbcSupportDAO.getJdbcTemplate().update(updatePackageSql);
					
					List<Element> fileNames = root.element("FILES").elements("FILENAME");
					for(Element element:fileNames){
						String dataFileName = element.getText();
						// Uses the fourth and fifth characters of the data file name as the report
						// key, so ABC01X.XML gives 01; a name shorter than five characters throws.
						// If the key is among the package's report keys, the log row is an error
						// row with the file path. Otherwise it is a correct-receipt row with an
						// empty attachment.
						String reportkey = dataFileName.substring(3, 5);
						if(reportkeyList.contains(reportkey)){/**   本报表存在错误   */
							String uuid = UUID.randomUUID().toString().replaceAll("-", "");
							String dataFilePath = receiptPath+"/"+dataFileName;
							
							StringBuffer feedbackLogValue = new StringBuffer();
							feedbackLogValue.append("'").append(uuid).append("',");
							feedbackLogValue.append("'").append(escapeSql(reportkey)).append("',");
							feedbackLogValue.append("'").append(feedbackType).append("',");
							feedbackLogValue.append("'").append(packageNum).append("',");
							feedbackLogValue.append("'").append("回执错误").append("',");
							feedbackLogValue.append("'").append("1").append("',");
							feedbackLogValue.append("'").append(creator).append("',");
							feedbackLogValue.append("'").append(megDate).append("',");
							feedbackLogValue.append("'").append(escapeSql(dataFilePath)).append("',");
							feedbackLogValue.append("'").append(ssId).append("'");
							
							String feedbackLogSql = "insert into T3R_RECEIPT_LOG(RECEIPTSEQ,REPORTKEY,PTYPE,RECEIPT_NUM,RECEIPT_DES,RECEIPT_STAT,CREATORS,CREATEDATE,ATTACHINFO,SS_ID) values("+feedbackLogValue.toString()+")";
							
							JdbcSupportDAO.getJdbcTemplate().execute(feedbackLogSql);
							
						}else{
							String uuid = UUID.randomUUID().toString().replaceAll("-", "");
							
							StringBuffer feedbackLogValue = new StringBuffer();
							feedbackLogValue.append("'").append(uuid).append("',");
							feedbackLogValue.append("'").append(escapeSql(reportkey)).append("',");
							feedbackLogValue.append("'").append(feedbackType).append("',");
							feedbackLogValue.append("'").append(packageNum).append("',");
							feedbackLogValue.append("'").append("正确回执").append("',");
							feedbackLogValue.append("'").append("1").append("',");
							feedbackLogValue.append("'").append(creator).append("',");
							feedbackLogValue.append("'").append(megDate).append("',");
							feedbackLogValue.append("'").append("").append("',");
							feedbackLogValue.append("'").append(ssId).append("'");
							
							String feedbackLogSql = "insert into T3R_RECEIPT_LOG(RECEIPTSEQ,REPORTKEY,PTYPE,RECEIPT_NUM,RECEIPT_DES,RECEIPT_STAT,CREATORS,CREATEDATE,ATTACHINFO,SS_ID) values("+feedbackLogValue.toString()+")";
							
							JdbcSupportDAO.getJdbcTemplate().execute(feedbackLogSql);
							
						}
						// Every listed file is parsed, whichever log row was written. A failure
						// there rolls back everything this receipt has written so far.
						this.parselDataFile(packageNum,dataFileName, statisticDate, creator,receiptPath);
					}
					
				}
				
				// Package-level format error: the receipt names the report through CURRENTFILE and
				// APPTYPE, and one table-level row plus one placeholder field-error row are
				// written.
				if(!StringUtil.isEmpty(formatErrs)){
					/**  数据包出现错误，并且表级有格式问题 */ 
					String updatePackageSql = "update T3R_DATA_PACKAGE set RECEIPT_STAT = '2' , RECEIPT_DES = '数据出现错误' , RECEIPT_SEQ = "+seq+" , RETURNFILETIME = '"+megDate+"' where PACKAGENUM = '"+packageNum+"'";
					JdbcSupportDAO.getJdbcTemplate().update(updatePackageSql);
					
					//回执文件名称
					String currentfile = root.elementText("CURRENTFILE");
					//业务类型
					String fileSsId = root.elementText("APPTYPE");
					
					// The receipt file's first three characters override CURRENTFILE: CRD gives TB
					// and CRX gives XB. For other prefixes CURRENTFILE is used as read, with
					// nothing stripped, unlike in parselDataFile.
					String preffix = feedback.substring(0, 3);
					
					if(fileSsId.equals("CRD")||fileSsId.equals("CRX")){
						fileSsId="COT";
					}
					
					String sql = "select t.REPORT_KEY, t.REG_REPORT_ID,t.TABLE_NAME from T30_REPORT_FORM t where t.REG_REPORT_ID = ? and t.SS_ID = ?";
					//CRD,CRX
					if(preffix.equals("CRD")){
						currentfile ="TB";
					}else if(preffix.equals("CRX")){
						currentfile="XB";
					}
					
					// With no CURRENTFILE and no CRD/CRX prefix, only the package status is
					// updated and no error rows are written.
					if(!StringUtil.isEmpty(currentfile)){
						Map<String, Object> reportForm = JdbcSupportDAO.getJdbcTemplate().queryForMap(sql, new Object[]{currentfile,fileSsId});
						
						String reportKey = (String) reportForm.get("REPORT_KEY");
						String totalRecords = root.elementText("TOTALRECORDS");
						String sucRecords = root.elementText("SUCRECORDS");
						
						Element formatsElem = root.element("FORMATS");
						// Only the first FORMAT element's text is kept; a missing FORMATS element
						// throws NullPointerException.
						String formatDes = formatsElem.elementText("FORMAT");
						// FALRECORDS gets the format-error count, so FORMATERRS 5 stores 5 in both
						// columns. errortype below is '2' whenever that count is positive.
						String falRecords = formatErrs;
						
						String upSuccFlag = "UPDATE "+reportKey+" SET GB_SEND_STAT = '23' , g_feedback_date='"+megDate+"' WHERE G_PACKAGE_NUM = '"+packageNum+"' ";
						JdbcSupportDAO.getJdbcTemplate().execute(upSuccFlag);
						
						String versionSql = "select max(t.VERSION) as version from T3R_PACKAGE_TABLE_ERROR t where t.REPORTKEY = '"+reportKey+"' and STATISTIC_DATE='"+statisticDate+"'";
						Map<String, Object> versionMap = JdbcSupportDAO.getJdbcTemplate().queryForMap(versionSql);
						
						BigDecimal version = (BigDecimal) versionMap.get("version");
						if (version == null) {
							version = new BigDecimal(1);
						} else {
							version = version.add(new BigDecimal(1));
						}
						
						String errortype= "1";
						String des="数据字段存在错误";
						if(!formatErrs.equals("")&&Integer.valueOf(formatErrs)>0){
							errortype= "2";
							des="数据格式存在错误";
						}
						
						StringBuffer valuesBF = new StringBuffer();
						//报表标识
						valuesBF.append("'").append(reportKey).append("', ");
						//版本号
						valuesBF.append(version).append(", ");
						//统计日期
						valuesBF.append("'").append(statisticDate).append("', ");
						//数据包编号
						valuesBF.append("'").append(packageNum).append("', ");
						//回执数据文件附件路径
						valuesBF.append("'").append(escapeSql(receiptPath+"/"+feedback)).append("', ");
						//回执数据文件附件名称
						valuesBF.append("'").append(escapeSql(feedback)).append("', ");
						//校验错误类型
						valuesBF.append("'").append(errortype).append("', ");
						//描述
						valuesBF.append("'").append(des).append("', ");
						//创建人编号
						valuesBF.append("'").append(creator).append("', ");
						//创建日期
						valuesBF.append("'").append(megDate).append("', ");
						//总记录数
						valuesBF.append("'").append(Integer.valueOf(totalRecords)).append("', ");
						//格式错误
						valuesBF.append("'").append(Integer.valueOf(formatErrs)).append("', ");
						//成功
						valuesBF.append("'").append(Integer.valueOf(sucRecords)).append("', ");
						//不成功
						valuesBF.append("'").append(Integer.valueOf(falRecords)).append("',");
						
						valuesBF.append("'").append(ssId).append("'");
						//插入包级校验错误信息
						String packageErrorSql = "insert into T3R_PACKAGE_TABLE_ERROR(REPORTKEY,VERSION,STATISTIC_DATE,PACKAGENUM,ATTACHINFOTT,ATTACHINFO,ERRORTYPE,DES,CREATORS,CREATEDATE,TOTALRECORDS,FORMATERRS,SUCRECORDS,FALRECORDS,SS_ID) values("+valuesBF.toString()+")";
						JdbcSupportDAO.getJdbcTemplate().execute(packageErrorSql);
						
						// One placeholder field-error row with RECORDNUM TT and N/A field names
						// carries the format description, under the same version as the
						// table-level row.
						String colErrSql = "insert into T3R_PACKAGE_COLS_ERROR(RECORDNUM,REPORTKEY,VERSION,STATISTIC_DATE,COLENAME,COLCNAME,ERRDES,CREATORS,CREATEDATE) values('TT','"+reportKey+"',"+version+",'"+statisticDate+"','N/A','N/A','"+escapeSql(formatDes)+"','"+creator+"','"+megDate+"') ";
						JdbcSupportDAO.getJdbcTemplate().execute(colErrSql);
					}
				}
			}
		} catch (DocumentException e) {
			// Rethrown so the transaction for this receipt rolls back.
			logger.error("", e);
			throw e;
		}
	}
}
