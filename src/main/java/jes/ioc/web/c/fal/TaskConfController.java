/*
 * Serves the task configuration screens and their AJAX calls. Two page handlers merge the
 * fal_taskConf.js template with frequency and flow lists and put the result into the model under
 * "content". The JSON handlers query, create, update and delete task templates, the report lists
 * of those templates and the task instances deployed from them, all through the shared
 * TaskConfService. The delete paths refuse while instances exist and remove child rows such as
 * reports and organisations before the parent row. Deploying a task normalises the requested data
 * date to the template's frequency, then hands the work to a background thread, so the caller only
 * learns that deployment started.
 */
package jes.ioc.web.c.fal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.fal.common.Constant;
import jes.ioc.entity.fal.DeploryTaskParameter;
import jes.ioc.entity.fal.T3rTaskConf;
import jes.ioc.entity.fal.T3rTaskImp;
import jes.ioc.entity.fal.T3rTaskImpKey;
import jes.ioc.entity.fal.T3rTaskReport;
import jes.ioc.s.fal.TaskConfService;
import jes.ioc.s.fal.TaskTemplateFactoryService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.tools.EasyMap;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 配置页面的Controller
 * 
 */
@Controller
public class TaskConfController {
	private static final Logger logger = Logger.getLogger(TaskConfController.class);

	@Autowired
	private TaskConfService taskConfService;// 业务逻辑

	@Autowired
	private TaskTemplateFactoryService templateFactoryService;

	/**
	 * 任务配置界面
	 * 
	 * @param map
	 * @return
	 */
	@RequestMapping(params = "f=*.0501", value = "taskConfList.do")
	public String msgGenerateManage(ModelMap map, @RequestParam("ssId") String ssId) {
		Map params = new HashMap();
		// freqList and flowIdList go to the template as JSON text, and flowIdList depends on the
		// ssId request parameter.
		params.put("freqList", StringUtil.jsonFromObject(Constant.FREQUENCE_MODLE));//频率列表
		params.put("flowIdList", StringUtil.jsonFromObject(taskConfService.getflowids(ssId)));//表流程列表
		params.put("showInstance", false);
		// This view sets showInstance to false and embeds the creation script, merged without
		// parameters; gotoTaskInstanceManage renders the same fal_taskConf.js with showInstance
		// set to true.
		params.put("fal_taskConf_create",
				TextTemplateUtil.mergingByClassPath("vm/fal/fal_taskConf_create.js", null));
		map.put("content", TextTemplateUtil.mergingByClassPath("vm/fal/fal_taskConf.js", params));
		return "nojsp";
	}

	/**
	 * 任务实例管理界面
	 * 
	 * @param map
	 * @return
	 */
	@RequestMapping(params = "f=*.0502", value = "taskInstanceManager.do")
	public String gotoTaskInstanceManage(ModelMap map, @RequestParam("ssId") String ssId) {
		EasyMap params = new EasyMap();
		params.putValue("showInstance", true);
		params.putValue("freqList", StringUtil.jsonFromObject(Constant.FREQUENCE_MODLE));
		params.putValue("flowIdList", StringUtil.jsonFromObject(taskConfService.getflowids(ssId)));
		// Unlike the configuration page, the instance page supplies the fixed literal "abc" for
		// fal_taskConf_create instead of the merged creation script.
		params.putValue("fal_taskConf_create", "abc");
		map.put("content", TextTemplateUtil.mergingByClassPath("vm/fal/fal_taskConf.js", params));
		return "nojsp";
	}

	/**
	 * 查询任务模板
	 * 
	 * @param start
	 * @param limit
	 * @param params
	 * @return
	 */
	@RequestMapping(params = "f=FAL.0501.getTaskConfigs",value = "getTaskConfigs.ajax")
	@ResponseBody
	public HashMap<String, Object> getTaskConfigs(@RequestParam("start") int start, @RequestParam("limit") int limit,
			@RequestParam Map<String, String> params) {
		//启用的任务模板
		params.put("f.t.flag:eq", "Y");
		// Forcing f.t.flag:eq to "Y" in the request map overwrites any flag filter the client
		// sent. The same map goes to the count query, so total counts exactly the enabled
		// templates the page list is drawn from.
		List<T3rTaskConf> taskConfigs = taskConfService.getTaskConfigs(start, limit, params);
		HashMap hash = new HashMap();
		hash.put("taskConfigs", taskConfigs);
		hash.put("total", taskConfService.getTaskConfigCount(params));
		return hash;
	}

	/**
	 * 查询报表存在情况的报告
	 * @param taskTmpKey
	 * @param flowId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getCheckReport.ajax", params = "f=FAL.0501.getCheckReport")
	public List<Map<String, String>> getCheckReport(@RequestParam("taskTmpKey") String taskTmpKey,
			@RequestParam("flowId") String flowId) {
		return taskConfService.getNotDeployCheckReport(taskTmpKey, flowId);
	}

	/**
	 * 增加任务模板
	 * @param conf
	 * @return
	 */
	@ResponseBody
	@RequestMapping(params = "f=FAL.0501.insertTaskTemplate", value = "insertTaskTemplate.ajax")
	public Object insertTaskTemplate(T3rTaskConf conf) {
		try {
			// The insert is refused when a lookup by the submitted key returns a non-empty result,
			// which keeps keys unique; the service must report exactly 1 row for the template to
			// count as saved.
			T3rTaskConf taskConf = taskConfService.selectByPrimaryKey(conf.getTaskTmpKey());
			if (!StringUtil.isEmpty(taskConf)) {
				return new EasyResult4FormSubmit(false, "任务模板已经存在");
			} else {
				if (taskConfService.insertTaskTemplate(conf) == 1) {
					return new EasyResult4FormSubmit(true, "任务模板保存成功！！！");
				} else {
					return new EasyResult4FormSubmit(false, "任务模板保存失败！！！");
				}
			}
		} catch (Exception e) {
			logger.error("任务模板保存失败！！！", e);
			// The message of the underlying cause is preferred when there is one, so a wrapped
			// error reports the inner exception's text rather than the wrapper's.
			return new EasyResult4FormSubmit(false, (e.getCause() == null ? e : e.getCause()).getMessage());
		}
	}
	/**
	 * 修改任务模板
	 * @param conf
	 * @return
	 */
	@ResponseBody
	@RequestMapping(params = "f=FAL.0501.updateTaskTemplate", value = "updateTaskTemplate.ajax")
	public Object updateTaskTemplate(T3rTaskConf conf) {
		try {
			// A flag of "N" is handled as a deletion. It is refused while any instance of the
			// template exists, and the template's reports are removed before the template row is
			// updated; a negative report count aborts without touching the template, while zero
			// removed reports is accepted.
			if ("N".equals(conf.getFlag())) {
				String taskTmpKey = conf.getTaskTmpKey();
				if (taskConfService.getAllInstancesCountByTemplateKey(taskTmpKey) > 0) {
					return new EasyResult4FormSubmit(false, "模板下有未删除的任务，请先删除关联的任务！");
				}
				int deleteTaskReports = taskConfService.deleteTaskReports(taskTmpKey);
				if (deleteTaskReports < 0) {
					return new EasyResult4FormSubmit(false, "删除模板关联的报表失败！");
				}
				if (taskConfService.updateTaskTemplate(conf) == 1) {
					return new EasyResult4FormSubmit(true, "删除模板" + taskTmpKey + "成功！");
				} else {
					return new EasyResult4FormSubmit(false, "删除模板" + taskTmpKey + "失败！");
				}
			} else {
				// Any other flag value is a plain update, with no instance check and no report
				// removal.
				if (taskConfService.updateTaskTemplate(conf) == 1)
					return new EasyResult4FormSubmit(true, "任务模板保存成功！！！");
				else
					return new EasyResult4FormSubmit(false, "任务模板保存失败！！！");
			}
		} catch (Exception e) {
			logger.error("任务模板保存失败！！！", e);
			return new EasyResult4FormSubmit(false, (e.getCause() == null ? e : e.getCause()).getMessage());
		}
	}
	
	/**
	 * 保存模板对应的报表信息
	 * @param list
	 * @return
	 */
	@ResponseBody
	@RequestMapping(params = "f=FAL.0501.saveTaskTemplateReports", value = "saveTaskTemplateReports.ajax")
	public Object saveTaskTemplateReports(@RequestBody List<T3rTaskReport> list) {
		try {
			// The existing report rows are cleared using the key of the first entry, so every
			// entry in the list is expected to share that key. An empty list makes get(0) throw,
			// and the catch turns that into the failure message.
			taskConfService.deleteTaskReports(list.get(0).getTaskTmpKey());
			for(T3rTaskReport report : list){
				// Returns at the first insert that does not affect exactly one row, skipping the
				// remaining entries.
				if(taskConfService.insertTaskTmplReport(report)!=1)
					return "保存模板对应的报表信息失败";
			}
			return "保存模板对应的报表信息成功";
		} catch (Exception e) {
			logger.error("保存模板对应的报表信息失败", e);
			return "保存模板对应的报表信息失败";
		}
	}

	/**
	 * 删除任务模板，连同模板对应的报表
	 * 
	 * @param taskTmpKey
	 * @return
	 */
	@RequestMapping(params = "f=FAL.0501.deleteTaskTemplate", value = "deleteTaskTemplate.ajax")
	@ResponseBody
	public String deleteTaskTemplate(@RequestParam("taskTmpKey") String taskTmpKey) {
		try {
			// Steps run in dependency order: the live-instance check, then the template's reports,
			// then the template itself. Only exactly 1 deleted template row counts as success.
			if (taskConfService.getAllInstancesCountByTemplateKey(taskTmpKey) > 0) {
				return "模板下有未删除的任务，请先删除关联的任务";
			} else {
				// 删除模板对应的报表
				int deleteTaskReports = taskConfService.deleteTaskReports(taskTmpKey);
				if (deleteTaskReports < 0) {
					return "删除模板关联的报表失败";
				} else {
					// 删除模板
					if (taskConfService.deleteTaskByTaskTmpKey(taskTmpKey) == 1) {
						return "删除模板" + taskTmpKey + "成功";
					} else {
						return "删除模板" + taskTmpKey + "失败";
					}
				}
			}
		} catch (Exception e) {
			logger.error("deleteTaskTemplate(TaskTemplate) - end：", e);
			return "删除模板" + taskTmpKey + "失败";
		}
	}

	/**
	 * 获取某个数据日期对应的上下期
	 * @param taskFrequence
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getPrevDataDate.ajax",params = "f=FAL.0501.getPrevDataDate")
	public Object getPreDataDate(@RequestParam("taskFrequence")String taskFrequence){
		// The previous period is taken relative to today's date under the given frequency, and
		// only its data date is returned.
		FrequenceType t = FrequenceType.getTypeByString(taskFrequence);
		return Frequence.getInstance(DateUtil.getToday(), t).prev().getDataDate();
	}

	/**
	 * 下发任务实例
	 * 
	 * @param parameterObject
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "deploryTask.ajax", params = "f=FAL.0501.deploryTask")
	public Object deploryTask(DeploryTaskParameter parameterObject) {
		// 任务模板ID
		String taskTemplateId = parameterObject.getTaskTemplateId();
		// A missing template is reported as a failure before any date is computed.
		T3rTaskConf conf = taskConfService.selectByPrimaryKey(taskTemplateId);
		if (conf == null) {
			return new EasyResult4FormSubmit(false, "任务模板不存在");
		}
		String frequency = conf.getFrequency();
		// 检查任务下发状态
		T3rTaskImpKey key = new T3rTaskImpKey();
		key.setTaskTmpKey(taskTemplateId);
		//任务频率
		FrequenceType t = FrequenceType.getTypeByString(frequency);
		//根据任务模板的任务频率计算数据日期
		String dataDate = Frequence.getInstance(parameterObject.getDataDate(), t).getDataDate();
		key.setBuocmonth(dataDate);
		parameterObject.setDataDate(dataDate);
		parameterObject.setFlowId(conf.getFlowid());
		T3rTaskImp findTask = taskConfService.selectTaskTmpByPrimaryKey(key);
		// An existing instance for this template and data date is answered as success without
		// starting another deployment.
		if (findTask != null) {
			return new EasyResult4FormSubmit(true, "任务已经下发");
		} else {
			// Deployment runs on a new thread and the response returns at once. Neither the
			// outcome nor any exception from deploryTask reaches the caller, so progress has to be
			// read from the task status.
			new Thread(new Runnable() {
				@Override
				public void run() {
					taskConfService.deploryTask(parameterObject);
				}
			}).start();
			return new EasyResult4FormSubmit(true, "任务开始下发,请查看任务状态");
		}
	}

	/**
	 * 查询任务实例
	 * 
	 * @param start
	 * @param limit
	 * @param params
	 * @return
	 */
	@RequestMapping(value = "getTaskInstances.ajax", params = "f=FAL.0501.getTaskInstances")
	@ResponseBody
	public HashMap<String, Object> getTaskInstances(@RequestParam("start") int start, @RequestParam("limit") int limit,
			@RequestParam Map<String, String> params) {
		List<T3rTaskImp> taskInstances = taskConfService.getTaskInstances(start, limit, params);
		// The total comes from a separate count query over the same filter map, independent of
		// start and limit, so the client can page.
		int instances = taskConfService.getInstancesCountByTemplateKey(params);
		HashMap hash = new HashMap();
		hash.put("taskInstances", taskInstances);
		hash.put("total", instances);
		return hash;
	}

	/**
	 * 查询任务模板
	 * 
	 * @return
	 */
	@RequestMapping(value = "getTaskTemplatesForCombo.ajax", params = "f=FAL.0501.getTaskTemplatesForCombo")
	@ResponseBody
	public Object getTaskTemplateStoreForCombo() {
		return taskConfService.getTaskTemplatesForCombo();
	}

	/**
	 * 删除任务实例，连同任务实例的机构和报表
	 * 
	 * @param list
	 * @return
	 */
	@RequestMapping(value = "deleteTaskInstance.ajax", params = "f=FAL.0501.deleteTaskInstance")
	@ResponseBody
	public String deleteTaskInstance(@RequestBody List<T3rTaskImp> list) {
		try {
			// Each instance is removed child-first: its organisations, then its reports (both
			// keyed by template key and buocmonth), then the instance row. A negative count, or an
			// instance delete other than 1 row, returns at once and leaves later entries
			// untouched.
			for (T3rTaskImp imp : list) {
				int deleteTaskImpOrgs = taskConfService.deleteTaskImpOrgs(imp.getTaskTmpKey(), imp.getBuocmonth());
				if (deleteTaskImpOrgs < 0) {
					return "删除任务关联的机构失败";
				} else {
					// 删除任务关联的报表
					int deleteTaskImpReports = taskConfService.deleteTaskImpReports(imp.getTaskTmpKey(),
							imp.getBuocmonth());
					if (deleteTaskImpReports < 0) {
						return "删除任务关联的报表失败";
					} else {
						if (taskConfService.deleteTaskImp(imp) != 1) {
							return "删除任务失败";
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("删除任务失败", e);
			return "删除任务失败";
		}
		return "删除任务及其关联的机构和报表成功";

	}

	/**
	 * 改变任务实例的状态
	 * 
	 * @param imp
	 * @return
	 */
	@RequestMapping(value = "changeTaskStatus.ajax", params = "f=FAL.0501.changeTaskStatus")
	@ResponseBody
	public String changeTaskStatus(@RequestBody T3rTaskImp imp) {
		try {
			// Only an update of exactly one row is reported as success; zero rows, for example
			// from an unmatched key, yields the failure message.
			if (taskConfService.updateTaskTemplateImp(imp) == 1) {
				return "操作成功";
			} else {
				return "操作失败";
			}
		} catch (Exception e) {
			logger.error("操作失败", e);
			return "操作失败";
		}
	}

}
