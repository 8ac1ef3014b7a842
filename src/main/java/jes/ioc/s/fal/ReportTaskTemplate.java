/*
 * Runs at most one background upload thread per subsystem id. On each pass the thread loads that
 * subsystem's MTS settings. For every setting with both automatic dates filled in, it tests the
 * connection and uploads each pending package through ReportProcessService, one package per call.
 * A pass is repeated five minutes later if a connect threw or a package was held back by an
 * existing Token.lock; a clean pass ends the thread. Any other exception pauses the thread ten
 * minutes before a new pass. reportTask and the threads share ssIds, and destroy clears it and
 * sets a flag the threads poll.
 */
package jes.ioc.s.fal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PreDestroy;

import jes.fal.common.MtsUtil;
import jes.ioc.dao.fal.MtsSettingDAO;
import jes.ioc.dao.fal.T3rDataPackageMapper;
import jes.ioc.dao.fal.T3rDataPackageXMLMapper;
import jes.ioc.entity.fal.MtsSetting;
import jes.ioc.entity.fal.T3rDataPackage;
import jes.ioc.entity.fal.T3rDataPackageXML;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportTaskTemplate {
    private static final Logger logger = Logger.getLogger(ReportTaskTemplate.class);
    @Autowired
    private MtsSettingDAO mtsSettingMapper;
    @Autowired
    private ReportProcessService reportProcessService;
    @Autowired
    private T3rDataPackageMapper t3rDataPackageMapper;
    @Autowired
    private T3rDataPackageXMLMapper t3rDataPackageXMLMapper;
    @Autowired
    private T3rDataPackageService t3rDataPackageService;

    /**
     * volatile so running threads see the flag set by destroy without taking a lock.
     */
    private volatile boolean destroyed = false;

    /**
     * Holds the ids that have a running thread. A thread removes its own id before returning so
     * that a later reportTask call can start a new one.
     */
    private Set<String> ssIds = Collections.synchronizedSet(new HashSet<String>());

    @PreDestroy
    protected void destroy() {
        // Threads are not interrupted. Each exits at its next check of destroyed, which can come
        // after a sleep of up to ten minutes.
        logger.warn("FeedBackTaskTemplateService-停止了Spring，但没有停止进程");
        ssIds.clear();
        destroyed = true;
    }

    /**
     * synchronized so that the contains-then-add check cannot start two threads for the same id. A
     * repeated call while a thread runs does nothing.
     */
    public synchronized void reportTask(final String ssId) {
        if (ssIds.contains(ssId))
            return;
        ssIds.add(ssId);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        while (true) {
                            List<MtsSetting> mtsSettingList = mtsSettingMapper.getMtsSettingListBySsId(ssId);
                            // The loop stops once a full pass finds nothing left to retry. A
                            // connect exception, or a setting with a package held back by a
                            // Token.lock already on the server, keeps it running.
                            boolean stop = true;
                            for (MtsSetting mtsSetting : mtsSettingList) {
                                // A setting missing either autodo date is skipped and does not
                                // keep the loop running.
                                if (!StringUtil.isEmpty(mtsSetting.getAutodo_s_dt())
                                    && !StringUtil.isEmpty(mtsSetting.getAutodo_e_dt())) {
                                    String this_ssId = mtsSetting.getSs_id();
                                    String objcode = mtsSetting.getObjcode();
                                    MtsUtil mts = new MtsUtil(mtsSetting);
                                    boolean isConnect;
                                    try {
                                        // A false result is only logged, and the setting's
                                        // packages are still queried and uploaded. Only an
                                        // exception skips the setting and forces another pass.
                                        isConnect = mts.connect();
                                        mts.disconnect();
                                        if (!isConnect) {
                                            String msg = objcode + " mts配置信息不正确，无法连接mts";
                                            logger.error(msg);
                                        }
                                    } catch (Exception e) {
                                        String msg = objcode + " 登录ftp/sftp失败";
                                        logger.error(msg, e);
                                        stop = false;
                                        continue;
                                    }

                                    List<T3rDataPackage> dataPackageByOrgan =
                                        t3rDataPackageMapper.getDataPackageByOrgan(this_ssId, objcode);
                                    if (null != dataPackageByOrgan && dataPackageByOrgan.size() > 0) {
                                        int heldBack = 0;
                                        // Each package goes through its own mtsReportFile call. An
                                        // exception from one package leaves the pass for the outer
                                        // catch, and the packages after it wait for the retry.
                                        for (int i = 0; i < dataPackageByOrgan.size(); i++) {
                                            List<T3rDataPackage> t3rDataPackageList = new ArrayList<T3rDataPackage>();
                                            t3rDataPackageList.add(dataPackageByOrgan.get(i));
                                            String packagenum = dataPackageByOrgan.get(i).getPackagenum();
                                            List<T3rDataPackageXML> t3rDataPackageXmls =
                                                t3rDataPackageService.getDataPackageXML(packagenum);
                                            int uploadResult = reportProcessService.mtsReportFile(t3rDataPackageList, t3rDataPackageXmls,
                                                mtsSetting, this_ssId);
                                            // mtsReportFile returns -1 when a Token.lock is already
                                            // on the server; such a package is retried on the next
                                            // pass, 5 minutes later.
                                            if (uploadResult == -1) {
                                                // Any -1 marks the setting as held back. The
                                                // remaining packages are still tried in this pass.
                                                heldBack = -1;
                                            }
                                        }
                                        if (heldBack == -1) {
                                            stop = false;
                                        }
                                    }
                                }
                            }
                            logger.info("执行----报文生成后触发的自动上报报文");

                            // destroyed is checked both before and after the five-minute sleep, so
                            // shutdown is seen without waiting another full pass.
                            if (stop || destroyed) {
                                logger.info("完成报文生成后触发的自动上报报文，退出自动上报！");
                                ssIds.remove(ssId);
                                return;
                            }
                            Thread.currentThread().sleep(1000 * 60 * 5);
                            if (destroyed) {
                                ssIds.remove(ssId);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // After the ten-minute wait, control returns to the outer loop, which
                        // re-enters the inner loop and reloads the settings.
                        logger.error("报文自动上报失败,10分钟后系统会进行重试.", e);
                        try {
                            Thread.currentThread().sleep(1000 * 60 * 10);
                            if (destroyed) {
                                ssIds.remove(ssId);
                                return;
                            }
                        } catch (InterruptedException e1) {
                            // An interrupt during the wait skips the destroyed check and starts a
                            // new pass at once.
                            continue;
                        }

                    }
                }
            }
        });
        t.start();
    }
}
