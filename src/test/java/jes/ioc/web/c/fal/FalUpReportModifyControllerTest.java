/*
 * Tests the upper-report-modify page and its data endpoint on the FAL fixture from
 * FalDataTestSupport. The modify helper queries date D, with order "First" over all three reports
 * or "Second" over I6_A02 only. The row helper picks the I6_A02 row of one organ from the returned
 * list.
 */
package jes.ioc.web.c.fal;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class FalUpReportModifyControllerTest extends FalDataTestSupport {

	@Test
	public void pageShowsTheSubSystemsReportsAndOrgans() throws Exception {
		// The function code uses the wildcard "*" prefix, and the sub-system comes from ssId.
		mvc.perform(get("/upReportModify.do").param("f", "*.0209").param("ssId", "FAL")).andExpect(status().isOk())
				.andExpect(content().string(allOf(containsString("REPORT_KEY: \"I6_A02\""), containsString("ORG_ID: \"I6B1\""))));
	}

	@Test
	public void recordsGroupedFirstThenListedWithStatesTranslated() throws Exception {
		Map<String, Object> first = modify("First");
		// Six groups for date D: I6_A01 with I6B1, I6B2 and I6B3; I6_A02 with I6B1 and I6B2; and
		// I6_A03 with I6B1, so the admin authority limits do not apply here.
		assertEquals(6, first.get("count"));
		assertEquals("{REPORT_NAME=负债表, REPORTKEY=I6_A02, GB_ORGANKEY=I6B2, GB_DATA_DT=" + D + ", GB_ORGANNAME=六二行}", row(first, "I6B2").toString());
		Map<String, Object> second = modify("Second");
		// "Second" lists the I6_A02 records dated D, P1 and P2; U1 and U2 carry OLD.
		assertEquals(2, second.get("count"));
		Map<String, Object> p2 = row(second, "I6B2");
		// P2's check state 0 and send state 24 come back as display names, next to the organ name.
		assertEquals("未校验 回执错误 六二行", p2.get("GB_CHECK_STAT") + " " + p2.get("GB_SEND_STAT") + " " + p2.get("GB_ORGANNAME"));
	}

	@Test
	public void recordsComeOnePageAtATime() throws Exception {
		Map<String, Object> page = modify("First", "2");
		// With limit 2, the count still reports all six groups while the list holds two.
		assertEquals(6, page.get("count"));
		assertEquals(2, ((List<?>) page.get("upReportModifys")).size());
	}

	private Map<String, Object> modify(String order) throws Exception {
		return modify(order, "20");
	}

	private Map<String, Object> modify(String order, String limit) throws Exception {
		String json = mvc.perform(get("/getUpReportModify.ajax").param("f", "*.0209").param("ssId", "FAL").param("start", "0").param("limit", limit)
				.param("order", order).param("f.m.GB_DATA_DT:eq", D).param("f.m.REPORTKEY:in", "First".equals(order) ? "I6_A01,I6_A02,I6_A03" : "I6_A02"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		return new ObjectMapper().readValue(json, Map.class);
	}

	/**
	 * Returns null when no I6_A02 row of that organ is listed.
	 */
	private static Map<String, Object> row(Map<String, Object> result, String organ) {
		for (Map<String, Object> row : (List<Map<String, Object>>) result.get("upReportModifys")) {
			if (organ.equals(row.get("GB_ORGANKEY")) && "I6_A02".equals(row.get("REPORTKEY"))) {
				return row;
			}
		}
		return null;
	}
}
