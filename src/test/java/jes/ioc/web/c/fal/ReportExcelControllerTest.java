/*
 * Checks the page that lists submitting organs and the endpoint that packs one .xls per configured
 * report into a zip for an object code and a date. The zip test unpacks every entry into a map
 * keyed by entry name and reads cells from the named files. The failure test overwrites one stored
 * template with bytes that are not a workbook, so that building the zip fails.
 */
package jes.ioc.web.c.fal;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

public class ReportExcelControllerTest extends FalDataTestSupport {

	@Test
	public void pageListsTheSubmittingOrgans() throws Exception {
		mvc.perform(get("/falExcelGeneration.do").param("f", "*.0305").param("ssId", "FAL")).andExpect(status().isOk())
				.andExpect(content().string(containsString("OBJCODE: \"I6OBJ\"")));
	}

	@Test
	public void zipHoldsTheFinalRowsOfEachConfiguredReport() throws Exception {
		byte[] zip = mvc.perform(get("/reportExcel.do").param("f", "FAL.0405").param("ssId", "FAL").param("dataDt", D.substring(0, 8) + "01")
				.param("objCode", "I6OBJ")).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		// getNextEntry moves to the next entry each time, and the inner loop drains the current
		// entry byte by byte until read returns -1 at its end.
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) {
				out.write(b);
			}
			files.put(e.getName(), out.toByteArray());
		}
		// I6_A03 has no T30_REPORT_EXCEL template and gets no entry
		assertEquals(false, files.containsKey("I6_A03.xls"));
		// Row index 1 must hold an empty first cell, so only the single final row of I6_A01 is
		// written.
		assertEquals("I6B2 投资 ", cell(files.get("I6_A01.xls"), 0, 0, 0) + " " + cell(files.get("I6_A01.xls"), 0, 0, 1) + " " + cell(files.get("I6_A01.xls"), 0, 1, 0));
		assertEquals("A1 ", cell(files.get("I6_A02.xls"), 0, 0, 0) + " " + cell(files.get("I6_A02.xls"), 0, 1, 0));
	}

	@Test
	public void downloadFailsWhenAReportCannotBeWritten() throws Exception {
		// Because I6_A02's template no longer parses as a workbook, that report cannot be written,
		// and the whole download answers 500 instead of a partial zip.
		jdbc.update("update T30_REPORT_EXCEL set EXCELTEMP=? where TABLE_NAME='I6_A02'", "kein xls".getBytes());
		mvc.perform(get("/reportExcel.do").param("f", "FAL.0405").param("ssId", "FAL").param("dataDt", D).param("objCode", "I6OBJ"))
				.andExpect(status().isInternalServerError());
	}
}
