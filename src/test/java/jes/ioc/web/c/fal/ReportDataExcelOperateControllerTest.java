/*
 * Drives the Excel export and import endpoints through MockMvc and checks the cells of the
 * returned workbooks and the rows written to the database. Export tests download the bytes and
 * read single cells with cell(bytes, sheet, row, column). Import tests build an .xls in memory
 * with xls() and sometimes edit it with POI first. They post it through upload() and then query
 * the target tables with jdbc. upload() fixes the data date to OLD and the request key to the
 * import entry, so only the table, file name, organ and bytes differ between tests.
 */
package jes.ioc.web.c.fal;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.RequestBuilder;

public class ReportDataExcelOperateControllerTest extends FalDataTestSupport {

	@Test
	public void exportWritesTheRowsAndTheirChildRowsIntoTheTemplate() throws Exception {
		// The export fills a stored template with parent rows on sheet 0 and their child rows on
		// sheet 1, and both start at row index 1 in the assertions below.
		byte[] xls = download(get("/dataReportExportExcel.do").param("f", "FAL.0201.export").param("ssId", "FAL").param("tableName", "I6_A01")
				.param("orgId", "I6B1").param("nodeId", "N01").param("gbDataDt", D));
		// The four cells are joined with single spaces, so one comparison checks all of them and a
		// failure shows every value at once.
		assertEquals("R1 现金 1.0 说明", cell(xls, 0, 1, 0) + " " + cell(xls, 0, 1, 1) + " " + cell(xls, 0, 1, 2) + " " + cell(xls, 0, 2, 0));
		// child rows carry the sheet row number of their parent row
		assertEquals("S1 2.0 S2 2.0 结束", cell(xls, 1, 1, 0) + " " + cell(xls, 1, 1, 1) + " " + cell(xls, 1, 2, 0) + " " + cell(xls, 1, 2, 1) + " " + cell(xls, 1, 3, 0));
	}

	@Test
	public void dataQueryExcelWritesTheFilteredRows() throws Exception {
		// The f.t.GB_DATA_DT:eq parameter is a column filter in the same form the list endpoints
		// take; the sheet must hold the two matching rows followed by a summary row.
		byte[] xls = download(get("/dataQueryExcel.do").param("f", "*.0401.dataQueryExcel").param("ssId", "FAL").param("tableName", "I6_A02")
				.param("f.t.GB_DATA_DT:eq", D));
		assertEquals("P1 A1 P2 A2 合计", cell(xls, 0, 1, 0) + " " + cell(xls, 0, 1, 1) + " " + cell(xls, 0, 2, 0) + " " + cell(xls, 0, 2, 1) + " " + cell(xls, 0, 3, 0));
	}

	@Test
	public void importInsertsRowsUnderNewKeys() throws Exception {
		// The first array row is the header line; the data row leaves its key cell empty, so the
		// importer must generate a key (32 characters, per the next query) and store the row as
		// new.
		assertEquals("{\"success\":\"suc\"}", upload("I6_A02", "I6_A02.xls", "I6B1", xls(new String[][] { { "h" }, { "", "N1", "7" } })));
		// One concatenated select checks the whole new row in a single comparison: the generated
		// key's length, BALANCE taken from the third cell, the data date, the organ, and the
		// status, node, check, send, source, operation, filler and month columns that the import
		// fills in.
		assertEquals("32 7 2000-01-31 I6B1 1 N01 0 0 2 EXCEL导入 admin 200001", jdbc.queryForObject("select length(GB_RECORDNUM)||' '||BALANCE||' '||GB_DATA_DT"
				+ "||' '||GB_ORGANKEY||' '||GB_STATUS_CD||' '||GB_NODE_ID||' '||GB_CHECK_STAT||' '||GB_SEND_STAT||' '||GB_DATAFROM||' '||G_OP_TYPE"
				+ "||' '||G_FILL_TELLER||' '||BUOCMONTH from I6_A02 where ACCT_NO='N1'", String.class));
	}

	@Test
	public void importUpdatesExistingRowsOnlyWhileTheyAreBeingFilled() throws Exception {
		// The upload targets two existing keys of organ I6B2, but the test name ties updates to a
		// row being filled: U1 must take balance 5 and the import-modify operation type, while U2
		// keeps its stored balance of 2.
		upload("I6_A02", "I6_A02.xls", "I6B2", xls(new String[][] { { "h" }, { "U1", "U1", "5" }, { "U2", "U2", "6" } }));
		assertEquals("5 0 EXCEL导入修改", jdbc.queryForObject("select BALANCE||' '||GB_CHECK_STAT||' '||G_OP_TYPE from I6_A02 where GB_RECORDNUM='U1'", String.class));
		assertEquals("2", jdbc.queryForObject("select BALANCE from I6_A02 where GB_RECORDNUM='U2'", String.class));
		// A count of two rows for I6B2 at OLD shows that neither key was inserted a second time.
		assertEquals(2, (int) jdbc.queryForObject("select count(*) from I6_A02 where GB_ORGANKEY='I6B2' and GB_DATA_DT=?", Integer.class, OLD));
	}

	@Test
	public void importWritesTheChildSheetToTheChildTable() throws Exception {
		jdbc.update("insert into I6_A01 (GB_RECORDNUM, AMT, GB_DATA_DT, GB_ORGANKEY, GB_NODE_ID) values ('U3',1,?,'I6B1','N01')", OLD);
		jdbc.update("insert into I6_A01S values ('SU3','U3',1,'1')");
		// the child rows name their parent by its sheet row number: 2 is U3, 4 the new row after a missing row
		HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(xls(new String[][] { { "h" }, { "U3", "改", "5" }, { "" }, { "", "新", "6" } },
				new String[][] { { "h" }, { "SU3", "2", "7" }, { "", "4", "8" } })));
		// xls() wrote row index 2 as an empty row; removing it makes getRow(2) return null, so the
		// importer must skip a missing row and still number rows from one (index 1 is number 2,
		// index 3 is number 4).
		wb.getSheetAt(0).removeRow(wb.getSheetAt(0).getRow(2));
		assertEquals("{\"success\":\"suc\"}", upload("I6_A01", "I6_A01.xls", "I6B1", bytes(wb)));
		// U3 was seeded with AMT 1 and its child SU3 with 1; after the import the parent holds 5
		// and the child holds 7, both taken from the sheets.
		assertEquals("5 7", jdbc.queryForObject("select p.AMT||' '||c.ITEM_AMT from I6_A01 p join I6_A01S c on c.GB_RECORDNUM=p.GB_RECORDNUM"
				+ " where p.GB_RECORDNUM='U3'", String.class));
		// The new parent is found through its ITEM_NAME; its child must carry GB_DATAFROM 2, the
		// same source value the insert test expects on parent rows.
		assertEquals("6 8 2", jdbc.queryForObject("select p.AMT||' '||c.ITEM_AMT||' '||c.GB_DATAFROM from I6_A01 p join I6_A01S c"
				+ " on c.GB_RECORDNUM=p.GB_RECORDNUM where p.ITEM_NAME='新'", String.class));
	}

	@Test
	public void importRefusesAFileOfAnotherTableAndSaysWhenItHoldsNoRows() throws Exception {
		// The single data row has every cell empty, so the workbook holds no usable row.
		byte[] blank = xls(new String[][] { { "h" }, { "", "", "" } });
		// The file name names I6_A01 while tableName is I6_A02, and the upload answers fail.
		assertEquals("{\"success\":\"fail\"}", upload("I6_A02", "I6_A01.xls", "I6B1", blank));
		// With a matching file name, the same blank workbook answers sucblank, and the count below
		// confirms that no empty row was stored.
		assertEquals("{\"success\":\"sucblank\"}", upload("I6_A02", "I6_A02.xls", "I6B1", blank));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from I6_A02 where ACCT_NO is null", Integer.class));
	}

	@Test
	public void importTakesADateCellAsItsDate() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(xls(new String[][] { { "h" }, { "", "", "3" } })));
		// Column 1 is the cell that the final query reads back as ACCT_NO.
		Cell date = wb.getSheetAt(0).getRow(1).getCell(1);
		date.setCellValue(new SimpleDateFormat("yyyy-MM-dd").parse(OLD));
		date.setCellStyle(wb.createCellStyle());
		// Built-in format 14 is a date format, so POI treats the numeric cell as a date; the
		// import must store it as yyyy-MM-dd text equal to OLD rather than as the numeric serial
		// value.
		date.getCellStyle().setDataFormat((short) 14);
		upload("I6_A02", "I6_A02.xls", "I6B1", bytes(wb));
		assertEquals("3", jdbc.queryForObject("select BALANCE from I6_A02 where ACCT_NO=?", String.class, OLD));
	}

	/**
	 * Serializes a workbook that was edited in memory back into .xls bytes for upload().
	 */
	private static byte[] bytes(HSSFWorkbook wb) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	/**
	 * Runs the request, requires status 200 and returns the raw body for cell() to parse as a
	 * workbook.
	 */
	private byte[] download(RequestBuilder request) throws Exception {
		return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
	}

	/**
	 * Sends the bytes as multipart part filePath under the given file name, which the import
	 * compares with tableName (see the refusal test), and returns the reply text.
	 */
	private String upload(String table, String fileName, String organ, byte[] file) throws Exception {
		return mvc.perform(fileUpload("/dataReportImportExcel.do").file(new MockMultipartFile("filePath", fileName, "application/vnd.ms-excel", file))
				.param("f", "FAL.0201.import").param("gbDataDt", OLD).param("orgId", organ).param("tableName", table))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}
}
