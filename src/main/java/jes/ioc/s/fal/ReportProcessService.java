/*
 * Uploads data packages and their XML report files to a remote server through MtsUtil while
 * holding a Token.lock on the send path, then marks the packages and report tables as sent and
 * triggers receipt parsing. mtsReportFile wraps mtsReportFileImpl. The impl builds the list of
 * local file paths and returns -1 without uploading if a lock already exists. Otherwise it uploads
 * its own lock and the files, removes the lock in finally, and then calls modifyReportStatus. A
 * result of 1 means the upload and the status update both finished.
 */
package jes.ioc.s.fal;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jes.fal.common.MtsUtil;
import jes.ioc.entity.fal.MtsSetting;
import jes.ioc.entity.fal.T3rDataPackage;
import jes.ioc.entity.fal.T3rDataPackageXML;
import jes.ioc.entity.uform.Report;
import jes.ioc.s.uform.UReportManager;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ReportProcessService {
    private static final Logger logger = Logger.getLogger(ReportProcessService.class);
    @Autowired
    private FeedBackTaskTemplateService feedBackTaskTemplateService;
    @Autowired
    private UReportManager uReportManager;

    /**
     * 上报数据包
     *
     * @param t3rDataPackageList 待上报数据包BEAN
     * @param t3rDataPackageXmls 待上报数据包对应的xml
     * @param setting            相关配置信息BEAN
     * @return -1，存在令牌token.lock 1，上报完成
     */
    @Transactional
    public int mtsReportFile(List<T3rDataPackage> t3rDataPackageList, List<T3rDataPackageXML> t3rDataPackageXmls,
                             MtsSetting setting, String ssId) throws Exception {
        // Receipt parsing runs only on 1. A -1 goes straight back to the caller with no status
        // change, so the caller can retry later.
        int result = mtsReportFileImpl(t3rDataPackageList, t3rDataPackageXmls, setting, ssId);
        if (result == 1) {
            logger.info("报文上报完成，触发报文回执自动解析……");
            feedBackTaskTemplateService.receiveFeedback(ssId);
        }
        return result;
    }

    /**
     * 上传，调用MtsUtil
     *
     * @param t3rDataPackageList 待上报数据包BEAN
     * @param t3rDataPackageXmls 待上报数据包对应的xml
     * @param setting            相关配置信息BEAN
     * @return -1，存在令牌token.lock 1，上报完成
     */
    private int mtsReportFileImpl(List<T3rDataPackage> t3rDataPackageList, List<T3rDataPackageXML> t3rDataPackageXmls,
                                  MtsSetting setting, String ssId) throws Exception {

        // Set to true only after this call has uploaded its own lock. The finally block therefore
        // removes the lock only when this call created it, never a lock that was already on the
        // server.
        boolean tokenDelete = false;
        List<String> filepathList = new LinkedList<String>();
        // The list must not be empty, or get(0) throws. The first package's name is used for the
        // upload folder. The part of its attachinfott path before the last occurrence of that name
        // becomes the base for the XML paths: "/out/A1.XML" with name "A1.XML" gives "/out/".
        String attachzipName = t3rDataPackageList.get(0).getAttachinfottName();
        StringBuffer packagenums = new StringBuffer();
        StringBuffer reportKeys = new StringBuffer();
        String wbPackageName = "";
        // Each package appends its packagenum and reportkey, each followed by a comma. It then
        // adds every XML path and finally its own archive path. With two packages the XML paths
        // are added twice.
        for (int i = 0; i < t3rDataPackageList.size(); i++) {
            packagenums.append(t3rDataPackageList.get(i).getPackagenum()).append(",");
            String attachinfott = t3rDataPackageList.get(i).getAttachinfott();
            if (i == 0) {
                wbPackageName = attachinfott.substring(0, attachinfott.lastIndexOf(attachzipName));
            }
            reportKeys.append(t3rDataPackageList.get(i).getReportkey()).append(",");

            //报文
            for (T3rDataPackageXML t3rDataPackageXml : t3rDataPackageXmls) {
                String attachinfo = t3rDataPackageXml.getAttachinfo();
                filepathList.add(wbPackageName + "/" + attachinfo);
            }
            //数据包
            filepathList.add(attachinfott);
        }
        String sendPath = setting.getSendpath();
        MtsUtil mtsUtil = new MtsUtil(setting);
        try {
            mtsUtil.connect();
            //若已经存在token.lock，不上传
            if (mtsUtil.isHaveTokenlock(sendPath)) {
                logger.warn(ssId + "子系统存在令牌Token.lock");
                return -1;
            }

            // The lock is first written as a local file under file_path. It is uploaded to
            // sendPath after a fresh connect.
            File tokenlock = new File(setting.getFile_path() + "/" + MtsUtil.tokenFileName);
            mtsUtil.createTokenFile(tokenlock);
            logger.info(ssId + "子系准备创建令牌Token.lock");
            mtsUtil.disconnect();
            // 创建Token.lock
            mtsUtil.connect();
            mtsUtil.uploadTokenlock(sendPath, setting.getFile_path() + "/" + MtsUtil.tokenFileName);
            logger.info(ssId + "子系创建令牌Token.lock成功");
            tokenDelete = true;
            // The target folder is attachzipName without its ".XML" suffix, so "A1.XML" uploads
            // into sendPath/A1. replaceAll treats ".XML" as a regex.
            mtsUtil.uploadFile(filepathList, sendPath + "/" + attachzipName.replaceAll(".XML", ""));

            // The trailing commas are stripped only after a successful upload, turning "P1," into
            // "P1" for the SQL below.
            packagenums.deleteCharAt(packagenums.length() - 1);
            reportKeys.deleteCharAt(reportKeys.length() - 1);
        } catch (Exception e) {
            // The exception is rethrown after finally removes the lock. The status update after
            // the try block is then skipped.
            logger.error("上传数据包" + packagenums + "失败", e);
            throw e;
        } finally {
            if (tokenDelete) {
                logger.info(ssId + "子系准备删除令牌Token.lock！");
                List<String> deleteFileList = new ArrayList<String>();
                deleteFileList.add(sendPath + "/" + MtsUtil.tokenFileName);
                // 删除Token.lock
                try {
                    mtsUtil.deleteFile(deleteFileList);
                    logger.info(ssId + "子系删除令牌Token.lock成功！");
                } catch (Exception e) {
                    // A failed lock delete is only logged. It neither replaces an exception from
                    // the try block nor stops the status update after a successful upload.
                    logger.info(ssId + "子系删除令牌Token.lock失败！", e);
                }
            }
            mtsUtil.disconnect();
        }
        //修改报文的状态
        modifyReportStatus(ssId, packagenums, reportKeys);
        return 1;

    }

    /*
     * 更改数据包和报文表的状态
     * 状态：上报成功状态
     * 在mtsReportFile的事务中执行，报文表更新失败时数据包状态一并回滚
     */
    private void modifyReportStatus(String ssId, StringBuffer packagenums, StringBuffer reportKeys) throws Exception {
        try {
            // For subsystem "COT", the SS_ID stored on the package comes from the packagenum
            // prefix: "CRD0001" updates rows with SS_ID "CRD". Other prefixes keep "COT".
            if ("COT".equals(ssId)) {
                if (packagenums.toString().startsWith("CRD")) {
                    ssId = "CRD";
                } else if (packagenums.toString().startsWith("CRX")) {
                    ssId = "CRX";
                }
            }
            //上报时间
            String nowTime = DateUtil.getNowTime();
            // Sets SEND_STAT to '3', stamps SENDTIME and resets RECEIPT_STAT to '0'. The
            // comma-joined packagenums string is bound as the single value of in (?), so with one
            // package it is that package's number.
            String sql = new StringBuilder(" update T3R_DATA_PACKAGE set SEND_STAT='3',")
                .append(" SENDTIME = ?,")
                .append(" RECEIPT_STAT = '0' ")
                .append("where packageNum in (?")
                .append(") and SS_ID = ?").toString();
            JdbcSupportDAO.getJdbcTemplate().update(sql, nowTime, packagenums.toString(), ssId);
            String[] reportKeyArray = reportKeys.toString().split(",");
            // A key with no report definition adds no statement to the batch.
            List<String> reportSqls = new ArrayList<String>();
            // Report definitions are looked up under "COT" again, so CRD and CRX packages map back
            // to the COT report set.
            if ("CRD".equals(ssId) || "CRX".equals(ssId)) {
                ssId = "COT";
            }
            for (int i = 0; i < reportKeyArray.length; i++) {
                //上报完成，更新报文表中的GB_SEND_STAT
                Report report = uReportManager.getReport(ssId, reportKeyArray[i]);
                if (null != report) {
                    String fileTableName = report.getTableName();
                    // Each report key that resolves adds one update of that report's table,
                    // matching G_PACKAGE_NUM against the joined packagenums string. A key repeated
                    // in reportKeys adds the statement twice.
                    reportSqls.add("update " + fileTableName + " set GB_SEND_STAT = '22' where G_PACKAGE_NUM = '" + packagenums + "'");
                }
            }
            // The batch is skipped when no key resolved to a report, leaving only the package
            // update.
            if (!reportSqls.isEmpty()) {
                JdbcSupportDAO.getJdbcTemplate().batchUpdate(reportSqls.toArray(new String[0]));
            }
        } catch (Exception e) {
            logger.error("上传数据包" + packagenums + "后，状态修改出现异常", e);
            // Rethrown so the failure reaches mtsReportFile and its transaction.
            throw e;
        }
    }
}
