/*
 * Drives the generation of data packages for manually filled reports. msgGenerateManage renders
 * the page with the subsystem's submitting organizations, and getPrefalReport returns the
 * statistics rows for an organization and date. The two generate endpoints build single-item
 * organization lists, date lists and report-id lists, then call reportGenerateService with the
 * logged-in user's id. For "COT", generateAllPackage runs a CRD pass over two fixed report ids and
 * a CRX pass over the rest. It parses the counts out of each result message and sums them into one
 * new message.
 */
package jes.ioc.web.c.fal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.fal.MessageService;
import jes.ioc.s.fal.ReportGenerateService;
import jes.ioc.s.fal.ReportInstManageService;
import jes.ioc.s.fal.T3rTaskImpService;
import jes.ioc.s.uform.UReportManager;
import jes.pub.runtime.LoginManager;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 报文管理
 */
@Controller
public class MessageController {
    private static final Logger logger = Logger.getLogger(MessageController.class);

    @Autowired
    private MessageService messageService;

    @Autowired
    private ReportInstManageService reportInstManageService;

    @Autowired
    private T3rTaskImpService t3rTaskImpService;

    @Autowired
    private ReportGenerateService reportGenerateService;

    @Autowired
    private UReportManager uReportManager;

    /**
     * 手工填报上报功能管理
     *
     * @param model
     * @param ssId
     * @return
     */
    @RequestMapping(value = "msg/falMsgGeneration.do", params = {"f=*.0301"})
    public String msgGenerateManage(ModelMap model, @RequestParam("ssId") String ssId) {
        // The organization list is filtered by ssId and passed to the template as "orgList".
        List orgList = reportInstManageService.getT3rOrganSubmitBySsId(ssId);
        Map modelData = new HashMap();
        modelData.put("ssId", ssId);
        modelData.put("orgList", orgList);
        model.put("content", TextTemplateUtil.mergingByClassPath("vm/fal/msgGenerate.js", modelData));
        return "nojsp";
    }

    /**
     * 获取预统计报表
     *
     * @param ssId
     * @param subOrg
     * @param dataDate
     * @return
     */
    @RequestMapping(value = "msg/getPrefalReport.ajax", params = {"f=*.0301"})
    @ResponseBody
    public List<Map<String, Object>> getPrefalReport(@RequestParam("ssId") String ssId
            , @RequestParam("subOrg") String subOrg
            , @RequestParam("dataDate") String dataDate) {
        return messageService.getReportOfStatistics(ssId, subOrg, dataDate);
    }

    /**
     * 生成选定的根据T3R_TASKIMP表上报手工填报数据包
     *
     * @param objCode  单位内码
     * @param dataDate 上报日期
     * @return
     */
    @RequestMapping(value = "msg/generatePackage.ajax", params = {"f=*.0301"})
    @ResponseBody
    public String generatePackage(@RequestParam("objCode") String objCode
            , @RequestParam(value = "dataDate", required = false) String dataDate
            , @RequestParam("ssId") String ssId) {
        // A null or empty ssId returns the failure text without calling any service.
        if (null != ssId && !"".equals(ssId)) {
            List objCodes = new ArrayList();
            objCodes.add(objCode);
            List dataDates = new ArrayList();
            // A given date is passed through DateUtil.getLastDay with pattern "yyyy-MM-dd".
            // Without one, the dates come from t3rTaskImpService for this objCode and ssId.
            if (null != dataDate && !"".equals(dataDate)) {
                dataDates.add(DateUtil.getLastDay(dataDate, "yyyy-MM-dd"));
            } else {
                dataDates = t3rTaskImpService.getListBuocmonthByObjcode(objCode, ssId);
            }
            // The report ids to package are every business report the UReportManager lists for the
            // subsystem.
            List bussReportIds = uReportManager.getBussReportIds(ssId);
            String instId = LoginManager.getLogin().getUserId();
            return reportGenerateService.generatePackage(objCodes, dataDates, bussReportIds, ssId, instId);
        } else {
            return "未选中系统，生成失败";
        }
    }

    /**
     * 生成全部根据T3R_TASKIMP表上报手工填报数据包
     *
     * @param objCode  单位内码
     * @param dataDate 上报日期
     * @return
     */
    @RequestMapping(value = "msg/generateAllPackage.ajax", params = {"f=*.0301"})
    @ResponseBody
    public String generateAllPackage(@RequestParam("objCode") String objCode
            , @RequestParam(value = "dataDate", required = false) String dataDate
            , @RequestParam("ssId") String ssId) {
        if (null != ssId && !"".equals(ssId)) {
            List objCodes = new ArrayList();
            objCodes.add(objCode);
            List dataDates = new ArrayList();
            // FAL always takes its dates from the service and ignores dataDate. Other subsystems
            // use dataDate as given, with no getLastDay step unlike generatePackage, or today's
            // date when it is blank.
            if (null != ssId && "FAL".equals(ssId)) {
                dataDates = t3rTaskImpService.getListBuocmonthByObjcode(objCode, ssId);
            } else {
                if (StringUtil.isNotBlank(dataDate)) {
                    dataDates.add(dataDate);
                } else {
                    dataDates.add(DateUtil.getToday());
                }
            }
            List bussReportIds = uReportManager.getBussReportIds(ssId);
            String instId = LoginManager.getLogin().getUserId();
            String newProcess = "";

            // COT 拆分为 CRD 和 CRX 分别生成，再合计结果
            if ("COT".equals(ssId)) {
                List crdReportIds = new ArrayList();
                crdReportIds.add("COT_CREDIT_WITHDRAW");
                crdReportIds.add("COT_DEBIT_WITHDRAW");
                int crdcount = 0;// CRD的处理数量
                int crdeCount = 0;// CRD的处理错误数量
                int crxcount = 0;// CRX的处理数量
                int crxeCount = 0;// CRX的处理错误数量
                // removeAll takes the two CRD report ids out of bussReportIds, so the CRX pass
                // gets only the remaining ids. This changes the list returned by uReportManager.
                bussReportIds.removeAll(crdReportIds);
                newProcess = reportGenerateService.generatePackage(objCodes, dataDates, crdReportIds, ssId, instId, "CRD");
                // The missing-configuration message is compared exactly; when CRD has no
                // configuration, the whole request stops there.
                if (newProcess.equals("请设置本机构，本子系统的MTS配置")) {
                    return "请设置本机构，本子系统的MTS配置";
                } else {
                    // The file count is the text after the first "成" found from index 2, up to
                    // "个"; the error count runs from "败" to "条". For "成功生成3个数据文件，失败1条数据", "成" is
                    // at 3 and "个" at 5, giving 3, and the error count gives 1.
                    crdcount = Integer.parseInt(newProcess.substring(newProcess.indexOf("成", 2) + 1, newProcess.indexOf("个")));
                    crdeCount = Integer.parseInt(newProcess.substring(newProcess.indexOf("败") + 1, newProcess.indexOf("条")));
                }
                String crdProcess = newProcess;
                newProcess = reportGenerateService.generatePackage(objCodes, dataDates, bussReportIds, ssId, instId, "CRX");
                // When CRX has no configuration, the CRD message is returned alone and no totals
                // are computed.
                if (newProcess.equals("请设置本机构，本子系统的MTS配置")) {
                    return crdProcess;
                }
                crxcount = Integer.parseInt(newProcess.substring(newProcess.indexOf("成", 2) + 1, newProcess.indexOf("个")));
                crxeCount = Integer.parseInt(newProcess.substring(newProcess.indexOf("败") + 1, newProcess.indexOf("条")));
                // For example, CRD with 3 files and 1 error plus CRX with 5 files and 0 errors
                // gives "成功生成8个数据文件，失败1条数据".
                return "成功生成" + (crdcount + crxcount) + "个数据文件，失败" + (crdeCount + crxeCount) + "条数据";
            } else {
                // Every subsystem other than COT gets the service's message back unchanged.
                newProcess = reportGenerateService.generatePackage(objCodes, dataDates, bussReportIds, ssId, instId);
                return newProcess;
            }
        } else {
            return "未选中系统，生成失败";
        }
    }
}
