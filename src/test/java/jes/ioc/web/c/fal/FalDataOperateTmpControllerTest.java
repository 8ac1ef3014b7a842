/*
 * Drives the FAL data workflow pages and the report-data store endpoint through MockMvc against
 * the fixture that FalDataTestSupport builds before each test. The page test checks that each
 * rendered page carries only the reports and organs granted to user admin, plus the month-end date
 * D. The store helper fetches one page of getReportDataStore.ajax, limited to reports
 * I6_A01..I6_A03 and date D, with optional switch parameters appended to the URL. The counts
 * helper turns each returned row into a "report organ" key with a space-separated string of
 * fourteen status columns. It keeps them in a TreeMap, so toString and keySet come out in a fixed
 * order. A last test reads the check results, both as JSON and as an Excel export.
 */
package jes.ioc.web.c.fal;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class FalDataOperateTmpControllerTest extends FalDataTestSupport {

	@Test
	public void workflowPagesShowTheUsersReportsOrgansAndDates() throws Exception {
		// A flat table of triples: the URL, the function code sent as parameter f, and the
		// expected page title; the loop below steps by 3 to take one triple at a time.
		String[] pages = { "dataCollection.do", "FAL.0201", "数据填报", "dataCheck.do", "FAL.0202", "数据校验", "dataReview.do", "FAL.0203", "数据复核",
				"dataAudit.do", "FAL.0204", "数据上级审核", "dataFillStatistic.do", "FAL.0207", "数据填报统计", "highDataModify.do", "FAL.0208", "最高权限数据修改" };
		for (int i = 0; i < pages.length; i += 3) {
			// I6_A01 and I6B2 must appear while I6_A03 and I6B3 must not, because the fixture
			// grants admin only reports I6_A01 and I6_A02 and organs I6B1 and I6B2.
			mvc.perform(get("/" + pages[i]).param("f", pages[i + 1])).andExpect(status().isOk()).andExpect(content().string(allOf(
					containsString("title: \"" + pages[i + 2] + "\""), containsString("REPORT_KEY: \"I6_A01\""), not(containsString("REPORT_KEY: \"I6_A03\"")),
					containsString("ORG_ID: \"I6B2\""), not(containsString("ORG_ID: \"I6B3\"")), containsString("GB_DATA_DT: \"" + D + "\""))));
		}
	}

	@Test
	public void reportDataStoreCountsTheRowsOfEachReportAndOrgan() throws Exception {
		// Authority leaves two reports for two organs, so the total is 4.
		Map<String, Object> result = store("", 0, 20);
		assertEquals(4, result.get("total"));
		// not checked, passed, failed, total, column check failed; fill, review, audit, final; not packed, packed, sent, receipt ok, receipt error
		assertEquals("{I6_A01 I6B1=0 1 1 2 1 1 1 0 0 1 1 0 0 0, I6_A01 I6B2=0 1 0 1 0 0 0 0 1 1 0 0 0 0, "
				+ "I6_A02 I6B1=0 1 0 1 0 0 0 0 1 1 0 0 0 0, I6_A02 I6B2=1 0 0 1 0 1 0 0 0 0 0 0 0 1}", counts(result).toString());
	}

	@Test
	public void authoritySwitchesWidenTheOrgansAndReports() throws Exception {
		// The baseline without switches yields the same four keys, for comparison with the widened
		// calls below.
		assertEquals("[I6_A01 I6B1, I6_A01 I6B2, I6_A02 I6B1, I6_A02 I6B2]", counts(store("", 0, 20)).keySet().toString());
		// upper audit: organs whose superior (or which, as roots) the user may see; reports still by authority
		assertEquals("[I6_A01 I6B1, I6_A01 I6B2, I6_A01 I6B3, I6_A02 I6B1, I6_A02 I6B2, I6_A02 I6B3]",
				counts(store("&isUpAudit=Y", 0, 20)).keySet().toString());
		// With isHighAuth both authority limits drop, and the total of 9 matches the three task
		// reports times the three task organs, including I6_A03 and I6B3.
		assertEquals(9, store("&isHighAuth=Y", 0, 20).get("total"));
	}

	@Test
	public void pagesOfTheStoreHoldEveryRowOnce() throws Exception {
		Map<String, String> all = new TreeMap<String, String>();
		// Starts 0, 2, 4, 6 and 8 with limit 2 give five pages, the last holding one row; a
		// repeated key would collapse in the TreeMap and a skipped row would be missing, so 9
		// distinct keys proves full coverage.
		for (int start = 0; start < 9; start += 2) {
			Map<String, Object> page = store("&isHighAuth=Y", start, 2);
			assertEquals(9, page.get("total"));
			all.putAll(counts(page));
		}
		assertEquals(9, all.size());
	}

	@Test
	public void checkResultsAsJsonAndExcel() throws Exception {
		// The table_name filter keeps only I6_A01, for which the fixture holds exactly two check
		// results, both on record R2.
		String json = mvc.perform(get("/getCheckResultList.ajax").param("f", "FAL.0002").param("start", "0").param("limit", "10")
				.param("f.t.table_name:eq", "I6_A01")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		Map<String, Object> result = new ObjectMapper().readValue(json, Map.class);
		assertEquals(2, result.get("count"));
		Map<String, Object> first = ((List<Map<String, Object>>) result.get("list")).get(0);
		// The first result is the AMT check, joined to its column name, organ name and report name
		// from the fixture tables.
		assertEquals("金额 六一行 资产表", first.get("COL_NAME2") + " " + first.get("ORG_NAME") + " " + first.get("REPORT_NAME"));
		byte[] xls = mvc.perform(get("/reportCheckErroExcel.do").param("f", "FAL.0002").param("f.t.table_name:eq", "I6_A01"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
		// Column 9 of the export holds a header on row 0 and the two descriptions on rows 1 and 2;
		// row 3 does not exist, so cell returns "" and the expected text ends with a space.
		assertEquals("错误描述 金额错误 名称错误 ", cell(xls, 0, 0, 9) + " " + cell(xls, 0, 1, 9) + " " + cell(xls, 0, 2, 9) + " " + cell(xls, 0, 3, 9));
	}

	private Map<String, Object> store(String switches, int start, int limit) throws Exception {
		// The switches string is concatenated raw into the query, so callers pass it with a
		// leading "&".
		String json = mvc.perform(get("/getReportDataStore.ajax?f=FAL.0201&f.rep.REPORTKEYS:in=I6_A01,I6_A02,I6_A03" + switches)
				.param("f.tak.GB_DATA_DT:like", D).param("start", "" + start).param("limit", "" + limit))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		return new ObjectMapper().readValue(json, Map.class);
	}

	private static Map<String, String> counts(Map<String, Object> result) {
		// The order of this array fixes the order of the numbers in each value, matching the
		// legend in the count test; a missing column appends the text "null".
		String[] cols = { "NOTCHECK", "SUCCESSCHECK", "FAILCHECK", "TOTAL", "COLSCHECKFAIL", "DATAFILL", "DATAREVIEW", "DATAAUDIT", "DATAFINISH",
				"NOTPACK", "HADPACK", "HADSEND", "BACKSUCCESS", "BACKFAIL" };
		Map<String, String> counts = new TreeMap<String, String>();
		for (Map<String, Object> row : (List<Map<String, Object>>) result.get("reportData")) {
			StringBuilder b = new StringBuilder();
			for (String col : cols) {
				b.append(b.length() == 0 ? "" : " ").append(row.get(col));
			}
			// Rows are keyed by report and organ, and a second row with the same key would
			// overwrite the first, which the paging test relies on to expose repeats.
			counts.put(row.get("REPORTKEYS") + " " + row.get("ORG_ID"), b.toString());
		}
		return counts;
	}
}
