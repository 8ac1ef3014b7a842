/*
 * Adapts a task configuration to the scheduler's AbstractScheduledTask hooks. checkRunned asks
 * TaskConfService whether an instance already exists for the template key and data date. runTask
 * builds a deployment request from the same configuration and reports the service's boolean
 * result. Both taskConf and taskConfService must be set before either hook runs.
 */
package jes.fal.common;

import jes.ioc.entity.fal.DeploryTaskParameter;
import jes.ioc.entity.fal.T3rTaskConf;
import jes.ioc.entity.fal.T3rTaskImpKey;
import jes.ioc.s.fal.TaskConfService;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.ScheduledTaskResult;
import jes.tools.EasyMap;

import org.apache.log4j.Logger;

/**
 * 任务部署服务的调度模版
 * 
 */
public class RuntimeTaskTemplate extends AbstractScheduledTask {
	private final static Logger logger = Logger.getLogger(RuntimeTaskTemplate.class);
	private TaskConfService taskConfService;
	/** 任务配置信息 */
	private T3rTaskConf taskConf;

	public T3rTaskConf getTaskConf() {
		return taskConf;
	}

	public void setTaskConf(T3rTaskConf taskConf) {
		this.taskConf = taskConf;
	}

	public TaskConfService getTaskConfService() {
		return taskConfService;
	}

	public void setTaskConfService(TaskConfService taskConfService) {
		this.taskConfService = taskConfService;
	}

	@Override
	public boolean checkRunned(String dataDate) throws Throwable {
		try {
			// 检查是否存在对应的任务实例存在
			T3rTaskImpKey t3rTaskImpKey=new T3rTaskImpKey();
			t3rTaskImpKey.setTaskTmpKey(taskConf.getTaskTmpKey());
			t3rTaskImpKey.setBuocmonth(dataDate);
			// A non-null instance means the task has already run; any Throwable, including one
			// from an unset taskConf, is logged and treated as not run.
			return this.taskConfService.selectTaskTmpByPrimaryKey(t3rTaskImpKey) != null;
		} catch (Throwable e) {
			logger.error("checkRunned(String)", e);
			return false;
		}

	}

	@Override
	public ScheduledTaskResult runTask(String dataDate) throws Throwable {
		// 开始调度
		DeploryTaskParameter deploryTask = new DeploryTaskParameter();
		// The template key becomes the task template id, which ties this deployment to the same
		// key that checkRunned looks up.
		deploryTask.setTaskTemplateId(taskConf.getTaskTmpKey());
		deploryTask.setDataDate(dataDate);
		deploryTask.setIsEtlStaus(taskConf.getDependEtl());
		deploryTask.setFlowId(taskConf.getFlowid());
		// Unlike checkRunned, exceptions from the service are not caught here and propagate to the
		// scheduler.
		boolean succ = taskConfService.deploryTask(deploryTask);

		return new ScheduledTaskResult().setSuccess(succ);
		
	}


	@Override
	public void wirteLogger(String dataDate, ScheduledTaskResult result) throws Throwable {
		// 不记录日志
	}

	@Override
	public EasyMap<String, String> checkErrorInfo(String dataDate) throws Throwable {
		// 始终返回检查通过
		return new EasyMap<String, String>().putValue("pass", "true");
	}

}
