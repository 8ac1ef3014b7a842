/*
 * Manages task templates and deploys them as dated task instances. Template inserts and updates
 * stamp the logged-in user and today's date, and write an audit record only when a row was
 * affected. deploryTask records the instance and audits it, and can optionally gate on ETL
 * readiness through dependEtlStatus. It then builds a per-table data-date and organisation
 * condition, runs the rule check over those tables and writes the per-org and per-report instance
 * rows. Finally it marks the instance INPUT. The remaining methods pass straight through to the
 * MyBatis mappers.
 */
package jes.ioc.s.fal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.fal.T30rdependInfoMapper;
import jes.ioc.dao.fal.T30rdependTypeMapper;
import jes.ioc.dao.fal.T3rTaskConfMapper;
import jes.ioc.dao.fal.T3rTaskImpMapper;
import jes.ioc.dao.fal.T3rTaskOrgImpMapper;
import jes.ioc.dao.fal.T3rTaskReportImpMapper;
import jes.ioc.dao.fal.T3rTaskReportMapper;
import jes.ioc.entity.fal.DeploryTaskParameter;
import jes.ioc.entity.fal.T30rdependType;
import jes.ioc.entity.fal.T3rTaskConf;
import jes.ioc.entity.fal.T3rTaskImp;
import jes.ioc.entity.fal.T3rTaskImpKey;
import jes.ioc.entity.fal.T3rTaskOrgImp;
import jes.ioc.entity.fal.T3rTaskReport;
import jes.ioc.entity.fal.T3rTaskReportImp;
import jes.ioc.s.uform.RuleManagementService;
import jes.pub.entity.AuditLog;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.AuditLogMapper;
import jes.subsystem.dao.OwlLoggerDao;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskConfService {
	private static final Logger logger=Logger.getLogger(TaskConfService.class);
	@Autowired
	private T3rTaskConfMapper taskConfMapper;
	@Autowired
	private T3rTaskReportMapper taskReportMapper;
	@Autowired
	private T3rTaskImpMapper t3rTaskImpMapper;
	@Autowired
	private OwlLoggerDao owlLoggerDao;
	@Autowired
	private T3rTaskReportImpMapper taskReportImpMapper;
	@Autowired
	private T3rTaskOrgImpMapper taskOrgImpMapper;
	@Autowired
	private T30rdependInfoMapper t30rdependInfoMapper;
	
	@Autowired
	private T30rdependTypeMapper t30rdependTypeMapper;
	@Autowired
	private RuleManagementService ruleManagementService;

	@Autowired
	private AuditLogMapper auditLogMapper;
	/**
	 * offset and limit become a RowBounds, so the mapper returns only that page of the filtered
	 * templates.
	 */
	public List<T3rTaskConf> getTaskConfigs(int offset, int limit, Map<String, String> parameters) {
		return taskConfMapper.getTaskConfigs(new RowBounds(offset, limit), parameters);
	}

	public int getTaskConfigCount(Map<String,String> parameters) {
		return taskConfMapper.getTaskConfigCount(parameters);
	}
	public List<Map<String,String>> getCheckReport(String taskTmpKey){
		return taskConfMapper.getTemplateCheckReport(taskTmpKey);
	}
	public List<Map<String,String>> getNotDeployCheckReport(String flowid,String gb_data_dt){
		return taskConfMapper.getNotDeployCheckReport(flowid,gb_data_dt);
	}
	public List<Map<String,String>> getflowids(String flowid){
		return taskConfMapper.getflowids(flowid);
	}
	public List<String> getfowidAboutOrgIds(String flowid){
		return taskConfMapper.getfowidAboutOrgIds(flowid);
	}
	public T3rTaskConf selectByPrimaryKey(String taskTmpKey) {
		return taskConfMapper.selectByPrimaryKey(taskTmpKey);
	}
	
	/**
	 * Creator and create date are set here and override whatever the caller put in the entity.
	 */
	public int insertTaskTemplate(T3rTaskConf t3rTaskConf) {
		t3rTaskConf.setCreator(LoginManager.getLogin().getUserId());
		t3rTaskConf.setCreatedate(DateUtil.getToday());
		int count= taskConfMapper.insert(t3rTaskConf);
		if(count>0){
			taskTemplateAuditLog(t3rTaskConf,"新建任务模板");
		}
		return count;
	}
	/**
	 * Selective update, so null fields in the entity leave their columns unchanged; the modifier
	 * and modify date are always overwritten.
	 */
	public int updateTaskTemplate(T3rTaskConf t3rTaskConf){
		t3rTaskConf.setModifier(LoginManager.getLogin().getUserId());
		t3rTaskConf.setModifydate(DateUtil.getToday());
		int count= taskConfMapper.updateByPrimaryKeySelective(t3rTaskConf) ;
		if(count>0){
			taskTemplateAuditLog(t3rTaskConf,"修改任务模板");
		}
		return count;
	}
	public int deleteTaskReports(String taskTmpKey) {
		return taskReportMapper.deleteByTaskTmpKey(taskTmpKey);
	}
	public int deleteTaskImp(T3rTaskImpKey t3rTaskImpKey){
		return t3rTaskImpMapper.deleteByPrimaryKey(t3rTaskImpKey);
	}
	public int deleteTaskImpReports(String taskTmpKey,String buocmonth){
		return taskReportImpMapper.deleteTaskImpReports(taskTmpKey, buocmonth);
	}
	public int deleteTaskImpOrgs(String taskTmpKey,String buocmonth){
		return taskOrgImpMapper.deleteTaskImpOrgs(taskTmpKey, buocmonth);
	}
	public int insertTaskTmplReport(T3rTaskReport taskReport) {
		return taskReportMapper.insert(taskReport);
	}
	
	public T3rTaskImp selectTaskTmpByPrimaryKey(T3rTaskImpKey record) {
		return t3rTaskImpMapper.selectByPrimaryKey(record);
	}

	/**
	 * Returns false without running any later step if inserting the instance or writing its audit
	 * record throws; that exception is logged, not rethrown.
	 */
	public boolean deploryTask(DeploryTaskParameter para) {
		String taskTmplId = para.getTaskTemplateId();
		String dataDate = para.getDataDate();
		
     	T3rTaskImp taskInstance = new T3rTaskImp();
		taskInstance.setTaskTmpKey(taskTmplId);
		taskInstance.setBuocmonth(dataDate);
		try{
			t3rTaskImpMapper.insert(taskInstance);//把任务指令的记录录入数据库
			deploryTaskAuditLog(para);
		}catch(Exception e){
			logger.warn("deploryTask(DeploryTaskParameter para) -  taskTemplateId="+taskTmplId , e);
			return false;
		}
		// The ETL gate runs only when the flag is exactly "Y". On failure the already-inserted
		// instance is kept, but its status is set to ETL_FAIL.
		if("Y".equals(para.getIsEtlStaus())){
			if(!dependEtlStatus(taskInstance)){
				taskInstance.setStatus("ETL_FAIL");
				t3rTaskImpMapper.updateByPrimaryKeySelective(taskInstance);
				return false;
			}
		}
		List<String> tableNames=taskReportMapper.selectByTaskTmpKey(taskTmplId);
		List<String> organkeys= taskConfMapper.getfowidAboutOrgIds(para.getFlowId());
		// Example with data date D and org keys A and B: the loop appends " and (
		// #tableName#.gb_organkey='A' or #tableName#.gb_organkey='B' or ". The last pass cuts the
		// trailing "or " and closes with ")".
		String runArea = " #tableName#.gb_data_dt='"+dataDate+"' ";
		//可以考虑改成用语句处理runArea
		if(organkeys==null||organkeys.size()==0){
			runArea = " #tableName#.gb_data_dt='"+dataDate+"' ";
		}else{
			for(int i=0;i<organkeys.size();i++){
				String sno = organkeys.get(i);
				if(i==0){
					runArea +=" and ( #tableName#.gb_organkey='"+sno+"' or ";
				}else{
					runArea += "#tableName#.gb_organkey='"+sno+"' or ";
				}
				if(i==organkeys.size()-1){
					runArea = runArea.substring(0,runArea.length()-3)+")";
				}
			}
		}
		String[] tableNameS=new String[tableNames.size()];
		String[] areas=new String[tableNames.size()];
		String conditionId="";
		
		for(int i=0;i<tableNames.size();i++){
			tableNameS[i]=tableNames.get(i);
			// Each table gets its own copy of the condition with the placeholder replaced by its
			// name, so areas[i] pairs with tableNameS[i].
			areas[i]=runArea.replaceAll("#tableName#",tableNames.get(i));
		}
		// The rule check runs before any org or report instance rows are written.
		ruleManagementService.check(tableNameS,areas);
		insertTaskInstanceBanksAndReports(taskTmplId, dataDate,para.getFlowId());
		taskInstance.setStatus("INPUT");
		t3rTaskImpMapper.updateByPrimaryKey(taskInstance);
		return true;
	}
	//判断是否生成上报任务的依赖条件是否满足
	private boolean dependEtlStatus(T3rTaskImp taskInstance){
		List<String> tableNames=taskReportMapper.selectByTaskTmpKey(taskInstance.getTaskTmpKey());
		T30rdependType t30rdependType=t30rdependTypeMapper.selectByPrimaryKey("ETL");
		for(String tableName:tableNames){
			boolean isEtlSuc=true;
			List<String> flagIds=t30rdependInfoMapper.selectFlagIdBy3PrimaryKey("FAL", tableName, "ETL");
			for(String flagId:flagIds){
				EasyMap sqlParams = new EasyMap().putValue("flag_id", flagId).putValue("data_date", taskInstance.getBuocmonth());
				// Fills the stored SQL of the ETL dependency type with this flag id and the
				// instance's data date.
				String sql = StringUtil.makeTruthString(t30rdependType.getTheSql(), sqlParams);//真正运行的取数语句
				int result;
				try {
					result = JdbcSupportDAO.getJdbcTemplate().queryForInt(sql);
					if(result==0){
						isEtlSuc=false;
						break;
					}
				} catch (Exception e) {
					logger.warn("dependEtlStatus(T3rTaskImp taskInstance)",e);
					return false;
				}
			}
			// Stop at the first table that is not ready; later tables are not queried.
			if(isEtlSuc){
				continue; 
			}else{
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes one org row per organisation of the flow and one report row per table of the
	 * template, all for the data date. Each insert is preceded by a delete built from the same
	 * record.
	 */
	private void insertTaskInstanceBanksAndReports(String taskTmplId, String dataDate,String flowid) {
		List<String> snocodes = taskConfMapper.getfowidAboutOrgIds(flowid);
		for(String snocode : snocodes){
			T3rTaskOrgImp record = new T3rTaskOrgImp();
			record.setTaskTmpKey(taskTmplId);
			record.setOrgId(snocode);
			record.setReportDate(dataDate);
			
			taskOrgImpMapper.deleteTaskOrgImp(record);
			taskOrgImpMapper.insert(record);
			
		}
		List<String> tableNames=taskReportMapper.selectByTaskTmpKey(taskTmplId);
		for (String tableName : tableNames) {
			T3rTaskReportImp record = new T3rTaskReportImp();
			record.setTaskTmpKey(taskTmplId);
			record.setReportkeys(tableName);
			record.setReportDate(dataDate);
			
			taskReportImpMapper.deleteTaskReportImp(record);
			taskReportImpMapper.insert(record);
			
		}
	}

	public List<T3rTaskImp> getTaskInstances(int offset, int limit,
			Map<String, String> parameters) {
		return t3rTaskImpMapper.getTaskInstances(new RowBounds(offset, limit), parameters);
	}
	
	public int getInstancesCountByTemplateKey(Map<String,String> parameters){
		return t3rTaskImpMapper.getInstancesCountByTemplateKey(parameters);
	}
	
	public int getAllInstancesCountByTemplateKey(String templateKey){
		return t3rTaskImpMapper.getAllInstancesCountByTemplateKey(templateKey) ;
	}

	/**
	 * Adds TASK_TEMPLATE_ID_NAME to each mapper row, so key T1 with name N gives "T1|N". It then
	 * appends an all-templates entry with a null key as the last item, modifying the list the
	 * mapper returned.
	 */
	public Object getTaskTemplatesForCombo() {
		List temp = taskConfMapper.getTaskTemplatesForCombo();
		for (Map map : (List<Map>) temp) {
			String taskTmpKey = (String)map.get("TASK_TMP_KEY");
			String taskTmpName = (String)map.get("TASK_TMP_NAME");
			map.put("TASK_TEMPLATE_ID_NAME", taskTmpKey+"|"+taskTmpName);
		}
		Map all = new HashMap();
		all.put("TASK_TEMPLATE_ID_NAME", "全部的模板");
		all.put("TASK_TMP_KEY", null);
		temp.add(all);
		
		
		return temp;
	}

	public int updateTaskTemplateImp(T3rTaskImp taskInstance) {
		return t3rTaskImpMapper.updateByPrimaryKeySelective(taskInstance) ;
	}

	public int deleteTask(String taskTemplateId) {
		return taskConfMapper.deleteByPrimaryKey(taskTemplateId);
	}
	public int deleteTaskByTaskTmpKey(String flowid){
		return taskConfMapper.deleteTaskByTaskTmpKey(flowid);
	}
	/**
	 * The object key is "key1=" plus the template key. The content records name, frequency, flow
	 * set and start mode, and the user comes from the current login.
	 */
	private void taskTemplateAuditLog(T3rTaskConf t3rTaskConf,String operType){//新建，修改模板日志
		AuditLog log=new AuditLog();
		log.setSsId("FAL");
		log.setOperObject("T3rTaskConf");
		log.setOperUser(LoginManager.getLogin().getUserId());
		log.setOperObjectKey("key1="+t3rTaskConf.getTaskTmpKey());
		log.setOperDateTime(DateUtil.getNowTime());
		log.setOperType(operType);
		log.setOperContent("模板名称："+t3rTaskConf.getTaskTmpName()
				+"；频度："+t3rTaskConf.getFrequency()
				+"；流程集："+t3rTaskConf.getFlowid()
				+"；启动模式："+t3rTaskConf.getTaskautomatic());
		auditLogMapper.insert(log);
	}
	/**
	 * Unlike template logs, the user comes from the parameter object and no object key is set.
	 */
	private void deploryTaskAuditLog(DeploryTaskParameter para){//下发日志
		AuditLog log=new AuditLog();
		log.setSsId("FAL");
		log.setOperObject("DeploryTaskParameter");
		log.setOperUser(para.getLoginUser());
		log.setOperDateTime(DateUtil.getNowTime());
		log.setOperType("下发任务");
		log.setOperContent("模板编号："+para.getTaskTemplateId()
				+"；数据日期："+para.getDataDate()
				+"；是否依赖ETL："+para.getIsEtlStaus()
				+"；启动模式："+para.getIsInitAuto());
		
		auditLogMapper.insert(log);
	}
}
