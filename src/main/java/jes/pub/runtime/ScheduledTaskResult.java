/*
 * Result of one task run. success is false until it is set, and setSuccess returns this so calls
 * can be chained.
 */
package jes.pub.runtime;

/**
 * 一次调度任务执行的结果
 */
public class ScheduledTaskResult {
	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public ScheduledTaskResult setSuccess(boolean success) {
		this.success = success;
		return this;
	}
}
