/*
 * Supplies the scheduler with runnable task templates. list reads every template and keeps only
 * those whose start type is "S" and whose flag is "Y". registerTaskTemplate wraps each kept
 * template in a RuntimeTaskTemplate carrying its config, the shared TaskConfService, the id
 * "FAL-TASK:" plus the template key, the frequency type, the offset day and the start time.
 */
package jes.ioc.s.fal;

import java.util.LinkedList;
import java.util.List;

import jes.fal.common.RuntimeTaskTemplate;
import jes.ioc.dao.fal.T3rTaskConfMapper;
import jes.ioc.entity.fal.T3rTaskConf;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.SchedulerTaskContainer;
import jes.subsystem.s.SchedulerTaskRunner;
import jes.tools.frequence.FrequenceType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskTemplateFactoryService implements SchedulerTaskContainer {
	@Autowired
	private SchedulerTaskRunner schedulerTaskRunner;
	
	
	@Autowired
	private TaskConfService taskConfService;
	
	@Autowired
	private T3rTaskConfMapper taskConfMapper;
	
	private RuntimeTaskTemplate registerTaskTemplate(T3rTaskConf taskConf){
		RuntimeTaskTemplate ins = new RuntimeTaskTemplate();
		ins.setTaskConf(taskConf);
		ins.setTaskConfService(taskConfService);
		ins.setTaskId("FAL-TASK:"+taskConf.getTaskTmpKey());
		ins.setFrequenceType(FrequenceType.getTypeByString(taskConf.getFrequency()));
		// A null offset day makes this throw, which aborts list for every template, not just this
		// one.
		ins.setOffsetDay(Integer.valueOf(taskConf.getOffsetDay()));
		ins.setStartTime(taskConf.getTaskautomatic());
		return ins;
	}
	
	public List<AbstractScheduledTask> list() {
		List<T3rTaskConf> allTasks = taskConfMapper.getAllTaskTemplate();
		List<AbstractScheduledTask> taskList = new LinkedList<AbstractScheduledTask>();
		for(T3rTaskConf items:allTasks){
			if("S".equals(items.getStartType()) && "Y".equals(items.getFlag())){
				taskList.add(this.registerTaskTemplate(items));
			}
		}
		return taskList;
	}
}
