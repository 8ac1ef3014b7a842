/*
 * Backs the organisation re-reporting flow screen. It renders the page script, lists flows, builds
 * checkbox and summary trees of institutions and flow relations, and adds or removes the
 * upper-organisation link of an organisation within a flow. Most handlers delegate to
 * UpReportProManaService and translate its integer results into strings such as success, failure,
 * failure2 and failure3. addSummaryRela instead calls the DAO directly to replace the whole
 * relation set of a flow: it deletes the set and re-inserts every node in one transaction, which
 * is marked rollback-only on any failure.
 */
package jes.ioc.web.c.fal;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.fal.ReportInstManageDAO;
import jes.ioc.dao.fal.UpReportProManaDAO;
import jes.ioc.entity.fal.JesInst;
import jes.ioc.entity.fal.T3ROrganFlowRel;
import jes.ioc.entity.fal.T3ROrganSubmit;
import jes.ioc.s.fal.ReportInstManageService;
import jes.ioc.s.fal.UpReportProManaService;
import jes.pub.model.CheckedTreeNodeModel;
import jes.pub.model.SummaryTreeNodeMode;
import jes.pub.model.TreeModel;
import jes.tools.EasyMap;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 汇总管理
 * 
 * 
 */
@Controller
public class UPReportProManaController {
	
	private static final Logger logger = Logger.getLogger(UPReportProManaController.class);
	
	@Autowired
	private UpReportProManaService upReportProManaService;
	
	@Autowired
	private ReportInstManageService reportInstManageService;
	
	/**
	 * The DAOs are called directly: this one by the page handler, and upReportProManaDAO by
	 * addSummaryRela.
	 */
	@Autowired
	private ReportInstManageDAO reportInstManageDAO;
	
	@Autowired
	private UpReportProManaDAO upReportProManaDAO;

	
	/**
	 * 机构重新上报流程管理
	 * 
	 * @param map
	 * @param ssId
	 * @param pageId
	 * 
	 * @return
	 */
	@RequestMapping(params = "f=FAL.0608", value = "upReportProMana.do")
	public String UPReportProMana(ModelMap map, @RequestParam("ssId") String ssId, @RequestParam("pageId") String pageId) {

		// The page script receives the subsystem record looked up with the fixed id "SAFE" and the
		// list of submitting organisations.
		EasyMap easyMap=new EasyMap().putValue("subSys", reportInstManageDAO.getJesSubSystemBySysId("SAFE")).putValue("submitOrgan", reportInstManageService.getT3rOrganSubmitList());
		
		map.put("content", TextTemplateUtil.mergingByClassPath("vm/fal/upReportProMana.js", easyMap));
		return "nojsp";

	}
	
	@ResponseBody
	@RequestMapping(params = "f=FAL.0608.list", value = "getUpReportProMana.ajax")
	public HashMap<String, Object> getFlowList(@RequestParam HashMap<String,String> param) {
		
		HashMap<String, Object> map = new HashMap<String, Object>();

		// The count query takes none of the request parameters, while the list query receives
		// them.
		int count = upReportProManaService.getOrganFlowCount();
		List<HashMap<String, Object>> result = null;
		result = upReportProManaService.getFlowList(param);
		
		map.put("list", result);
		map.put("count", count);
		return map;
	}
	
	//机构树
	@ResponseBody
	@RequestMapping(params = "f=FAL.0608.organtree", value = "getJesInstTree.ajax")
	public TreeModel getJesInstTree(){
		TreeModel treeModel = new TreeModel();
		List<JesInst> insts = upReportProManaService.getJesInstTree();
		for(int i=0;i<insts.size();i++){
			JesInst inst = insts.get(i);
			// Each institution becomes a leaf checkbox node labelled by StringUtil.idNameText from
			// its id and name. It is handed to TreeModel with its parent institution id for
			// placement.
			CheckedTreeNodeModel treeNode = new CheckedTreeNodeModel();
			treeNode.setId(inst.getInst_id());
			treeNode.setText(StringUtil.idNameText(inst.getInst_id(), inst.getInst_name()));
			treeNode.setLeaf(true);
			treeNode.setIconCls("icon-branch-bank");
			treeModel.addNode(treeNode, inst.getParent_inst_id());
		}
		return treeModel;
	}
	
	//获取全部报送机构，并以下拉框的方式展示
	@RequestMapping(params = "f=FAL.0608.jeslist", value = "getJesInstSelections.ajax")
	@ResponseBody
	public List<T3ROrganSubmit> getJesInstSelections(){
		return reportInstManageService.getT3rOrganSubmitList();
	}
	
	@ResponseBody
	@RequestMapping(params = "f=FAL.0608.organtree", value = "getT3rOrganFlowTree.ajax")
	public TreeModel getT3rOrganFlowTree(@RequestParam("objcode") String objcode,@RequestParam("ss_id") String ss_id,
			@RequestParam("flowName") String flowName ){
		TreeModel treeModel = new TreeModel();
		List<T3ROrganFlowRel> insts = upReportProManaService.getT3rOrganFlowRelTree(objcode,ss_id,flowName);
		for(int i=0;i<insts.size();i++){
			T3ROrganFlowRel inst = insts.get(i);
			// Besides the organisation key and name, each node carries the flow id in other and
			// the requested objcode in other1. It is placed under its upper organisation key.
			SummaryTreeNodeMode treeNode = new SummaryTreeNodeMode();
			treeNode.setOwnId(inst.getOrgankey());
			treeNode.setId(inst.getOrgankey());
			treeNode.setText(inst.getOrganname());
			treeNode.setLeaf(true);
			treeNode.setOther(inst.getFlowid());
			treeNode.setOther1(objcode);
			treeNode.setIconCls("icon-branch-bank");
			treeModel.addNode(treeNode, inst.getUporgankey());
		}
		
		return treeModel;
	}
	
	@ResponseBody
	@RequestMapping(params = "f=FAL.0608.save", value = "addUpReportPro.ajax")
	public String addUpReportPro(@RequestParam("organkey") String organkey ,@RequestParam("uporgankey") String uporgankey,
			@RequestParam("objcode") String objcode,@RequestParam("ss_id") String ss_id,
			@RequestParam("flowName") String flowName){
		
		HashMap<String ,Object> params=new HashMap<String, Object>();
		params.put("organkey", organkey);
		params.put("uporgankey", uporgankey);
		// The default of -2 makes the mapping below total: 1 gives success and -1 gives failure3,
		// a SQLException gives failure and any other exception gives failure2, and every other
		// result, for example 0, gives failure.
		int result=-2;
		try{
			result=upReportProManaService.addT3rOrganFlowRel(organkey,uporgankey,objcode,ss_id,flowName);
		}catch (SQLException se) {
			logger.error("",se);
			return "failure";
		}catch (Exception e) {
			logger.error("",e);
			return "failure2";
		}
		if(result==1){
			return "success";
		}else if(result==-1){
			return "failure3";
		}
		
		return "failure";
	}
	
	@ResponseBody
	@RequestMapping(params = "f=FAL.0608.save", value = "delUpReportProOrgan.ajax")
	public String delUpReportProOrgan(@RequestParam("organkey") String organkey,
			@RequestParam("objcode") String objcode,@RequestParam("ss_id") String ss_id,
			@RequestParam("flowName") String flowName){
		String result="";
		// Any positive count is success, -1 maps to failure2, and zero or any other negative value
		// maps to failure.
		int flag=upReportProManaService.delT3rOrganFlowRel(organkey,objcode,ss_id,flowName);
		if(flag>0){
			result="success";
		}else{
			if(flag==-1){
				result="failure2";
			}else{
				result="failure";
			}
		}
		
		
		
		return result;
	}

	
	
	
	/**
	 * 保存汇总关系
	 * @param ssId
	 * @param flowId
	 * @param upReportFlowInfo
	 * @return
	 */
	@RequestMapping(params = "f=FAL.0608.save", value = "addUpReportProAll.ajax")
	@ResponseBody
	@Transactional
	public Object addSummaryRela(@RequestParam("ssId")String ssId , @RequestParam("flowId")String flowId,
			@RequestParam("upReportFlowInfo")String upReportFlowInfo){
		Map map=new HashMap();//返回结果
		// The flow must already exist; a count of zero stops before the JSON is parsed or anything
		// is deleted.
		int count = upReportProManaDAO.getT3rOrganFlowById(flowId);
		if(count<=0){
			map.put("success", "此流程未增加");
			return map;
		}
		try {
			// upReportFlowInfo is a JSON array whose elements are read below as LinkedHashMap
			// objects with organKey and parentId entries.
			List flowInfos = StringUtil.listFromjson(upReportFlowInfo);
			// An empty array returns before the delete, so the flow's existing relations remain.
			if(flowInfos.size()<=0){
				map.put("success", "请添加流程集");
				return map;
			}
			//删除此流程下的汇总关系
			upReportProManaDAO.delT3rOrganFlowRelByFlowId(flowId);
			
			for(int i=0 ;i<flowInfos.size();i++){
				LinkedHashMap temp = (LinkedHashMap) flowInfos.get(i);
				Map<String,Object> node = new HashMap<String,Object>();
				node.put("organkey", temp.get("organKey"));
				// A blank parentId marks a top node and is stored as a null uporgankey. For
				// example, parentId "" gives null, while "X" is stored unchanged.
				if(StringUtil.isBlank((String)temp.get("parentId"))){
					node.put("uporgankey", null);
				}else{
					node.put("uporgankey", temp.get("parentId"));
				}
				node.put("flowid", flowId);
				node.put("ss_id", ssId);
				// The first insert that adds no row stops the loop, and the deletion and the
				// relations inserted before it are rolled back.
				if (upReportProManaDAO.addT3rOrganFlowRel(node) <= 0) {
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
					map.put("success", "添加失败");
					return map;
				}
			}
			map.put("success", "保存成功");
			return map;
		} catch (Exception e) {
			// Any exception, such as a failed cast of an element or its parentId, rolls back the
			// deletion and the inserts so far. The response carries the cause's toString instead
			// of a fixed text.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			map.put("success", (e.getCause() == null ? e : e.getCause()).toString());
			return map;
		}
	}
	
	//增加流程
	@ResponseBody
	@RequestMapping(params = "f=FAL.0608.add", value = "addT3rReportFlow.ajax")
	public String addT3rReportFlow(@RequestParam("objcode") String objcode,@RequestParam("ss_id") String ss_id,
			@RequestParam("flowName") String fl){
		// The service's result string is passed to the client unchanged.
		return upReportProManaService.addT3rOrganFlow(objcode,ss_id,fl);
	}
	
	/**
	 * 根据配置的机构和流程获取流程
	 * @param objcode
	 * @param ssId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(params = "f=FAL.0608", value = "getFlowsByOranSsid.ajax")
	public List<Map<String, Object>> getFlowsByOrganSsid(@RequestParam("objcode") String objcode,
			@RequestParam("ssId") String ssId) {
		return upReportProManaService.getFlowsByOrganSsid(objcode,ssId);
	}
	
	
}
