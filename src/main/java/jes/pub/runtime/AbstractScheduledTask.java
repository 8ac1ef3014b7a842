/*
 * Subclasses implement the four per-date steps, each called with the same data date string. The
 * schedule settings are plain fields set from outside. runTask's ScheduledTaskResult is the value
 * wirteLogger receives.
 */
package jes.pub.runtime;

import jes.tools.EasyMap;
import jes.tools.frequence.FrequenceType;

/**
 * 调度任务的基类。<br>
 * 由 jes.subsystem.s.SchedulerTaskRunner 按频率、偏移天数和启动时间计算数据日期，
 * 依次调用 checkRunned -> checkErrorInfo -> runTask -> wirteLogger。
 */
public abstract class AbstractScheduledTask {
	/** 任务标识 */
	private String taskId;
	/** 任务频率 */
	private FrequenceType frequenceType;
	/** 期末之后的偏移天数 */
	private Integer offsetDay;
	/** 启动时间 HH:mm，为空时不限 */
	private String startTime;

	/** 该数据日期的任务是否已经执行过 */
	public abstract boolean checkRunned(String dataDate) throws Throwable;

	/** 执行任务 */
	public abstract ScheduledTaskResult runTask(String dataDate) throws Throwable;

	/** 记录执行结果 */
	public abstract void wirteLogger(String dataDate, ScheduledTaskResult result) throws Throwable;

	/** 执行前检查，"pass"为"true"时才执行 */
	public abstract EasyMap<String, String> checkErrorInfo(String dataDate) throws Throwable;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public FrequenceType getFrequenceType() {
		return frequenceType;
	}

	public void setFrequenceType(FrequenceType frequenceType) {
		this.frequenceType = frequenceType;
	}

	/**
	 * Integer rather than int, so an unset offset is null rather than 0.
	 */
	public Integer getOffsetDay() {
		return offsetDay;
	}

	public void setOffsetDay(Integer offsetDay) {
		this.offsetDay = offsetDay;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
