/*
 * Serves the data-package detail page, its package list, zip downloads of packages and
 * re-reporting of packages over MTS. The download and re-report paths both map subsystem "COT" to
 * "CRD" or "CRX" by package-number prefix, then look up the branch's MtsSetting for that
 * subsystem. The download reads the zip from the setting's file_path, and re-reporting uses the
 * setting to connect and send. Failures on the page paths are returned as a small inline script
 * calling the parent window's jesAlert, with the embedded text passed through escapeJs.
 */
package jes.ioc.web.c.fal;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.fal.common.FileDownloadUtil;
import jes.fal.common.MtsUtil;
import jes.ioc.entity.fal.MtsSetting;
import jes.ioc.entity.fal.T3rDataPackage;
import jes.ioc.s.fal.ExecuteWHJService;
import jes.ioc.s.fal.MtsSettingService;
import jes.ioc.s.fal.ReportProcessService;
import jes.ioc.s.fal.T3rDataPackageService;
import jes.jackson.map.ObjectMapper;
import jes.subsystem.s.DictionaryService;
import jes.tools.EasyMap;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DataPackageController {

	private static final Logger logger = Logger.getLogger(DataPackageController.class);
	@Autowired
	private T3rDataPackageService t3rDataPackageService;
	@Autowired
	private ReportProcessService reportProcessService;
	@Autowired
	private MtsSettingService mtsSettingService;
	@Autowired
	private DictionaryService dictionaryService;
	@Autowired
	private ExecuteWHJService executeWHJService;

	/**
	 * 报文处理明细JS模板
	 * 
	 * @param map
	 * @param ssId
	 * @return
	 */
	@RequestMapping(value = { "package/dataPackageManage.do" }, params = { "f=*.0304" })
	public String packageLoadManage(ModelMap map, @RequestParam("ssId") String ssId) {
		// 获取数据字典
		List sendStat = dictionaryService.getDictListFromCache("FAL_PACK_SEND_STATUS");
		// 往模板中写入数据字典
		EasyMap params = new EasyMap();
		params.putValue("ssId", ssId);
		params.putValue("sendStat", sendStat);
		// ssId and the cached FAL_PACK_SEND_STATUS dictionary are merged into the JS template, and
		// the script text is put under "content" for the "nojsp" view.
		String jsTemplate = TextTemplateUtil.mergingByClassPath(
				"vm/fal/dataPackageManage.js", params);
		map.put("content", jsTemplate);
		return "nojsp";
	}

	/**
	 * 报文处理明细Store查询数据
	 * 
	 * @param ssId
	 *            子系统类型
	 * @return 数据
	 */
	@RequestMapping(value = { "package/getListPackage.ajax" }, params = { "f=FAL.0304" })
	public @ResponseBody Map<String, Object> getListPackage(@RequestParam("ssId") String ssId,
			@RequestParam(value = "dataDate", required = false) String dataDate, @RequestParam(value = "sendState", required = false) String sendState) {
		// dataDate and sendState are optional and arrive as null when absent, so the service must
		// accept null filters.
		return t3rDataPackageService.getDataPackage(ssId, dataDate, sendState);
	}

	/**
	 * 下载压缩包文件
	 * 
	 * @param map
	 * @param request
	 * @param response
	 * @param packagenum
	 *            报文号
	 * @return
	 */
	@RequestMapping(value = { "package/downloadPackage.do" }, params = { "f=FAL.0304" })
	public String downloadFile(ModelMap map, HttpServletRequest request, HttpServletResponse response, @RequestParam("packagenum") String packagenum,
			@RequestParam("branchCode") String branchCode, @RequestParam("ssId") String ssId) {
		// Example: ssId "COT" with packagenum "CRD001" looks up settings under "CRD"; a COT
		// package with neither prefix keeps "COT".
		if ("COT".equals(ssId)) {
			if (packagenum.startsWith("CRD"))
				ssId = "CRD";
			else if (packagenum.startsWith("CRX"))
				ssId = "CRX";
		}
		// The per-branch, per-subsystem setting supplies file_path, the directory the zip is read
		// from.
		MtsSetting mtsSetting = mtsSettingService.getMtsSettingByOrg(branchCode, ssId);
		// 如果下载路径不存在，直接返回结果
		if ((null == mtsSetting) || (null == mtsSetting.getFile_path()) || ("".equals(mtsSetting.getFile_path()))) {
			logger.error(packagenum + "文件路径不存在！");
			// packagenum is escaped because it is placed inside a single-quoted JS string within a
			// script tag.
			map.put("content", "<script>Ext.require('Ext.ux.window.Notification');" + "Ext.onReady(function() {" + "window.parent.jesAlert('" + escapeJs(packagenum)
					+ "文件路径不存在！" + "');});" + "</script>");
			return "nojsp";
		}
		// 下载压缩包
		T3rDataPackage dataPackage = t3rDataPackageService.findDataPackage(packagenum);
		// With no package record nothing is written and the method falls through to return null.
		if (null != dataPackage) {
			// Example: attachment "A.XML" gives "A.zip", the name used both on disk and for the
			// download.
			String fileName = dataPackage.getAttachinfottName().replaceAll(".XML", ".zip");
			String realPath = (mtsSetting.getFile_path() + File.separator + fileName);
			File file = new File(realPath);
			if (file.exists()) {
				// 设置response的Header
				try {
					FileDownloadUtil fdu = new FileDownloadUtil();
					// Exceptions are only logged, so a failure midway leaves whatever was already
					// streamed to the client.
					fdu.downloadFile(request, response, fileName, realPath);
				} catch (UnsupportedEncodingException e) {
					logger.warn("downloadFile(HttpServletRequest, HttpServletResponse, String, String, String)", e);
				} catch (Exception e) {

					logger.warn("downloadFile(HttpServletRequest, HttpServletResponse, String, String, String)", e);
				}
			} else {
				logger.error(fileName + "文件不存在！");
				map.put("content", "<script>\n" + "Ext.require('Ext.ux.window.Notification');\n" + "Ext.onReady(function() {" + "window.parent.jesAlert('"
						+ escapeJs(fileName) + "文件不存在！" + "');});" + "</script>");
				return "nojsp";
			}
		}
		// No view name is returned because the file was written straight to the response.
		return null;
	}

	/**
	 * 转义嵌入JS单引号字符串中的文本
	 */
	private static String escapeJs(String text) {
		// Null passes through as null.
		if (text == null) {
			return null;
		}
		// The backslash is doubled first so the backslashes added for quotes are not doubled
		// again; "<" becomes \x3c so a "</script>" in the text cannot close the tag; CR and LF are
		// escaped because a JS string literal cannot span lines. Example: O'Neil becomes O\'Neil.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c").replace("\r", "\\r").replace("\n", "\\n");
	}

	/**
	 * 重新上报
	 * 
	 * @param ssId
	 * @param datas
	 * @return
	 */
	@RequestMapping(value = { "package/reportProcess.ajax" }, params = { "f=FAL.0304" })
	public @ResponseBody String reportProcess(@RequestParam("ssId") String ssId, @RequestParam("datas") String datas) {
		// Collects error messages; if it is still empty after the loop, the reply is the success
		// text.
		StringBuffer st = new StringBuffer();
		try {
			// datas is a URL-encoded, GBK JSON array of packages, each supplying packagenum and
			// branchCode.
			String result = URLDecoder.decode(datas, "GBK");
			// 反序列化
			ObjectMapper mapper = new ObjectMapper();
			T3rDataPackage[] ta = mapper.readValue(result, T3rDataPackage[].class);
			for (T3rDataPackage t : ta) {
				// Stays null when ssId is "COT" and the package number starts with neither "CRD"
				// nor "CRX".
				String fssId = null;
				// 获取报文号
				String packagenum = t.getPackagenum();
				if ("COT".equals(ssId)) {
					if (packagenum.startsWith("CRD"))
						fssId = "CRD";
					else if (packagenum.startsWith("CRX"))
						fssId = "CRX";
				} else {
					fssId = ssId;
				}
				// 获取机构号
				String branchCode = t.getBranchCode();
				try {
					MtsSetting mtsSetting = mtsSettingService.getMtsSettingByOrg(branchCode, fssId);
					// A branch with no setting adds a message and skips only this package; the
					// rest are still processed.
					if (null == mtsSetting) {
						String erro = branchCode + "无mts配置信息";
						st.append(erro).append("\n");
						logger.error(erro);
						continue;
					}
					MtsUtil mu = new MtsUtil(mtsSetting);
					try {
						// Connects once as a probe and disconnects at once; a failed probe returns
						// immediately with the messages so far, and later packages are not
						// attempted.
						boolean con = mu.connect();
						mu.disconnect();
						if (!con) {
							String erro = branchCode + " mts配置信息不正确，无法连接mts";
							st.append(erro);
							logger.error(erro);
							return st.toString();
						}
					} catch (Exception e) {
						String erro = branchCode + " 登录ftp/sftp失败";
						logger.error(erro, e);
						st.append(erro);
						return st.toString();
					}
					T3rDataPackage datapackage = t3rDataPackageService.findDataPackage(packagenum);
					List packageXml = t3rDataPackageService.getDataPackageXML(packagenum);
					List<T3rDataPackage> dataPackage = new ArrayList<T3rDataPackage>();
					dataPackage.add(datapackage);
					// The package is wrapped in a one-element list and sent with its XML rows; -1
					// is the result the next line treats as a Token.lock being present.
					int back = reportProcessService.mtsReportFile(dataPackage, packageXml, mtsSetting, fssId);
					if (back == -1) {
						String erro = fssId + "系统存在令牌Token.lock";
						st.append(erro).append("\n");
						logger.error(erro);
					} else {
						logger.info("成功上报报文" + packagenum);
					}
				} catch (Exception e) {
					String erro = packagenum + "上报失败";
					st.append(erro).append("\n");
					logger.error(erro, e);
				}
			}
		} catch (Exception e) {
			// Reached on decode or JSON parse failure, before any package is handled.
			String erro = "上报失败";
			st.append(erro);
			logger.error(erro, e);
			return st.toString();
		}
		if (st.toString().length() <= 0) {
			st.append("上报成功");
		}
		return st.toString();
	}

}
