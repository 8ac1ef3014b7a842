/*
 * Runs as a Quartz job that downloads CTOB feedback files over ftp/sftp and mails the CSV files as
 * attachments. execute first opens a JDBC connection from the DataSource that Spring stored in a
 * static field, then calls mtsReceiveCtobFile, and always closes the connection afterwards.
 * mtsReceiveCtobFile reads the paths and the day count from jes_ss_config and builds one
 * remote/local directory pair per day. downloadCtob then locks each remote directory with a
 * Token.lock file, downloads the files and removes the lock. The surviving .csv paths go to
 * sendMailWithAttach, whose mailInit reads the mail settings through the conn field, so it only
 * works while execute holds that connection open.
 */
package jes.ioc.s.fal;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.sql.DataSource;

import jes.fal.common.MtsUtil;
import jes.ioc.entity.fal.MtsSetting;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DBUtils;
import jes.utils.DateUtil;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.ParameterizedBeanPropertyRowMapper;
import org.springframework.stereotype.Service;

@Service
public class FeedbackMailService implements Job, ApplicationContextAware{
    /**
     * These fields are static, so the DataSource that Spring sets on its bean is also seen by any
     * other instance of this class that runs execute.
     */
    private static ApplicationContext applicationContext;
    private static DataSource dataSource;
    /**
     * Set by execute for one run and closed in its finally block; mailInit is the only reader.
     */
    private Connection conn = null;
    /**
     * 定义邮件配置MAP
     * */
    private Map<String,String> mailConfigMap = new HashMap<String,String>();
    
    /**
     * 获取日志模块
     * */
    private static final Logger log = Logger.getLogger(FeedbackMailService.class);
    /**
     * Used as the HTML mail body when sendMailWithAttach receives a null list.
     */
    private String msg = "CTOB\u6587\u4ef6\u63a5\u6536\u5931\u8d25\uff01";

	/**
	 * CTOB文件接收
	 * */
	public int mtsReceiveCtobFile(){
	    // Never reassigned, so the method returns 0 on every path; the outcome is only visible in
	    // the log and the mail sent.
	    int result = 0;
		Map<String,Object> configMap = generateCtobConfig();
		String receiveDay = (String) configMap.get("receiveDay");
		String receivePath = (String) configMap.get("receivePath");
		String localPath   = (String) configMap.get("localPath");
		//每天的反馈目录按日期(yyMMdd)加"1"命名，逐日生成远程和本地目录
		List<String> receiveFileDatePathList= new ArrayList<String>();
		List<String> localFileDatePathList = new ArrayList<String>();
		// Day i uses offset i from DateUtil.getOffsetDay, so a day count of 3 yields offsets 0, 1
		// and 2, in that order.
		for(int i=0;i<Integer.parseInt(receiveDay);i++){
		    String offsetDay = DateUtil.getOffsetDay(i).replace("-", "");
		    // Drops the first two characters of the dash-free date and appends "1"; a value shaped
		    // YYYYMMDD becomes YYMMDD1, which names both the remote and the local day directory.
		    String fileDate= offsetDay.substring(2, 8) + "1";
		    String receiveFileDatePath = receivePath + "/" + fileDate ;
		    String localFileDatePath = localPath + "/CTOB/" +fileDate;
		    receiveFileDatePathList.add(receiveFileDatePath);
		    localFileDatePathList.add(localFileDatePath);
		}
		
		// The result is null when a connection fails or another process holds a Token.lock, and
		// empty when no day directory exists.
		List<String> localFileList = downloadCtob(configMap,receiveFileDatePathList,localFileDatePathList);
		if(localFileList != null && localFileList.size()>0){
		    Iterator<String> iterator= localFileList.iterator();
		    // Removing through the iterator avoids a ConcurrentModificationException. If every
		    // file is dropped, the list is empty but not null, so the mail uses the configured
		    // content instead of msg.
		    while(iterator.hasNext()){
		        String path = iterator.next();
		        if(!path.endsWith(".csv")){
		            iterator.remove();
		        }
		    }
		    sendMailWithAttach(localFileList);
		}else{
		    // A null also arrives here after a failed connection or a lock conflict in
		    // downloadCtob; createAttachMail then uses msg as the body and attaches no files.
		    sendMailWithAttach(null);//如果没文件则发送不存在文件的邮件
		    return result;
		}
		return result;
		
	}
	
	/**
	 * @return 配置Map，未查到配置时返回null
	 * 
	 * 
	 * 生成CTOB配置
	 * */
	private Map<String, Object> generateCtobConfig() {
		Map<String, Object> configMap = new HashMap<String, Object>();
		String sql = "SELECT T.OBJCODE FROM t3r_organ_submit T WHERE T.ORGANKEY = 'CN0019999'";
		// JdbcTemplate.queryForObject throws unless exactly one row matches, so the organ
		// CN0019999 must have a single submit record.
		String objectCode = JdbcSupportDAO.getJdbcTemplate().queryForObject(sql, String.class);
		// The connection settings are those stored for this organ's object code under subsystem
		// "CRD".
		MtsSetting mtsSetting = getMtsSettingByOrg(objectCode,"CRD");
		// An item missing from jes_ss_config leaves its value as an empty string in the map.
		String receivePath="";
		String localPath="";
		String receiveDay="";
		sql = "SELECT T.ITEM_ID,T.ITEM_VALUE FROM jes_ss_config T WHERE T.ITEM_ID IN ('COT_CTOB_ReceivePath','COT_CTOB_LocalPath','COT_CTOB_ReceiveDay')";
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		// With no rows the method returns null even though mtsSetting was already loaded.
		if(list != null && list.size()>0){
			for(int i=0;i<list.size();i++){
				Map<String, Object> map = list.get(i);
				String key = (String) map.get("ITEM_ID");//获取当前key
				String value = (String) map.get("ITEM_VALUE");//获取当前value
				if("COT_CTOB_ReceivePath".equals(key)){//CTOB反馈路径
					receivePath = value;
				}else if("COT_CTOB_LocalPath".equals(key)){//CTOB本地路径
					localPath = value;
				}else if("COT_CTOB_ReceiveDay".equals(key)){
					receiveDay = value;
				}
			}
			// mtsReceiveCtobFile and downloadCtob read these four keys, so renaming one means
			// changing those readers too.
			configMap.put("mtsSetting", mtsSetting);
			configMap.put("receivePath", receivePath);
			configMap.put("receiveDay",receiveDay);
			configMap.put("localPath", localPath);
			return configMap;
		}
		return null;
	}
	/**
	 * 生成MTS设置实体
	 * @param objectCode
	 * @param ssid
	 * @return mtsSetting
	 * */
	private MtsSetting getMtsSettingByOrg(String objectCode, String ssid)  {
		String sql = "select * from t3r_fal_mts where objcode = ? and ss_id = ?";
		RowMapper<MtsSetting> rm = ParameterizedBeanPropertyRowMapper.newInstance(MtsSetting.class);
		// BeanPropertyRowMapper maps the columns of t3r_fal_mts to MtsSetting properties by name;
		// zero or several rows raise an exception.
		return JdbcSupportDAO.getJdbcTemplate().queryForObject(sql,rm,objectCode,ssid);
	}

	/**
	 * 
	 * @param configMap CTOB配置
	 * @param receiveFileDatePathList 要下发CTOB文件的远程目录集合
	 * @param localFileDatePathList 与远程目录对应的本地目录集合
	 * downloadCtob
	 * @return 下载到本地的文件路径集合，连接失败或存在令牌文件时返回null
	 */
	
	private List<String> downloadCtob(Map<String, Object> configMap,List<String> receiveFileDatePathList,List<String> localFileDatePathList) {
        // Set only after this day's lock upload succeeds, so the finally block deletes just a lock
        // that this run created.
        boolean isTokenpath= false ;//标识是否已上传令牌文件
        // Overwritten for each day; localCsvPathList below collects the files of every day.
        List<String> localPathList = new ArrayList<String>();
        String receivePath = (String)  configMap.get("receivePath");
        String localPath = (String) configMap.get("localPath");
        List<String> listFile;
        
        List<String> localCsvPathList = new ArrayList<String>();
        MtsSetting mtsSetting = (MtsSetting) configMap.get("mtsSetting");
        // One MtsUtil serves all days. Each remote step below runs between its own connect and
        // disconnect calls.
        MtsUtil mtsUtil = new MtsUtil(mtsSetting);
        for (int i = 0;i<receiveFileDatePathList.size();i++) {
            String receiveFileDatePath = receiveFileDatePathList.get(i);
            String localFileDatePath = localFileDatePathList.get(i);
            try {
                try {
                    mtsUtil.connect();
                } catch (Exception e) {
                    log.error("ftp/sftp\u8fde\u63a5\u5931\u8d25", e);
                    // Returning here also drops any files that earlier days already downloaded.
                    // The finally block still runs, but because isTokenpath is false it only
                    // disconnects.
                    return null;
                }
                //判断外部系统中是否已生成反馈目录
                boolean flag = mtsUtil.hasFile(receiveFileDatePath);
                // A missing day directory is skipped. continue still passes through finally, which
                // closes the connection.
                if(!flag){
                    isTokenpath = false;
                    log.info("CTOB\u4e0b\u53d1\u6587\u4ef6\u4e0d\u5b58\u5728\uff01");
                    continue;
                }
                mtsUtil.disconnect();
                mtsUtil.connect();
                //判断远程目录下是否存在Token.lock文件
                boolean isHaveTokenlock = mtsUtil.isHaveTokenlock( receiveFileDatePath);
                // The finally block runs with isTokenpath still false, so it never deletes a lock
                // that belongs to someone else.
                if(isHaveTokenlock){//如果存在Token.lock令牌文件则不操作，直接返回
                    log.error("CTOB\u5b58\u5728\u4ee4\u724cToken.lock");
                    return null;
                }
                // The lock is first written locally under the localPath root and then uploaded
                // into the remote day directory.
                File file = new File(localPath+"/"+MtsUtil.tokenFileName);
    
                mtsUtil.createTokenFile(file);
                mtsUtil.disconnect();
                mtsUtil.connect();
                //上传Token.lock令牌文件到远程目录下
                mtsUtil.uploadTokenlock( receiveFileDatePath, localPath+"/"+MtsUtil.tokenFileName);
                mtsUtil.disconnect();
                // If the upload throws, this line is not reached. The outer catch handles the
                // error and no deletion is attempted.
                isTokenpath = true;
                mtsUtil.connect();
                try {
                    //判断下传目录是否存在
                    File localFileDatePathFile =new File(localFileDatePath);
                    // mkdirs also creates any missing parents, for example localPath/CTOB on the
                    // first day.
                    if(!localFileDatePathFile.exists()){
                        localFileDatePathFile.mkdirs();
                    }
                  //下载CTOB文件到本地相互对应目录下   
                    localPathList = mtsUtil.downloadAllFile( receiveFileDatePath, localFileDatePath);
                    
                    localCsvPathList.addAll(localPathList);
                } catch (Exception e) {
                    log.info("\u76ee\u5f55:" + receiveFileDatePath +"\uff0c\u4e0d\u5b58\u5728\u6587\u4ef6\uff01",e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{//下载完成后要删除令牌文件
                try {
                    if(isTokenpath){
                        isTokenpath = false;
                        mtsUtil.disconnect();
                        mtsUtil.connect();
                        listFile = new ArrayList<String>();
                        // The same remote path that uploadTokenlock wrote to.
                        listFile.add(receiveFileDatePath+"/"+MtsUtil.tokenFileName);
                        mtsUtil.deleteFile(listFile);
                    }
                    // isTokenpath is reset once its lock is deleted, so a later day that skips or
                    // fails before its own upload leaves that day's Token.lock alone.
                    mtsUtil.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Holds every downloaded path from all days, not only CSV files; the caller does the .csv
        // filtering.
        return localCsvPathList;
    }

	public void sendMailWithAttach(List<String> pathList){
	    //创建Session 
	    try{
	        // Reloads the settings into mailConfigMap on every call, using the connection that
	        // execute opened.
	        mailInit();
	        String isAuth = mailConfigMap.get("COT_SESSION_mail.smtp.auth");
	        // Set the host smtp address
	        Properties props = new Properties();
	        props.setProperty("mail.host", mailConfigMap.get("COT_SESSION_mail.host"));
	        props.setProperty("mail.transport.protocol", mailConfigMap.get("COT_SESSION_mail.transport.protocol"));//设置邮件发送协议
	        Session session = null;
	        // Only the exact value "Y" turns on SMTP authentication; any other value, including a
	        // missing item, sends without it.
	        if("Y".equals(isAuth)){//判断是否需要认证
	            props.setProperty("mail.smtp.auth", "true");
	            // create some properties and get the default Session 
	            session = Session.getInstance(props,new Authenticator() {
	                protected PasswordAuthentication getPasswordAuthentication() {
	                    // COT_SESSION_Account may hold several ';'-separated accounts. Only the
	                    // first logs in, with the password that mailInit read from
	                    // ITEM_TYPE_ARGUMENTS.
	                    return new PasswordAuthentication(mailConfigMap.get("COT_SESSION_Account").split(";")[0], mailConfigMap.get("COT_SESSION_PassWords"));
	                }
	            });
	        }else{
	            props.setProperty("mail.smtp.auth", "false");
	            session = Session.getInstance(props);
	        }
	        // 调试输出会包含认证信息，不开启
	        session.setDebug(false);
	        //创建邮件
	        MimeMessage message =  createAttachMail(session,isAuth,pathList);
	        // send the message
	        Transport ts = session.getTransport();
	        // With authentication the first ';'-separated account logs in, as in the Authenticator
	        // above.
	        if("Y".equals(mailConfigMap.get("COT_SESSION_mail.smtp.auth"))){
	            ts.connect(mailConfigMap.get("COT_SESSION_mail.host"),
	                    mailConfigMap.get("COT_SESSION_Account").split(";")[0],
	                    mailConfigMap.get("COT_SESSION_PassWords"));
	        }else{
	            ts.connect();
	        }
	        // The recipients are the TO addresses that createAttachMail added.
	        ts.sendMessage(message, message.getAllRecipients());
	        ts.close();
	        log.info("CTOB\u90ae\u4ef6\u53d1\u9001\u6210\u529f!");
	    }catch(Exception e){
	        // Every mail failure ends here, so neither mtsReceiveCtobFile nor execute learns of
	        // it.
	        e.printStackTrace();
	    }
	}
	
	/**
	 * MimeMultipart类表示存放格式化邮件内容的容器，可以一个整体添加到邮件集合中。
     MimeBodyPart（附件）类可完成将不同来源的数据灌输到Mail Session中。
     通过MimeMultipart将所有附件和邮件正文的MimeBodyPart对象聚集在一起。
     当这个步骤完成后，再将这一MIME消息存到MimeMessage。
     这是mime标准定义了一套发送邮件的格式；所以邮件主要包含的内容和附件一般都经此转为MIME格式后存放在MimeMultipart。
	 * */
	private MimeMessage createAttachMail(Session session,String isAuth,List<String> pathList) throws Exception {
        MimeMessage message = new MimeMessage(session);
        
        // Only the first ';'-separated sender is used in both branches.
        String[] froms =  mailConfigMap.get("COT_MESSAGE_Ctob_From").split(";");
        if("Y".equals(isAuth)){//判断是否需要认证
            message.setFrom(new InternetAddress(froms[0]));
        }else{
            // Without authentication, the value of COT_SESSION_mail.area is appended directly to
            // the sender, so "a" and "b" give the address "ab".
            message.setFrom(new InternetAddress(froms[0]+ mailConfigMap.get("COT_SESSION_mail.area")));
        }
        
        String[] receiptors =  mailConfigMap.get("COT_MESSAGE_Ctob_To").split(";");
        // A single entry replaces the TO list; several entries are added one at a time. Either way
        // every listed address becomes a TO recipient.
        if(receiptors.length!=1){
            for(int i=0;i<receiptors.length;i++){
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(receiptors[i] ));
            }
        }else{
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(receiptors[0] ));
        }
        message.setSubject(mailConfigMap.get("COT_MESSAGE_Ctob_Subject"));
        
        // The resulting tree is a "mixed" multipart holding the attachments, then a part that
        // wraps a "related" multipart with the HTML body.
        MimeMultipart multipart = new MimeMultipart("mixed");  
        message.setContent( multipart );
        MimeBodyPart content   = new MimeBodyPart();
        // The attachments are added before the body part, so the body part always comes last in
        // the mixed multipart.
        addAttach( multipart,pathList);
        multipart.addBodyPart(content);
        
        MimeMultipart bodyMultipart = new MimeMultipart("related");
        content.setContent(bodyMultipart);
        MimeBodyPart htmlBody = new MimeBodyPart();
        bodyMultipart.addBodyPart(htmlBody);//添加文本内容
        // Only null selects msg; an empty list gets the configured COT_MESSAGE_Ctob_Content.
        if(pathList == null){
            htmlBody.setContent(msg, "text/html;charset=UTF-8");
        }else{
            htmlBody.setContent(mailConfigMap.get("COT_MESSAGE_Ctob_Content"), "text/html;charset=UTF-8");
        }
        
        return message;
    }
	   /** 
     * 添加多个附件到MIME MultiPart（混合内容类型MIME消息，如邮件正文和附件存在的情况） 
     * @param pathList 从远程下载到本地的路径集合 
     */  
    private void addAttach( MimeMultipart multipart,List<String> pathList) {  
        try {  
            if(pathList!= null && pathList.size()>0){
                for(int i=0;i<pathList.size();i++){
                    // Cleared when the file cannot be opened, which skips that attachment while
                    // the loop goes on.
                    boolean flag = true;
                    MimeBodyPart attachment = new MimeBodyPart();  

                    String path = pathList.get(i);
                    // On Windows inserts a backslash after the drive ("D:/x.csv" becomes "D:/\x.csv");
                    // elsewhere the path stays as it is.
                    String disk  = path.substring(0,3)+(File.separatorChar == '\\' ? "\\" : "");
                    path = disk+  path.substring(3);
                    javax.activation.DataSource source = new FileDataSource(path);
                    try{
                        InputStream stream  =  source.getInputStream();
                        // Reads one byte only to prove the file opens, then closes the stream.
                        stream.read();
                        stream.close();
                    }catch(Exception e){
                        flag = false;
                        log.error("\u53cd\u9988\u8def\u5f84\u4e0b\u6ca1\u6709\u5305!");
                    }
                    if(flag){
                        DataHandler dh = new DataHandler(source);  
                        attachment.setDataHandler(dh);  
                        // The attachment name is the last 20 characters of the rebuilt path.
                        attachment.setFileName(path.substring(path.length()-20,path.length()));//取路径最后20个字符作为附件名
                        
                        multipart.addBodyPart(attachment);
                    }
                }
            }
        }  
        catch (Exception ex) {  
            // An exception here stops the remaining attachments, but the message is still built
            // and sent with what was already added.
            ex.printStackTrace();  
        }  
    }  
    /**
     * 邮件发送初始化
     * */
    private void mailInit(){
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            // Only the COT_MESSAGE and COT_SESSION items of SS_ID COT are loaded.
            String sql = "SELECT ITEM_ID,ITEM_VALUE,ITEM_TYPE_ARGUMENTS FROM jes_ss_config T WHERE T.SS_ID = 'COT' AND (T.ITEM_ID LIKE 'COT_MESSAGE%' OR T.ITEM_ID LIKE 'COT_SESSION%')";
            // Depends on conn, which is open only inside execute.
            pst= conn.prepareStatement(sql);
            rs = pst.executeQuery();
            while(rs.next()){
                // The password is stored in the ITEM_TYPE_ARGUMENTS column, not ITEM_VALUE like
                // every other item.
                if("COT_SESSION_PassWords".equals(rs.getString("item_id"))){
                    // The map is an instance field and is never cleared. A reload overwrites items
                    // with the same ID, while items removed from the table keep their old values.
                    mailConfigMap.put(rs.getString("item_id"), rs.getString("item_type_arguments"));
                }else{
                    mailConfigMap.put(rs.getString("item_id"), rs.getString("item_value"));
                }
            }
            DBUtils.closePstRs(pst, rs);
            log.info("COT\u90ae\u4ef6\u53d1\u9001\u914d\u7f6e\u52a0\u8f7d\u5b8c\u6210!");
        } catch (Exception e) {
            // After a failure the map keeps any values it already had, and sendMailWithAttach
            // still tries to send with them.
            log.error("COT\u90ae\u4ef6\u53d1\u9001\u914d\u7f6e\u52a0\u8f7d\u5931\u8d25",e);
            e.printStackTrace();
        }finally{
            DBUtils.closePstRs(pst, rs);
        }
        
    }
    
    public void setApplicationContext(ApplicationContext context)
    throws BeansException {
        applicationContext = context;
        // Looks up the bean named "dataSource" once, when Spring injects the context.
        dataSource = (DataSource) applicationContext.getBean("dataSource");
    }
    
    public void execute(JobExecutionContext context)
    throws JobExecutionException {
        try {
            // A new connection is opened for each run.
            conn = dataSource.getConnection();
            mtsReceiveCtobFile();
        } catch (Exception e) {
            // Errors are logged and not rethrown, so Quartz sees every run as completed.
            log.error("CTOB\u63a5\u6536\u4efb\u52a1\u6267\u884c\u5931\u8d25\uff01",e);
        } finally {
            DBUtils.closeConnection(conn);
        }
    }
}
