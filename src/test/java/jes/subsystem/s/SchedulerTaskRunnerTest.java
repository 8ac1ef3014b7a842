/*
 * Tests `SchedulerTaskRunner` by registering stub beans in a `StaticApplicationContext` and
 * calling `runOnce` for given dates and times. A container supplies monthly tasks whose offset day
 * and optional start time decide when the current period may run; each task records the data dates
 * it ran for. A plain `Runnable` bean is checked to receive today's date.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.ScheduledTaskResult;
import jes.pub.runtime.SchedulerTaskContainer;
import jes.tools.EasyMap;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;

import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

public class SchedulerTaskRunnerTest {

	/** 记录执行过的数据日期，执行过的期 checkRunned 返回 true */
	static class Task extends AbstractScheduledTask {
		final List<String> runs = new ArrayList<String>();

		Task(Integer offsetDay, String startTime) {
			// Ids follow the offset, so the tasks below are T5 and T10.
			setTaskId("T" + offsetDay);
			setFrequenceType(FrequenceType.MONTH);
			setOffsetDay(offsetDay);
			setStartTime(startTime);
		}

		public boolean checkRunned(String dataDate) {
			return runs.contains(dataDate);
		}

		public ScheduledTaskResult runTask(String dataDate) {
			runs.add(dataDate);
			return new ScheduledTaskResult().setSuccess(true);
		}

		public void wirteLogger(String dataDate, ScheduledTaskResult result) {
		}

		public EasyMap<String, String> checkErrorInfo(String dataDate) {
			return new EasyMap<String, String>().putValue("pass", "true");
		}
	}

	static class Job extends jes.pub.runtime.Runnable {
		final List<String> dates = new ArrayList<String>();

		public void run(String dataDate) {
			dates.add(dataDate);
		}
	}

	/**
	 * Each bean is named by its simple class name plus its hash code, so two beans of the same
	 * class still get distinct names. `refresh` must run before the runner can look beans up.
	 */
	private SchedulerTaskRunner runner(final Object... beans) {
		StaticApplicationContext ctx = new StaticApplicationContext();
		for (Object bean : beans) {
			ctx.getBeanFactory().registerSingleton(bean.getClass().getSimpleName() + bean.hashCode(), bean);
		}
		ctx.refresh();
		SchedulerTaskRunner runner = new SchedulerTaskRunner();
		runner.setApplicationContext(ctx);
		return runner;
	}

	@Test
	public void runsEachTaskOnceWhenItsStartMomentHasCome() {
		// 月频：2024-06 内运行，数据日期为上期期末 2024-05-31
		final Task fifthAt9 = new Task(5, "09:00");
		final Task tenth = new Task(10, "");
		SchedulerTaskRunner runner = runner(new SchedulerTaskContainer() {
			public List<AbstractScheduledTask> list() {
				return Arrays.<AbstractScheduledTask> asList(fifthAt9, tenth);
			}
		});

		runner.runOnce("2024-06-04", "23:59"); // 偏移天数未到
		runner.runOnce("2024-06-05", "08:59"); // 启动时间未到
		assertEquals(0, fifthAt9.runs.size());

		// Both the offset day and the start time are now reached, so the task runs for the end of
		// the previous month.
		runner.runOnce("2024-06-05", "09:00");
		runner.runOnce("2024-06-05", "10:00"); // 本期已执行过
		assertEquals(Arrays.asList("2024-05-31"), fifthAt9.runs);
		assertEquals(0, tenth.runs.size());

		runner.runOnce("2024-06-10", "00:00"); // 无启动时间：当天任何时间
		// Day 6 is past offset day 5, so this run happens at 08:00 even though the start time is
		// 09:00. T10 stays at one run because July 10 has not come.
		runner.runOnce("2024-07-06", "08:00"); // 下一期：启动日已过，不再看时间
		assertEquals(Arrays.asList("2024-05-31", "2024-06-30"), fifthAt9.runs);
		assertEquals(Arrays.asList("2024-05-31"), tenth.runs);
	}

	@Test
	public void runnableBeansGetToday() {
		Job job = new Job();
		// The argument-less `runOnce` hands each `Runnable` today's date from `DateUtil.getToday`.
		runner(job).runOnce();
		assertEquals(Arrays.asList(DateUtil.getToday()), job.dates);
	}
}
