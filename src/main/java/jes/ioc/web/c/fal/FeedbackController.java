/*
 * Handles feedback (receipt) files for submitted data packages. Two .do handlers render JS
 * templates carrying the subsystem id. uploadFile saves an uploaded receipt under the directory
 * that feedbackProcessService returns for its bare file name. mtsReceiveFile runs receipt
 * processing for the logged-in user, merges the CRX and CRD runs when ssId is "COT", and turns the
 * numeric outcome into a message. The .ajax endpoints list packages and their errors, and
 * downloadFile streams the error attachment found by report key, version and statistic date.
 */
package jes.ioc.web.c.fal;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.fal.common.FileDownloadUtil;
import jes.ioc.entity.fal.T3rDataPackage;
import jes.ioc.entity.fal.T3rPackageColsError;
import jes.ioc.entity.fal.T3rPackageTableError;
import jes.ioc.s.fal.FeedbackProcessService;
import jes.ioc.s.fal.FeedbackService;
import jes.ioc.s.fal.ReportInstManageService;
import jes.pub.runtime.LoginManager;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class FeedbackController {
    /**
     * Failures are logged here and reported to the client as a status code or message text, not
     * rethrown.
     */
    private static final Logger logger = Logger.getLogger(FeedbackController.class);

    @Autowired
    private FeedbackService feedbackService;

    @Autowired
    private ReportInstManageService reportInstService;

    @Autowired
    private FeedbackProcessService feedbackProcessService;

    /**
     * 接收反馈文件界面
     *
     * @param model
     * @param ssId
     * @return
     */
    @RequestMapping(value = "feedback/feedbackManage.do", params = {"f=*.0302"})
    public String feedbackManage(ModelMap model, @RequestParam("ssId") String ssId) {
        Map dataView = new HashMap();
        dataView.put("ssId", ssId);
        model.put("content", TextTemplateUtil.mergingByClassPath("vm/fal/feedback.js", dataView));
        return "nojsp";
    }

    /**
     * 反馈信息管理界面
     *
     * @param model
     * @param ssId
     * @return
     */
    @RequestMapping(value = "feedback/feedbackInfoManage.do", params = {"f=*.0303"})
    public String feedbackInfoManage(ModelMap model, @RequestParam("ssId") String ssId) {
        Map dataView = new HashMap();
        dataView.put("ssId", ssId);
        model.put("content", TextTemplateUtil.mergingByClassPath("vm/fal/feedbackInfo.js", dataView));
        return "nojsp";
    }

    /**
     * 上传反馈文件
     *
     * @param file
     * @param request
     * @param response
     */
    @RequestMapping(value = "feedback/uploadFile.do", params = "f=FAL.0302")
    public Object uploadFile(@RequestParam("file") MultipartFile file, HttpServletRequest request, HttpServletResponse response) {
        String name = file.getName();//获取上传表单字段的名字
        // Only the last path segment of the client's file name is kept, so "C:\\in\\r1.zip"
        // becomes "r1.zip" before it picks a directory and names the saved file.
        String originalFilename = fileNameOnly(file.getOriginalFilename());//得到上传文件的文件名
        //存到回执处理读取的本地回执目录
        String receiptPath = originalFilename == null ? null : feedbackProcessService.getReceiptPath(originalFilename);
        if (receiptPath == null) {
            logger.error("没有与上传文件对应的待回执数据包：" + originalFilename);
            return "nojsp";
        }
        // Any earlier file of the same name is deleted first, and mkdirs creates the receipt
        // directory when it does not yet exist.
        File f = new File(receiptPath, originalFilename);
        if (f.exists()) {
            f.delete();
        }
        f.getParentFile().mkdirs();
        // If the transfer fails, the status is set to 500, but the method still returns "nojsp"
        // like the success path.
        try {
            //根据文件地址转移文件
            file.transferTo(f);
        } catch (IllegalStateException e) {
            logger.error("", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (IOException e) {
            logger.error("", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        return "nojsp";
    }

    /**
     * lastIndexOf returns -1 when a separator is absent, so max+1 is 0 and the whole name is kept.
     * "a/b\\c.zip" gives "c.zip". "a/" gives an empty string, which returns null, and "." and ".."
     * also return null. A null input returns null.
     */
    private static String fileNameOnly(String filename) {
        if (filename == null) {
            return null;
        }
        String base = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
        if (base.isEmpty() || ".".equals(base) || "..".equals(base)) {
            return null;
        }
        return base;
    }

    /**
     * 接收反馈文件
     *
     * @param ssId
     * @return
     */
    @RequestMapping(value = "feedback/mtsReceiveFile.ajax", params = "f=FAL.0302")
    @ResponseBody
    public String mtsReceiveFile(@RequestParam("ssId") String ssId) {
        int result = 0;
        // The user id of the current login is what gets passed to the service as instId.
        String instId = LoginManager.getLogin().getUserId();
        try {
            if ("COT".equals(ssId)) {
                int crx = feedbackProcessService.mtsReceiveFile(instId, "CRX", "1");
                // For COT, a CRD result of 0 or equal to CRX yields CRX. Otherwise a CRX of 0
                // yields CRD, and any remaining mix yields 2. For example, crx=1 and crd=0 gives
                // 1, crx=1 and crd=-1 gives 2, and crx=0 and crd=-1 gives -1.
                result = feedbackProcessService.mtsReceiveFile(instId, "CRD", "1");
                //两者合并：一方无需回执取另一方，结果不同则为部分没有回执
                result = (result == 0 || result == crx) ? crx : (crx == 0 ? result : 2);
            } else {
                result = feedbackProcessService.mtsReceiveFile(instId, ssId, "1");
            }
        } catch (Exception e) {
            // An exception from either COT call lands here, so a finished CRX run followed by a
            // failing CRD run still reports failure.
            logger.error("", e);
            return "接收回执失败！";
        }
        // Codes: 0 means no report needs a receipt, -1 means no receipt file, and 1 means success.
        // Any other value, such as 2 from the COT merge, means some packages had no receipt.
        if (result == 0) {
            return "没有需要回执的报表！";
        } else if (result == -1) {
            return "没有对应的回执文件！";
        } else if (result == 1) {
            return "接收成功！";
        } else {
            return "部分数据包没有回执！";
        }
    }

    /**
     * 获取数据包信息列表
     *
     * @param start    开始条数
     * @param limit    最大条数
     * @param criteria 查询条件
     * @return
     */
    @RequestMapping(value = "feedback/getListFeedback.ajax", params = "f=FAL.0303")
    @ResponseBody
    public Object getListFeedback(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> criteria) {
        List result = new LinkedList();
        // Maps organ key to the name shown in the organName column.
        Map t3rOrgan = reportInstService.getT3rOrganSubmit();
        // The page and the total count come from separate queries with the same criteria. Here
        // start and limit go to the service directly rather than as RowBounds.
        List list = feedbackService.getListFeedbackInfo(start, limit, criteria);
        int count = feedbackService.getListFeedbackInfoCount(criteria);
        for (Object object : list) {
            T3rDataPackage t3rdataPackage = (T3rDataPackage) object;
            Map map = new HashMap();
            // String.replace swaps every ".XML" for ".zip" in both the path and the name. The
            // match is case-sensitive, so ".xml" is left as it is.
            map.put("attachinfott", t3rdataPackage.getAttachinfott().replace(".XML", ".zip"));
            map.put("attachinfottName", t3rdataPackage.getAttachinfottName().replace(".XML", ".zip"));
            map.put("packagenum", t3rdataPackage.getPackagenum());
            map.put("prod_date", t3rdataPackage.getProdDate());
            map.put("organName", t3rOrgan.get(t3rdataPackage.getOrgankey()));
            map.put("statistic_date", t3rdataPackage.getStatisticDate());
            map.put("sendDate",t3rdataPackage.getSendtime());
            //判断对应的反馈信息是否存在
            String receiptStat = t3rdataPackage.getReceiptStat();
            String isExist = "";
            // A null status or "0" shows plain text; any other status renders a link that calls
            // showFeedback with the package number built into the HTML.
            if (null != receiptStat && !receiptStat.equals("0")) {
                isExist = "<a onclick=\"showFeedback('" + t3rdataPackage.getPackagenum() + "')\" >有反馈</a>";
            } else {
                isExist = "无反馈";
            }
            map.put("feedback", isExist);
            result.add(map);
        }
        // This endpoint answers with "total" and "packages", while getListPackageError uses
        // "count" and "list".
        Map resultMap = new HashMap();
        resultMap.put("total", count);
        resultMap.put("packages", result);
        return resultMap;
    }


    /**
     * 获取数据包错误信息列表
     *
     * @param start    开始条数
     * @param limit    最大条数
     * @param criteria 查询条件
     * @return
     */
    @RequestMapping(value = "feedback/getListPackageError.ajax", params = "f=FAL.0302")
    @ResponseBody
    public HashMap<String, Object> getListPackageError(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> criteria) {
        HashMap result = new HashMap();
        int count = feedbackService.getCountPackageError(criteria);
        List list = feedbackService.getListPackageError(start, limit, criteria);
        result.put("count", count);
        result.put("list", list);
        return result;

    }

    /**
     * 获取数据包记录错误信息列表
     *
     * @param reportkey     数据包名称
     * @param version       版本号
     * @param statisticDate 上报日期
     * @return
     */
    @RequestMapping(value = "feedback/getListFalreCords.ajax", params = "f=FAL.0302")
    @ResponseBody
    public List<T3rPackageColsError> getListFalreCords(@RequestParam("reportkey") String reportkey, @RequestParam("version") String version, @RequestParam("statisticDate") String statisticDate) {
        // Returns the column errors for one package version on one statistic date, as the service
        // supplies them.
        return feedbackService.getListPackageColsError(reportkey, version, statisticDate);
    }

    /**
     * 获取数据包格式错误信息列表
     *
     * @param reportkey     数据包名称
     * @param version       版本号
     * @param statisticDate 上报日期
     * @return
     */
    @RequestMapping(value = "feedback/getListFormatErrs.ajax", params = "f=FAL.0302")
    @ResponseBody
    public List<T3rPackageColsError> getListFormatErrs(@RequestParam("reportkey") String reportkey, @RequestParam("version") String version, @RequestParam("statisticDate") String statisticDate) {
        // Makes the same service call with the same arguments as getListFalreCords, so both
        // endpoints return the same rows for the same parameters.
        return feedbackService.getListPackageColsError(reportkey, version, statisticDate);
    }

    /**
     * 下载反馈文件
     *
     * @param request
     * @param response
     */
    @RequestMapping(value = "feedback/downloadFeedback.ajax", params = "f=FAL.0302")
    @ResponseBody
    public void downloadFile(HttpServletRequest request, HttpServletResponse response) {
        // The map keys match the request parameter names, and a missing parameter goes in as null.
        HashMap map = new HashMap();
        map.put("reportkey", request.getParameter("reportkey"));
        map.put("version", request.getParameter("version"));
        map.put("statisticDate", request.getParameter("statisticDate"));
        T3rPackageTableError t3rpackageTableError = feedbackService.getPackageErrorFile(map);
        // When no error record matches, nothing is written and the response stays empty.
        if (null != t3rpackageTableError) {
            String attachinfo = t3rpackageTableError.getAttachinfo();
            String attachinfott = t3rpackageTableError.getAttachinfott();
            // GB18030 is set on both the response content type and the request encoding before the
            // download starts.
            String charset = "GB18030";
            response.setContentType("text/html;charset=" + charset);
            try {
                request.setCharacterEncoding(charset);
                // The attachment's attachinfo and attachinfott values are handed to
                // FileDownloadUtil, which writes the file to the response.
                new FileDownloadUtil().downloadFile(request, response, attachinfo, attachinfott);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is only logged; any other failure is logged and also sets
                // status 500.
                logger.error("", e);
            } catch (Exception e) {
                logger.error("", e);
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

}
