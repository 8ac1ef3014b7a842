/*
 * Runs periodic scheduling passes on a single background thread between start() and stop(). Each
 * pass asks every SchedulerTaskContainer bean for its tasks, runs those whose previous period is
 * due, not yet run and passes checkErrorInfo, then calls every jes.pub.runtime.Runnable bean with
 * today's date. Failures are caught per container, per task, per runnable and per pass, so one
 * failure is logged and the rest still run. runOnce(today, now) takes date and time as strings, so
 * a pass can be driven with fixed values.
 */
package jes.subsystem.s;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.ScheduledTaskResult;
import jes.pub.runtime.SchedulerTaskContainer;
import jes.tools.EasyMap;
import jes.tools.frequence.Frequence;
import jes.utils.DateUtil;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

/**
 * 平台调度器。<br>
 * 按配置 scheduler.interval（秒，<=0 时不启动定时器）定期运行一次：<br>
 * 1.所有 SchedulerTaskContainer bean 列出的任务，按任务频率取“当天所在期的上一期”的数据日期，
 * 到了启动时刻（期末数据日期 + 偏移天数 当天的启动时间）且该期尚未执行过时执行一次；<br>
 * 2.所有 jes.pub.runtime.Runnable bean，以当天日期调用 run。<br>
 * bean 在每次运行时才从 ApplicationContext 中取得，避免与容器 bean 相互注入造成循环。
 */
@Service
public class SchedulerTaskRunner implements ApplicationContextAware {
	private static final Logger logger = Logger.getLogger(SchedulerTaskRunner.class);

	private ApplicationContext applicationContext;

	private ScheduledExecutorService executor;

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	/** 按配置的间隔启动定时器 */
	@PostConstruct
	public void start() {
		// The value is in seconds and defaults to 60; a non-numeric value makes parseLong throw,
		// which fails bean startup.
		long interval = Long.parseLong(JesConfig.getConfigValue("scheduler.interval", "60").trim());
		if (interval <= 0) {
			logger.info("scheduler.interval=" + interval + "，不启动调度");
			return;
		}
		executor = Executors.newSingleThreadScheduledExecutor();
		// With a fixed delay the next pass starts one interval after the previous one ends, so
		// passes never overlap; the catch matters because an exception escaping run() would cancel
		// all later executions.
		executor.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				try {
					runOnce();
				} catch (Throwable e) {
					logger.error("runOnce()", e);
				}
			}
		}, interval, interval, TimeUnit.SECONDS);
	}

	@PreDestroy
	public void stop() {
		if (executor != null) {
			// shutdownNow also interrupts a pass that is in progress.
			executor.shutdownNow();
		}
	}

	/** 以当前日期和时间运行一次 */
	public void runOnce() {
		runOnce(DateUtil.getToday(), new SimpleDateFormat("HH:mm").format(new Date()));
	}

	/**
	 * @param today 当天 yyyy-MM-dd
	 * @param now   当前时间 HH:mm
	 */
	void runOnce(String today, String now) {
		for (SchedulerTaskContainer container : applicationContext.getBeansOfType(SchedulerTaskContainer.class).values()) {
			List<AbstractScheduledTask> tasks;
			try {
				tasks = container.list();
			} catch (Throwable e) {
				logger.error("list() - " + container.getClass().getName(), e);
				continue;
			}
			for (AbstractScheduledTask task : tasks) {
				try {
					runTask(task, today, now);
				} catch (Throwable e) {
					logger.error("runTask - taskId=" + task.getTaskId(), e);
				}
			}
		}
		for (jes.pub.runtime.Runnable runnable : applicationContext.getBeansOfType(jes.pub.runtime.Runnable.class).values()) {
			try {
				runnable.run(today);
			} catch (Throwable e) {
				logger.error("run(String) - " + runnable.getClass().getName(), e);
			}
		}
	}

	private void runTask(AbstractScheduledTask task, String today, String now) throws Throwable {
		// 当天所在期的上一期的数据日期（与手工下发时的计算相同）
		String dataDate = Frequence.getInstance(today, task.getFrequenceType()).prev().getDataDate();
		// The date/time check and the already-run check come first, so checkErrorInfo is only
		// called for a due period that has not run.
		if (!isStartMoment(task, dataDate, today, now) || task.checkRunned(dataDate)) {
			return;
		}
		EasyMap<String, String> check = task.checkErrorInfo(dataDate);
		// A null result, or a "pass" value other than the exact string "true", skips the run
		// without calling wirteLogger, so the same period is tried again on the next pass.
		if (check == null || !"true".equals(check.get("pass"))) {
			logger.warn("checkErrorInfo - taskId=" + task.getTaskId() + ", dataDate=" + dataDate + ": " + check);
			return;
		}
		logger.info("runTask - taskId=" + task.getTaskId() + ", dataDate=" + dataDate);
		ScheduledTaskResult result = task.runTask(dataDate);
		task.wirteLogger(dataDate, result);
	}

	/**
	 * 启动时刻 = 数据日期（期末）+ 偏移天数 当天的启动时间；启动时间为空或不是 HH:mm 时不限时间。
	 */
	private boolean isStartMoment(AbstractScheduledTask task, String dataDate, String today, String now) {
		// Example: a MONTH task checked on the 5th of a month gets the last day of the previous
		// month as dataDate; with offsetDay 3 the start day is the 3rd, already past, so the task
		// is due at any time, and with offsetDay 5 the start day is today and startTime decides.
		int offsetDay = task.getOffsetDay() == null ? 0 : task.getOffsetDay().intValue();
		LocalDate startDay = LocalDate.parse(dataDate).plusDays(offsetDay);
		int cmp = LocalDate.parse(today).compareTo(startDay);
		if (cmp != 0) {
			return cmp > 0;
		}
		String startTime = task.getStartTime() == null ? "" : task.getStartTime().trim();
		// Accepts H:mm or HH:mm, e.g. "8:30" means 510 minutes; anything else, including an empty
		// value, means no time limit on the start day.
		if (!startTime.matches("\\d{1,2}:\\d{2}")) {
			return true;
		}
		return minutes(now) >= minutes(startTime);
	}

	private static int minutes(String hhmm) {
		// "09:05" gives 9 * 60 + 5 = 545.
		String[] s = hhmm.trim().split(":");
		return Integer.parseInt(s[0]) * 60 + Integer.parseInt(s[1]);
	}
}
