package jes.pub.runtime;

/**
 * 定时运行的任务：调度器每次运行时以当天日期调用所有此类型bean的run方法
 */
public abstract class Runnable {
	/**
	 * @param dataDate 当天日期 yyyy-MM-dd
	 */
	public abstract void run(String dataDate);
}
