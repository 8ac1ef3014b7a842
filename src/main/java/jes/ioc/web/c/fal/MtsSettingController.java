/*
 * Serves the page and AJAX endpoints that maintain the cross-system data exchange settings for
 * each subsystem. mtsSetting builds the subsystem list for the page from the "SAFE" subsystems and
 * merges it into a script template. getMtsSettingList and modiMtsSetting read settings through
 * MtsSettingService; modiMtsSetting looks up one record by objcode and ss_id and pads it to a
 * fixed key set for the form. saveMtsSetting writes a request-bound MtsSetting and turns the
 * service's row count or exception into a form-submit result.
 */
package jes.ioc.web.c.fal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.fal.ReportInstManageDAO;
import jes.ioc.entity.fal.MtsSetting;
import jes.ioc.s.fal.MtsSettingService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.tools.EasyMap;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**跨系统数据交换Controller
 * 
 *
 */
@Controller
public class MtsSettingController {
	private static final Logger logger = Logger.getLogger(MtsSettingController.class);
	@Autowired
	private MtsSettingService mtsSettingService;
	@Autowired
	private ReportInstManageDAO reportInstManageDAO;
	
	/**跨系统数据交换
	 * 
	 * @param map
	 * @return
	 */
	@RequestMapping(params = "f=FAL.0601", value = "mtsSetting.do")
	public String mtsSetting(ModelMap map){
//		COT 子系统拆分为境外银行卡提现和消费两项
		List<Map> jesSubSystemBySysId = (List) reportInstManageDAO.getJesSubSystemBySysId("SAFE");
		// The output keeps the order of the source list, and COT's slot is taken by CRD and then
		// CRX. For example, [A, COT, B] becomes [A, CRD, CRX, B].
		List<Map> result = new ArrayList<Map>();
		for (Map m : jesSubSystemBySysId) {
			if("COT".equals(m.get("SS_ID"))){
				Map<String,String> map1 = new HashMap<String, String>();
				map1.put("SS_ID","CRD");
				map1.put("SS_NAME","境外银行卡-提现");
				Map<String,String> map2 = new HashMap<String, String>();
				map2.put("SS_ID","CRX");
				map2.put("SS_NAME","境外银行卡-消费");
				result.add(map1);
				result.add(map2);
				// Skipping the add means the original COT entry never reaches the page; only its
				// two replacements do.
				continue;
			}
			result.add(m);
		}
		// The template sees the list as "subSys", and the rendered text is handed to the view as
		// the model attribute "content".
		map.put("content", TextTemplateUtil.mergingByClassPath("vm/fal/mtsSetting.js",
				new EasyMap().putValue("subSys", result)));
		return "nojsp";
		
	}
	/**获取跨系统数据交换信息
	 * @return
	 */
	@ResponseBody
	@RequestMapping(params = "f=FAL.0601.list",value="getMtsSettingList.ajax")
	public List<MtsSetting> getMtsSettingList(){
		return mtsSettingService.getMtsSetting();
	}
	/**返回需要跨系统数据交换的一条信息
	 * 
	 * @param objcode
	 * @param ss_id
	 * @return
	 */
	@ResponseBody
	@RequestMapping(params = "f=FAL.0601.save",value="modiMtsSetting.ajax")
	public HashMap<String, String> modiMtsSetting(@RequestParam("objcode") String objcode,@RequestParam("ss_id") String ss_id){
		HashMap<String,String> params=new HashMap<String, String>();
		params.put("objcode",objcode);
		params.put("ss_id",ss_id);
		// The lookup is keyed by the two request parameters, placed under the lowercase keys
		// "objcode" and "ss_id".
		HashMap<String, String> mtsSetting = mtsSettingService.getMtsSetting(params);
		// A null or empty result is replaced by a new map flagged error=empty, so the page can
		// tell that no record exists. The padding below still runs, so this map also carries every
		// listed key with the value "".
		if(mtsSetting==null||mtsSetting.isEmpty()){
			mtsSetting=new HashMap<String, String>();
			mtsSetting.put("error", "empty");
		}
		// Each listed key is forced to be present, with null turned into "", so the JSON always
		// has the same key set. Keys the service returns beyond this list pass through unchanged.
		mtsSetting.put("OBJCODE", mtsSetting.get("OBJCODE")==null?"":mtsSetting.get("OBJCODE"));
		mtsSetting.put("IPADDRESS",mtsSetting.get("IPADDRESS")==null?"":mtsSetting.get("IPADDRESS"));
		mtsSetting.put("PORT",mtsSetting.get("PORT")==null?"":mtsSetting.get("PORT"));
		mtsSetting.put("SENDPATH",mtsSetting.get("SENDPATH")==null?"":mtsSetting.get("SENDPATH"));
		mtsSetting.put("FEEDBACKPATH",mtsSetting.get("FEEDBACKPATH")==null?"":mtsSetting.get("FEEDBACKPATH"));
		mtsSetting.put("ERRORFILESPATH",mtsSetting.get("ERRORFILESPATH")==null?"":mtsSetting.get("ERRORFILESPATH"));
		mtsSetting.put("ERRORFILESPATH_ISUSE", mtsSetting.get("ERRORFILESPATH_ISUSE")==null?"":mtsSetting.get("ERRORFILESPATH_ISUSE"));
		mtsSetting.put("HISTORYSEND",mtsSetting.get("HISTORYSEND")==null?"":mtsSetting.get("HISTORYSEND"));
		mtsSetting.put("HISTORYSEND_ISUSE",mtsSetting.get("HISTORYSEND_ISUSE")==null?"":mtsSetting.get("HISTORYSEND_ISUSE"));
		mtsSetting.put("CONNTYPE", mtsSetting.get("CONNTYPE")==null?"":mtsSetting.get("CONNTYPE"));
		mtsSetting.put("CONNMODULE",mtsSetting.get("CONNMODULE")==null?"":mtsSetting.get("CONNMODULE"));
		mtsSetting.put("CONNUSERNAME", mtsSetting.get("CONNUSERNAME")==null?"":mtsSetting.get("CONNUSERNAME"));
		mtsSetting.put("CONNPASS",mtsSetting.get("CONNPASS")==null?"":mtsSetting.get("CONNPASS"));
		mtsSetting.put("AUTODO_S_DT",mtsSetting.get("AUTODO_S_DT")==null?"":mtsSetting.get("AUTODO_S_DT"));
		mtsSetting.put("AUTODO_E_DT",mtsSetting.get("AUTODO_E_DT")==null?"":mtsSetting.get("AUTODO_E_DT"));
		mtsSetting.put("AUTODOTIME",mtsSetting.get("AUTODOTIME")==null?"":mtsSetting.get("AUTODOTIME"));
		mtsSetting.put("AUTODOTIME_ISUSE",mtsSetting.get("AUTODOTIME_ISUSE")==null?"":mtsSetting.get("AUTODOTIME_ISUSE"));
		mtsSetting.put("FILE_PATH",mtsSetting.get("FILE_PATH")==null?"":mtsSetting.get("FILE_PATH"));
		mtsSetting.put("SS_ID", mtsSetting.get("SS_ID")==null?"":mtsSetting.get("SS_ID"));
		return mtsSetting;
	}
	/**保存一条跨平台数据数据交换信息
	 * 
	 * @param mtsSetting
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="saveMtsSetting.ajax",params="f=FAL.0601.save")
	public EasyResult4FormSubmit saveMtsSetting(MtsSetting mtsSetting){
		int flag=0;
		try{
			flag=mtsSettingService.saveMtsSetting(mtsSetting);
		}catch(SQLException se){
			logger.error("", se);
			return new EasyResult4FormSubmit(false, "bad sql");
		}catch(Exception e){
			logger.error("", e);
			return new EasyResult4FormSubmit(false, "error");
		}
		// Only a count of exactly 1 counts as success. Zero, or any other count, is reported as
		// "no change or error".
		return flag==1?new EasyResult4FormSubmit(true):new EasyResult4FormSubmit(false, "no change or error");
	}
}
