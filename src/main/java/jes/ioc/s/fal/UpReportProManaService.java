/*
 * Maintains organisation flow trees. Each flow is identified by object code, subsystem id and flow
 * name. Its relation rows link each organisation to its parent within the flow. Most methods first
 * resolve the flow id from those three values through getFlowId, then act on the flow or its
 * relations. The transactional methods report failure through a return code after marking the
 * transaction rollback-only, instead of throwing.
 */
package jes.ioc.s.fal;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jes.ioc.dao.fal.ReportInstManageDAO;
import jes.ioc.dao.fal.UpReportProManaDAO;
import jes.ioc.entity.fal.JesInst;
import jes.ioc.entity.fal.T3ROrganFlowRel;
import jes.pub.runtime.LoginManager;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class UpReportProManaService {
	@Autowired
	private UpReportProManaDAO upReportProManaDAO;
	@Autowired
	private ReportInstManageDAO reportInstManageDAO;
	private static final Logger logger=Logger.getLogger(UpReportProManaService.class);
	
	public List<HashMap<String, Object>> getFlowList(Map<String, String> params){
		return upReportProManaDAO.getT3r_organ_flow(params);
	}
	
	public int getOrganFlowCount() {
		return upReportProManaDAO.getT3r_organ_flowCount();
	}
	
	public int delOrganFlow(String key){
		return upReportProManaDAO.delT3r_organ_flow(key);
	}
	
	public List<JesInst> getJesInstTree(){
		return upReportProManaDAO.getJesInstTree();
	}
	
	public List<T3ROrganFlowRel> getT3rOrganFlowRelTree(String objcode,String ss_id,String flowName){
		Map<String,String> map = new HashMap<>();
		map.put("objcode", objcode);
		map.put("ss_id", ss_id);
		map.put("flowName", flowName);
		String flowid = upReportProManaDAO.getFlowId(map);
		return upReportProManaDAO.getT3rOragnFlowTree(flowid);
	}
	@Transactional
	public int addT3rOrganFlowRel(String organkey,String uporgankey,String objcode,String ssId,String flowName) throws SQLException{
		Map<String,Object> param = new HashMap<>();
		
		param.put("objcode",objcode);
		param.put("ss_id", ssId);
		param.put("flowName",flowName);
		
		String flowid = upReportProManaDAO.getFlowId(param);
		List<HashMap> param_organkey = (List) upReportProManaDAO.getSonOrgankey(organkey);
		
		for(HashMap row : param_organkey){
			String sonOrgankey = (String) row.get("ORGANKEY");
			Map<String,String> relCountParams = new HashMap<>();
			relCountParams.put("organkey", sonOrgankey);
			relCountParams.put("ss_id", ssId);
			relCountParams.put("flowName", flowName);
			// Any organisation already related under this subsystem and flow name aborts the whole
			// copy.
			int flag = upReportProManaDAO.getT3rOrganFlowRelCount(relCountParams);
			if(flag>0){
				// The exception exists only to log a stack trace and is caught at once. The catch
				// marks the transaction rollback-only, undoing rows inserted by earlier
				// iterations, and returns -1.
				Exception e = new Exception();
				logger.warn(relCountParams, e);
				try {
					throw e;
				} catch (Exception e1) {
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
					return -1;
				}
			}
			// The query row itself is reused as the insert parameter map, with lower-case keys
			// added beside the upper-case columns.
			row.put("flowid", flowid);
			row.put("organkey", row.get("ORGANKEY"));
			row.put("ss_id", ssId);//ss——id，只能一致
			if(sonOrgankey.equals(organkey)){//改机构节点的上级结构号
				row.put("uporgankey", uporgankey);//改 上机构号
			}else{
				row.put("uporgankey", row.get("UPORGANKEY"));//上机构号，不变
			}
			upReportProManaDAO.addT3rOrganFlowRel(row);
		}
		
		return 1;
	}
	
	public int delT3rOrganFlowRel(String organkey,String objcode,String ssId,String flowName){
		int iListSize = 0;
		Map<String,String> map = new HashMap<>();
		map.put("objcode", objcode);
		map.put("ss_id", ssId);
		map.put("flowName", flowName);
		String flowid = upReportProManaDAO.getFlowId(map);
		Map<String,String> map2 = new HashMap<>();
		map2.put("organkey", organkey);
		map2.put("flowid", flowid);
		// A blank isRoot result makes this delete the flow record and all of its relation rows.
		// Otherwise only this organisation's relation in the flow is removed.
		String isRoot = upReportProManaDAO.isRoot(map2);
		if(StringUtil.isBlank(isRoot)){
			upReportProManaDAO.delT3r_organ_flow(flowid);//flow--id   机构树
			return upReportProManaDAO.delT3rOrganFlowRelByFlowId(flowid);
		}
		return upReportProManaDAO.delT3rOrganFlowRel(flowid, organkey);
	}
	
	@Transactional
	public String addT3rOrganFlow(String objcode,String ssId,String flowName){
		int iListSize = 0;
		Map<String,String> map = new HashMap<>();
		map.put("objcode", objcode);
		map.put("ss_id", ssId);
		map.put("flowName",flowName);
		iListSize = upReportProManaDAO.getT3rOrganFlow(map);
		if(iListSize > 0){
			return "failure1";
		}else {
			// A random UUID with its four dashes removed gives a 32-character hex flow id.
			String flowid = UUID.randomUUID().toString().replace("-", "");
			String creator= LoginManager.getLogin().getUserId();//创建者 id 
			String ceretedate = DateUtil.getToday();//创建时间
			map.put("flowid", flowid);//流程号
			map.put("creator", creator);//创建者
			map.put("createdate", ceretedate);//创建时间
			map.put("flowName", flowName);//树名
			// The root organisation is looked up from objcode, and map2 carries it into the root
			// relation row.
			String organkey = reportInstManageDAO.getOrgankey(objcode);
			Map<String,String> map2 = new HashMap<>();
			map2.put("flowid", flowid);
			map2.put("ss_id", ssId);
			map2.put("organkey", organkey);
			try{
				upReportProManaDAO.addT3rOrganFlow(map);//机构树 表 ，1条，1个机构树
				upReportProManaDAO.addT3rOrganFlowRelRoot(map2);//关系表
				return "success";
			} catch (SQLException e){
				logger.warn(map, e);
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
				return "failure";
			}catch (Exception e){
				logger.warn(map, e);
				TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
				return "failure";
			}
		}
	}
	
	public List<Map<String,Object>> getFlowsByOrganSsid(String ssId,String organKey){
		return upReportProManaDAO.getFlowsByOrganSsid(ssId, organKey);
	}
	
}
