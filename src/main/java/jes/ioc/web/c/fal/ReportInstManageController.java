/*
 * Manages organ-submit records keyed by objcode. It provides the list page, filtered listing, add,
 * update, single and batch delete, a dictionary lookup and a one-level tree of all records. Add
 * and update stamp today's date and the logged-in user id before delegating to
 * ReportInstManageService. Their outcome is judged by the affected-row count the service returns.
 */
package jes.ioc.web.c.fal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jes.ioc.entity.fal.T3ROrganSubmit;
import jes.ioc.s.fal.ReportInstManageService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.DictionaryMapper;
import jes.tools.EasyMap;
import jes.tools.Entry;
import jes.utils.DateUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ReportInstManageController {
	@Autowired
	private ReportInstManageService reportInstManageService;
	@Autowired
	private DictionaryMapper dictionaryMapper;

	@RequestMapping(params="f=FAL.0607",value="ReportInstManage.do")
	public String ReportInstManage(ModelMap model,@RequestParam("ssId") String ssId,@RequestParam("pageId") String pageId){
		EasyMap map = new EasyMap();
		model.put("content", TextTemplateUtil.mergingByClassPath("vm/fal/ReportInstManageList.js",
				map));
		return "nojsp";
	}
	/**
	 * The whole request map is passed as the filter, and the rows come back under the key "list".
	 */
	@RequestMapping(params="f=FAL.0607.list",value="getT3R_ORGAN_SUBMITList.ajax")
	@ResponseBody
	public HashMap<String, Object> getT3R_ORGAN_SUBMITList(@RequestParam HashMap<String,String> formMap){
		List<T3ROrganSubmit> lists=new ArrayList<T3ROrganSubmit>();
		lists=(List) reportInstManageService.getT3r_organ_submitList(formMap);
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("list", lists);
		return hm;
	}
	@ResponseBody
	@RequestMapping(params="f=FAL.0607.save",value="addT3ROrganSubmit.ajax")
	public EasyResult4FormSubmit addT3ROrganSubmit(T3ROrganSubmit t3R_ORGAN_SUBMIT){

		int mun=0;
		
		// A new record gets today as creation date and the current user id as creator. Modifier
		// and modify date are set to empty strings.
		String date=DateUtil.getToday();
		String userName=LoginManager.getLogin().getUser().getUserId();
		t3R_ORGAN_SUBMIT.setCreatedate(date);
		t3R_ORGAN_SUBMIT.setCreator(userName);
		t3R_ORGAN_SUBMIT.setModifier("");
		t3R_ORGAN_SUBMIT.setModifydate("");
		mun=reportInstManageService.addT3r_organ_submit(t3R_ORGAN_SUBMIT);
		// A count below 1 means nothing was inserted; that failure is returned with an empty
		// message.
		if(mun<1){
			return new EasyResult4FormSubmit(false, "");
		}
		return new EasyResult4FormSubmit(true, "保存成功！");
	}
	
	@ResponseBody
	@RequestMapping(params="f=FAL.0607.save",value="getDictionaryByType.ajax")
	public List<Entry<String, String>> getDictionaryByType(@RequestParam("type")String type){
		List<Entry<String, String>> dictionaryList=new ArrayList<Entry<String,String>>();
		dictionaryList=dictionaryMapper.selectByType(type);
		return  dictionaryList;
	}
	
	@RequestMapping(params="f=FAL.0607.delete", value="delT3ROrganSubmit.ajax")
	@ResponseBody
	public String delT3ROrganSubmit(@RequestParam("objcode") String objcode){
		int num = reportInstManageService.deleteT3r_organ_submit(objcode);
		// Only a negative count yields "fail", so a delete that removes zero rows still answers
		// "success".
		if(num<0){
			return "fail";
		}else{
			return "success";
		}
			
	}
	@ResponseBody
	@RequestMapping(params="f=FAL.0607.save",value="updateT3ROrganSubmit.ajax")
	public EasyResult4FormSubmit updateT3ROrganSubmit(T3ROrganSubmit t3R_ORGAN_SUBMIT){
		int mun=0;
		String date=DateUtil.getToday();
		// Only the modifier and modify date are stamped here; creator and creation date keep
		// whatever values were bound from the request.
		String userName=LoginManager.getLogin().getUser().getUserId();
		t3R_ORGAN_SUBMIT.setModifier(userName);
		t3R_ORGAN_SUBMIT.setModifydate(date);
		
		mun=reportInstManageService.updateT3r_organ_submit(t3R_ORGAN_SUBMIT);
		// Failure when no row was updated; on success the no-argument result is returned.
		if(mun<1){
			return new EasyResult4FormSubmit(false, "更新数据库失败。。。");
		}
		return new EasyResult4FormSubmit();
	}
	
	@ResponseBody
	@RequestMapping(params="f=FAL.0607.delete",value="deleteT3ROrganSubmit.ajax")
	public EasyResult4FormSubmit deleteT3ROrganSubmit(@RequestParam("objcodes") String[] objcodes){
		int mun=0;
		// Deletes all given objcodes in one service call and reports failure if fewer than one row
		// was removed.
		mun=reportInstManageService.deleteT3r_organ_submit(objcodes);
		if(mun<1){
			return new EasyResult4FormSubmit(false, "删除失败！");
			
		}
		return new EasyResult4FormSubmit(true, "删除成功！");
	}
	

	
	@ResponseBody
	@RequestMapping(params="f=FAL.0607.tree",value="getT3rOrganSubmitTree.ajax")
	public TreeModel getT3rOrganSubmitTree(){
		TreeModel model = new TreeModel();
		List<T3ROrganSubmit>  list = new ArrayList<T3ROrganSubmit>();
		list = reportInstManageService.getT3rOrganSubmitList();
		// The root with id "0" is added first with no parent. Each record is then attached under
		// "0", using its objcode as the id and its objcode_name as the label.
		model.addNode(new TreeNodeModel("0","上报机构",true,null,null),null);
		for(int i=0; i<list.size();++i){
			T3ROrganSubmit tmp = list.get(i);
			model.addNode(new TreeNodeModel(tmp.getObjcode(),tmp.getObjcode_name(), 
					true,null,null),"0");
			
		}
		return model;
	}
	
	
}
