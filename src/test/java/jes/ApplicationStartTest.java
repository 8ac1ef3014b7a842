/*
 * Smoke test that the full application context starts on the test database. A page request must
 * render HTML carrying a script tag, and after a row is inserted directly with JDBC, the list
 * endpoint must return that row as JSON.
 */
package jes;

import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;

public class ApplicationStartTest extends AppTestSupport {

	@Test
	public void rendersAPageAndAnswersJson() throws Exception {
		mvc.perform(get("/ReportInstManage.do").param("f", "FAL.0607").param("ssId", "FAL").param("pageId", "1"))
				.andExpect(status().isOk())
				.andExpect(content().string(containsString("<script")))
				.andExpect(content().string(containsString("ReportInstManage")));
		// The row is written straight to the table so the JSON answer has a known OBJCODE to look
		// for.
		jdbc.update("insert into T3R_ORGAN_SUBMIT (OBJCODE, OBJCODE_NAME, LICENSETYPE, ORGANKEY) values ('START01', 'Start organ', '1', 'B01')");
		mvc.perform(get("/getT3R_ORGAN_SUBMITList.ajax").param("f", "FAL.0607.list"))
				.andExpect(status().isOk())
				.andExpect(content().string(containsString("\"OBJCODE\":\"START01\"")));
	}
}
