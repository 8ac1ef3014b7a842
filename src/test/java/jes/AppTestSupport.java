package jes;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

/**
 * Starts the application's own configuration (applicationContext.xml) on the in-memory H2 database
 * that the surefire settings name, and drives it through the dispatcher with MockMvc.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class AppTestSupport {
	@Autowired
	protected WebApplicationContext wac;
	@Autowired
	protected DataSource dataSource;
	protected MockMvc mvc;
	protected JdbcTemplate jdbc;

	@Before
	public void setUpMvc() {
		// Rebuilt for every test. Spring caches the application context and its in-memory database
		// across test classes with the same configuration, so rows written by one test are visible
		// to later ones.
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
		jdbc = new JdbcTemplate(dataSource);
	}

	/** the threads running code of the given class or of its inner classes */
	protected static Set<Thread> threadsIn(Class<?> type) {
		Set<Thread> threads = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : e.getValue()) {
				// A prefix match also catches inner classes ("Outer$Inner") and any class whose
				// name begins with the same text.
				if (frame.getClassName().startsWith(type.getName())) {
					threads.add(e.getKey());
				}
			}
		}
		return threads;
	}

	protected static boolean sleeping(Thread t) {
		StackTraceElement[] stack = t.getStackTrace();
		// startsWith also covers JDKs whose native frame under Thread.sleep has a longer name; a
		// thread that has ended has an empty stack and counts as not sleeping.
		return stack.length > 0 && stack[0].getMethodName().startsWith("sleep");
	}
}
