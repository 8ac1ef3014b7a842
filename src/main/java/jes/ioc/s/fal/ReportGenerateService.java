/*
 * Builds report packages for each organisation and data date. Each date gets a package number from
 * a stored sequence. ReportGenerateThread tasks render the reports on a thread pool. An XML
 * manifest is then written from a template, and rows go to T3R_DATA_PACKAGE_XML and
 * T3R_DATA_PACKAGE, followed by an audit entry and a zip. The tasks write into synchronized lists
 * owned by generatePackage, which reads them only after invockThread has waited for the pool to
 * finish. The run may end by starting the upload task when the subsystem's config enables it.
 */
package jes.ioc.s.fal;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;

import jes.fal.common.FalCommon;
import jes.ioc.dao.fal.MtsSettingDAO;
import jes.ioc.dao.fal.T3rDataPackageMapper;
import jes.ioc.dao.fal.T3rTaskConfMapper;
import jes.ioc.entity.fal.MtsSetting;
import jes.ioc.entity.fal.T3ROrganSubmit;
import jes.ioc.entity.uform.Report;
import jes.ioc.entity.uform.Version;
import jes.ioc.s.uform.UReportManager;
import jes.pub.entity.AuditLog;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.AuditLogMapper;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.stereotype.Service;

/**
 * Spring singleton; getFileSeq is synchronized on this instance, so package numbering through this
 * bean is serialized.
 */
@Service
public class ReportGenerateService {
	private static final Logger logger = Logger.getLogger(ReportGenerateService.class);
	
	@Autowired
	private T3rTaskConfMapper t3rTaskConfMapper;
	@Autowired
	private MtsSettingDAO mtsSettingMapper;
	@Autowired
	private DictionaryService dictionaryService;
	@Autowired
	private ReportTaskTemplate reportTaskTemplate;
	@Autowired
	private AuditLogMapper auditLogMapper;
	@Autowired
	private T3rDataPackageMapper t3rDataPackageMapper;
	@Autowired
	private UReportManager uReportManager;
    @Autowired
    private ReportInstManageService reportInstManageService;
    @Autowired
    private InstMapper instMapper;
    
    /**
     * 生成多家机构，多个数据日期的报文
     * 默认业务类型和自动提交的业务类型一致
     * @param orgs 待生成报文的机构
     * @param dates 待生成报文的数据日期
     * @param reportIds 待上报的报表
     * @param sysType 业务类型
     * @param creator 创建人
     * @return 生成结果
     */
	public String generatePackage(List<String> orgs, List<String> dates,List<String> reportIds,String sysType,String creator){
		// Passes sysType as ssId too, so the MTS setting, the sequence key and the auto-upload
		// target all come from the same subsystem.
		return generatePackage(orgs, dates, reportIds, sysType, creator, sysType);
	}
    /**
     * 生成多家机构，多个数据日期的报文
     * @param orgs 待生成报文的机构
     * @param dates 待生成报文的数据日期
     * @param reportIds 待上报的报表
     * @param sysType 业务类型
     * @param creator 创建人
     * @param ssId 自动提交的业务类型
     * @return 生成结果
     */
    public String generatePackage(List<String> orgs, List<String> dates,List<String> reportIds,String sysType,String creator,String ssId){
        // Totals across every org and date, used only for the result message and the auto-upload
        // check.
        List<String> allSuccess = new LinkedList<String>();
        List<String> allFail = new LinkedList<String>();
        for(String org : orgs){
            MtsSetting mtsSetting = mtsSettingMapper.getMtsSettingByOrg(org,ssId);
            T3ROrganSubmit t3rOrganSubmit = reportInstManageService.getT3rOrganSubmitByObjcode(org);
            // A missing MTS setting returns this message at once; orgs handled earlier keep their
            // packages, but no count message or auto upload follows.
            if(mtsSetting==null){
                return "请设置本机构，本子系统的MTS配置";
            }
            String filePath = mtsSetting.getFile_path();
            // Report files go into a per-org folder under GENERATE_PATH, while the zip is written
            // to the root file path.
            String reportsPath = filePath + "/" + FalCommon.GENERATE_PATH + "/"+org;
            String zipPath = filePath ;
            //创建所有路径
            File zipPathFile = new File(zipPath);
            if(!zipPathFile.exists()){
            	try {
					FileUtil.forceMkdir(zipPathFile);
				} catch (IOException e) {
					logger.error(zipPath,e);
					throw new java.security.AccessControlException("没有创建目录["+zipPath+"]的权限");
				}
            }
            for(String date : dates){
                // These lists are created anew for each date and handed to every task of both
                // pools, which write to them from several threads, hence the synchronized
                // wrappers.
                final List<String> successList = Collections.synchronizedList(new LinkedList<String>());//日期相关
                List<String> failList = Collections.synchronizedList(new LinkedList<String>());//日期相关
                final List<String> zipFileList = Collections.synchronizedList(new LinkedList<String>());//日期相关
                final List reportFileList = Collections.synchronizedList(new ArrayList());// 日期相关
                // Turns yyyy-MM-dd into yyMMdd by removing the dashes and then the two century
                // digits.
                String megDateStr = date.replaceAll("-","").substring(2);
                String createTime = DateUtil.getNowTime();
                String  ttType=FalCommon.FAL_TT_TYPE;
                if("JSH".equals(sysType)||"BOP".equals(sysType)){
                	ttType="T";
                }
                // Sequence key made of ssId, ttType and org; for example ssId BOP with org X gives
                // BOPTX.
                String tt_objcode = ssId+ttType+org;
                String packagenum_prefix = tt_objcode;
                // Each call advances the stored sequence, so generating the same org and date
                // again yields a new package number.
                String file_seq = getFileSeq(tt_objcode, megDateStr, "%02d");
                // The package number is the prefix, then yyMMdd, then the two-digit sequence, so a
                // first run ends in 01.
                String packageNum = packagenum_prefix+megDateStr+file_seq;
                String xmlName = packageNum+".XML";
                File filePath_rpa = new File(reportsPath);
                if(!filePath_rpa.exists()){
                	try {
						FileUtil.forceMkdir(filePath_rpa);
					} catch (IOException e) {
						logger.error(reportsPath,e);
						throw new java.security.AccessControlException("没有创建目录["+reportsPath+"]的权限");
					}
                }
                final String _xmlRpaPath = reportsPath+"/"+xmlName;
                final List<Map<String,String>> dataPackageXmlList = Collections.synchronizedList(new ArrayList<Map<String,String>>());
				// Reports in [start, end) go to the first pool and [end, size) to a second pool,
				// which starts only after the first has fully finished.
				int start = 0;
				int end = reportIds.size();
				// BOP: end is set just after the first marker found, checked from TRD_F down to
				// TRD_A. For example, ids [TRD_A, TRD_B, X] find TRD_B at index 1, so end is 2: A
				// and B run first, then X.
				if ("BOP".equals(sysType)) {
					if (reportIds.indexOf("TRD_F") >= 0) {
						end = reportIds.indexOf("TRD_F") + 1;
					} else if (reportIds.indexOf("TRD_E") >= 0) {
						end = reportIds.indexOf("TRD_E") + 1;
					} else if (reportIds.indexOf("TRD_D") >= 0) {
						end = reportIds.indexOf("TRD_D") + 1;
					} else if (reportIds.indexOf("TRD_C") >= 0) {
						end = reportIds.indexOf("TRD_C") + 1;
					} else if (reportIds.indexOf("TRD_B") >= 0) {
						end = reportIds.indexOf("TRD_B") + 1;
					} else if (reportIds.indexOf("TRD_A") >= 0) {
						end = reportIds.indexOf("TRD_A") + 1;
					}
				}else if("JSH".equals(sysType)){
					// JSH checks TRE_D before TRE_E and, like BOP, keeps the marker report in the
					// first batch.
					if (reportIds.indexOf("TRE_D") >= 0) {
						end = reportIds.indexOf("TRE_D") + 1;
					} else if (reportIds.indexOf("TRE_E") >= 0) {
							end = reportIds.indexOf("TRE_E") + 1;
					}
				}else if("EXD".equals(sysType)){
					// EXD uses a strict > 0 and no +1, so the marker report itself opens the
					// second batch, and a marker at index 0 causes no split.
					if (reportIds.indexOf("TRT_EXDAR") >  0) {
						end = reportIds.indexOf("TRT_EXDAR") ;
					} else if (reportIds.indexOf("TRT_EXDAS") >  0) {
							end = reportIds.indexOf("TRT_EXDAS") ;
					}
				}
				invockThread(reportIds, sysType, org, reportsPath, date,
						successList, failList, zipFileList, reportFileList, megDateStr, createTime,
						packageNum, dataPackageXmlList, start, end);
				// The second pool runs only when a split point was found.
				if (end != reportIds.size()) {
					invockThread(reportIds, sysType, org, reportsPath, date,
							successList, failList, zipFileList, reportFileList,megDateStr, createTime,
							packageNum, dataPackageXmlList, end, reportIds.size());
				}
			
				// The TT.vm manifest template gets the report files collected by the tasks, plus
				// ssId and ttType.
				Map model = new HashMap();
				model.put("reportFileList", reportFileList);
				model.put("ssId", ssId);
				model.put("ttType", ttType);
				try{
				TextTemplateUtil.mergingByClassPath("vm/fal/report/TT.vm",model , _xmlRpaPath,"GBK");
				// The manifest joins the zip list only if merging succeeded; a failure is logged
				// and generation goes on without it.
				zipFileList.add(xmlName);
				}catch (Exception e) {
					logger.error("", e);
				}

				//insert into T3R_DATA_PACKAGE_XML
				JdbcSupportDAO.getJdbcTemplate().batchUpdate("insert into T3R_DATA_PACKAGE_XML(PACKAGENUM,ATTACHINFO) values(?,?)",new BatchPreparedStatementSetter(){
					
					// Row i of the batch comes from the i-th map the tasks added to
					// dataPackageXmlList.
					@Override
					public void setValues(PreparedStatement ps, int i)
							throws SQLException {
						Map<String,String> param = dataPackageXmlList.get(i);
						int j = 1;
						ps.setString(j++, param.get("PACKAGENUM"));
						ps.setString(j++, param.get("ATTACHINFO"));
					}
					
					@Override
					public int getBatchSize() {
						// The batch size equals the number of rows collected by the tasks for this
						// date.
						return dataPackageXmlList.size();
					}
				});
				StringBuffer successStrs = new StringBuffer();
				for(String s : successList){
					successStrs.append(s).append(",");
				}
				// insert into T3R_DATA_PACKAGE
				String str = successStrs.toString();
				// The package row, audit entry and zip are produced only when at least one report
				// succeeded for this date.
				if(!StringUtil.isEmpty(str)){
					String reportKeys = str.substring(0,str.lastIndexOf(","));
					StringBuffer sb = new StringBuffer();
					sb.append("insert into T3R_DATA_PACKAGE(PACKAGENUM,PACKAGETYPE,BRANCH_CODE,ORGANKEY,STATISTIC_DATE, ");
					sb.append("PROD_DATE,RECORDNUM,ATTACHINFOTT_NAME,ATTACHINFOTT,SEND_STAT,CREATORS,CREATEDATE,");
					sb.append("REPORTKEY,SENDTIME,RETURNFILETIME,SS_ID)");
					sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
					// RECORDNUM is the size of the zip list, which includes the XML manifest when
					// it was written. SEND_STAT starts at 0, and the send and return-file times
					// start empty.
					JdbcSupportDAO.getJdbcTemplate().update(sb.toString(), packageNum, FalCommon.DATA_PACKAGE_TYPE, org,
							t3rOrganSubmit.getOrgankey(), date, createTime, zipFileList.size(), xmlName,
							_xmlRpaPath, "0", creator, createTime, reportKeys, "", "", ssId);
					insertAuditLog(sysType,"T3R_DATA_PACKAGE","生成报文数据包",packageNum);
					
					String zipName = packageNum + ".zip";
					try {
						// A zip failure is only logged; the package row and audit entry are
						// already stored by then.
						this.zipFile(zipName,zipPath,reportsPath,zipFileList);
					} catch (Exception e) {
						logger.error("", e);
					}
				}
                allSuccess.addAll(successList);
                allFail.addAll(failList);  
            }
        }
        String resultMsg = "成功生成"+allSuccess.size()+"个数据文件，失败"+allFail.size()+"条数据";
        // The switch is read under a key such as BOP.BOP_ISAUTO_UPLOAD, built from sysType, while
        // the upload itself is started for ssId.
        String isSendToFileReceiveServer = JesConfig.getConfigValue(sysType+"."+sysType+"_ISAUTO_UPLOAD");
        if(allSuccess.size()>0 && "Y".equals(isSendToFileReceiveServer)){
            // 如果成功个数大于0，则自动发送到文件接收服务器
            reportTaskTemplate.reportTask(ssId);
        }
        return resultMsg;
    }
    
    /**
     * Runs one pool over reportIds[start, end) and blocks until every submitted task has ended, so
     * callers can run batches one after another and read the shared lists afterwards.
     */
    private void invockThread(List<String> reportIds, String sysType, String org,String reportsPath,
			String date,
			List<String> successList, List<String> failList, List<String> zipFileList, List<String> reportFileList,String megDate,
			String createTime, String packageNum, List<Map<String,String>> dataPackageXmlList, int start, int end) {
	  //循环开始调用线程写入rpa报文
        // 默认同时执行3个报表生成，CFA、JSH单线程执行
        int nThreads = 3;
        if("CFA".equals(sysType)||"JSH".equals(sysType)){
        	nThreads=1;
        }  
		ExecutorService cacheExecutorService = Executors.newFixedThreadPool(nThreads);
		// 线程任务启动
		for (int i = start; i < end; i++) {
			String reportId = reportIds.get(i);
			// A report is skipped when it is missing, not flagged as a main table, has no version
			// for the date, or has no template; all of these except the main-table case are
			// logged.
			Report report = uReportManager.getReport(sysType, reportId);
			if(null==report){
				logger.error("报表：【"+reportId+"】不存在！");
				continue;
			}
			if(!"Y".equals(report.getMainTableFlag())){
				continue;
			}
			Version version = report.getVersion(date);    
			if(null==version){
				logger.error("报表：【"+reportId+"】，数据日期：【"+date+"】 版本不存在！");
				continue;
			}
			String vmTemplate = version.getVmTemplate();
			if(null==vmTemplate || "".equals(vmTemplate)){
				logger.error("报表：【"+reportId+"】无模板，请确认");
				continue;
			}
			// Each task gets the shared lists and services; its ssId is the report sysType, not
			// the auto-submit ssId.
			ReportGenerateThread task = new ReportGenerateThread();
			task.setT3rTaskConfMapperDao(t3rTaskConfMapper);
			task.setDictionaryService(dictionaryService);
			task.setT3rDataPackageMapper(t3rDataPackageMapper);
			task.setuReportManager(uReportManager);
			task.setReportGenerateService(this);
			task.setDataPackageXmlList(dataPackageXmlList);
			task.setObjCode(org);
			task.setDataDate(date);
			task.setReportId(report.getRegReportId()); // 上报报表ID
			task.setC4(report.getC4());
			task.setSsId(sysType); // 业务类型，如：BOP
			task.setTargetFilePath(reportsPath);
			task.setMegDate(megDate);
			task.setVmTemplate(vmTemplate);
			task.setReportFileList(reportFileList);
			task.setZipFileList(zipFileList);
			task.setSuccList(successList);
			task.setFailList(failList);
			task.setPackageNum(packageNum);
			task.setCreatedate(createTime);
			task.setReportKey(report.getReportKey());
			task.setInstMapper(instMapper);
			task.setReportInstManageService(reportInstManageService);
			cacheExecutorService.execute(task);
		}
		// 线程任务关闭
		cacheExecutorService.shutdown();
		// Polls once per second. An interrupt is logged and waiting goes on, so this returns only
		// after termination.
		while (!cacheExecutorService.isTerminated()) {
			try {
				Thread.sleep(1000l);
			} catch (InterruptedException e) {
				logger.error("", e);
			}
		}
	}
    
    /**
     * Packs the listed files from reportsPath into zipPath/zipName; an empty list writes no zip at
     * all.
     */
    private void zipFile(String zipName, String zipPath,String reportsPath,List<String> zipFileList) throws Exception{
    	if(zipFileList.isEmpty()){
    		return;
    	}
		File _zipFile = new File(zipPath);
		if (!_zipFile.exists()) {
			_zipFile.mkdirs();
		}
        // The file stream is wrapped so an Adler32 checksum is kept over the written bytes.
        CheckedOutputStream cos = new CheckedOutputStream(new FileOutputStream(zipPath + "/"
				+zipName), new Adler32());// 压缩文件添加校验功能可选（能添加校验），存在性能消耗
        ZipOutputStream out = null;// zip输出流
        FileInputStream in = null;// 输入流
        try {
        	out = new ZipOutputStream(new BufferedOutputStream(cos));
			String name = null;
			byte [] buffer = new byte[1024];
			int count=-1;
			for(String fileName : zipFileList){
				name = fileName;
				out.putNextEntry(new ZipEntry(name));
				// Entry names are encoded as GB18030, and this is set again before each entry.
				out.setEncoding("GB18030");
				in = new FileInputStream(reportsPath +"/"+ fileName);
				// Copies each file in 1 KB chunks and closes it before the next entry.
				while((count=in.read(buffer))!=-1){
					out.write(buffer,0,count);
				}
				in.close();
			}
			out.flush();
		}catch (Exception e) {
				logger.error("", e);
		}finally{
			if(null != in){
				in.close();
			}
			if(null != out){
				out.close();
			}
			if(null != cos){
				cos.close();
			}
		}
    }
    
    /**
	 * 获取报文批次号
	 */
	public synchronized String getFileSeq(String tt_objcode,String dt,String seqFormat) {
		String file_seq = "01";
		boolean isExist = false;
		
		String sql = "select SEQ from T3R_FILE_SEQ where tt_objcode = ? and DT = ?";
		List<Map<String, Object>> nextSeq = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, tt_objcode, dt);
		if(nextSeq.size()>0){
			Map<String, Object> nextSeq_map = nextSeq.get(0);
			// A row whose SEQ is null or empty falls through to the insert branch below.
			if(null != nextSeq_map.get("SEQ") && !"".equals((String) nextSeq_map.get("SEQ"))){
				isExist = true;
				int _seq = Integer.valueOf((String) nextSeq_map.get("SEQ"))+1;
				file_seq = String.format(seqFormat, _seq);
				String updateSeq = "update T3R_FILE_SEQ set SEQ = ? where TT_OBJCODE = ? and DT = ?";
				JdbcSupportDAO.getJdbcTemplate().update(updateSeq, file_seq, tt_objcode, dt);
			}
		}
		if(!isExist){
			String insertSeq = "insert into T3R_FILE_SEQ(TT_OBJCODE,DT,SEQ) values(?,?,?)";
			JdbcSupportDAO.getJdbcTemplate().update(insertSeq, tt_objcode, dt, file_seq);
			// Formats the initial value with seqFormat; with %02d it stays 01.
			file_seq = String.format(seqFormat, Integer.parseInt(file_seq));
		}
		return file_seq;
	}
	
	/**
	 * 记录审计日志
	 * @param ss_id 操作的子系统
	 * @param operObject 操作的对象
	 * @param operType 操作类型
	 * @param operObjectKey 操作对象key
	 * @return 插入的记录数
	 */
	public int insertAuditLog(String ss_id,String operObject,String operType,String operObjectKey){
		AuditLog entity = new AuditLog();
		entity.setSsId(ss_id);
		entity.setOperType(operType);
		entity.setOperObject(operObject);
		entity.setOperObjectKey(operObjectKey);
		entity.setOperContent(null);
		entity.setOperUser(LoginManager.getUserId());
		entity.setOperDateTime(DateUtil.getNowTime());
		return auditLogMapper.insertSelective(entity);
	}
}
