/*
 * Implementations hand the scheduler their tasks as a single list.
 */
package jes.pub.runtime;

import java.util.List;

/**
 * 调度任务容器：调度器每次运行时从所有此类型的bean取得任务列表
 */
public interface SchedulerTaskContainer {
	List<AbstractScheduledTask> list();
}
