/*
 * Base class for the FAL controller tests. Before each test it stores three organs, the
 * authorities of admin, and four report definitions with columns and Excel templates. It also
 * creates and fills the data tables, extends the view VI_FAL_TRR_COMMON_FIELD with them, and adds
 * task, submit-flow, MTS and check-result rows. After each test it restores the saved view
 * definition, drops the tables and deletes every row whose key starts with I6. The xls and cell
 * helpers build and read HSSF workbooks in memory for template bytes and export checks.
 */
package jes.ioc.web.c.fal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

import jes.AppTestSupport;
import jes.pub.runtime.Login;
import jes.utils.DateUtil;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Before;

/**
 * FAL reports I6_A01 (child I6_A01S), I6_A02, I6_A03 with data tables, Excel templates, one task instance for the
 * organs I6B1..I6B3 on the month end D, and the authorities of the signed-in user admin: organs I6B1, I6B2 and
 * reports I6_A01, I6_A02. Rows dated 2000-01-31 are for the import tests.
 */
public abstract class FalDataTestSupport extends AppTestSupport {
	/**
	 * Because D depends on the run date, tests must compare against D and never against a fixed
	 * date; OLD rows stay outside every filter on D.
	 */
	static final String D = DateUtil.getLastDay(DateUtil.getToday(), "yyyy-MM-dd");
	static final String OLD = "2000-01-31";
	/**
	 * The absolute path is stored as the MTS FILE_PATH of the submit body I6OBJ.
	 */
	static final String EXCEL_DIR = new File("target/i6mts").getAbsolutePath();
	/**
	 * Columns shared by the three main data tables, appended after each table's own columns; the
	 * view branches built below select from them.
	 */
	static final String COMMON = "GB_DATA_DT varchar(10), GB_ORGANKEY varchar(64), GB_STATUS_CD varchar(2), GB_SEND_STAT varchar(2),"
			+ " GB_CHECK_STAT varchar(2), G_COLS_CHECK_STAT varchar(2), GB_NODE_ID varchar(3), GB_DATAFROM varchar(2), G_FEEDBACK_DATE varchar(20),"
			+ " G_FILL_TELLER varchar(64), G_OP_TYPE varchar(40), G_OP_ORS varchar(64), G_OP_DT varchar(20), ACTIONTYPE varchar(1), SNOCODE varchar(64), BUOCMONTH varchar(6)";
	/**
	 * The %s takes the table's own columns; values then follow in this order: record number, own
	 * columns, date, organ, status, send state, check state, column check state, node.
	 */
	static final String ROW = " (GB_RECORDNUM, %s, GB_DATA_DT, GB_ORGANKEY, GB_STATUS_CD, GB_SEND_STAT, GB_CHECK_STAT, G_COLS_CHECK_STAT, GB_NODE_ID) values ";

	private String view;

	@Before
	public void installFalData() throws Exception {
		// I6B3 exists but gets no authority row, which is what the page and store tests use to
		// show filtering.
		jdbc.update("insert into JES_INST (INST_ID, INST_NAME) values ('I6B1','六一行'),('I6B2','六二行'),('I6B3','六三行')");
		jdbc.update("insert into JES_INST_AUTHORITY values ('admin','I6B1','FAL'),('admin','I6B2','FAL')");
		jdbc.update("insert into JES_RES_AUTHORITY values ('admin','REPORT','I6_A01','FAL'),('admin','REPORT','I6_A02','FAL')");
		// I6_A01S is a sub form: MAIN_TABLE_FLAG N and MAIN_TAB_ID pointing at I6_A01.
		jdbc.update("insert into T30_REPORT_FORM (REPORT_KEY,REG_REPORT_ID,REPORT_NAME,TABLE_NAME,SS_ID,MAIN_TABLE_FLAG,BUSS_FLAG,FLAG,MAIN_TAB_ID)"
				+ " values ('I6_A01','I6A01','资产表','I6_A01','FAL','Y','Y','Y',null), ('I6_A01S','I6A01S','资产明细','I6_A01S','FAL','N','Y','Y','I6_A01'),"
				+ " ('I6_A02','I6A02','负债表','I6_A02','FAL','Y','Y','Y',null), ('I6_A03','I6A03','损益表','I6_A03','FAL','Y','Y','Y',null)");
		jdbc.update("insert into T30_REPORT_COLS (REPORT_KEY,COL_ID,COL_NAME,DATA_TYPE,PK_FLAG,SHOWFLAG,SHOWSEQ) values"
				+ " ('I6_A01','GB_RECORDNUM','记录号','VARCHAR','Y','Y',1),('I6_A01','ITEM_NAME','项目','VARCHAR',null,'Y',2),('I6_A01','AMT','金额','DECIMAL',null,'Y',3),"
				+ " ('I6_A01S','SUB_ID','明细号','VARCHAR','Y','Y',1),('I6_A01S','GB_RECORDNUM','主表记录','VARCHAR',null,'Y',2),('I6_A01S','ITEM_AMT','明细金额','DECIMAL',null,'Y',3),"
				+ " ('I6_A02','GB_RECORDNUM','记录号','VARCHAR','Y','Y',1),('I6_A02','ACCT_NO','账号','VARCHAR',null,'Y',2),('I6_A02','BALANCE','余额','DECIMAL',null,'Y',3),"
				+ " ('I6_A03','GB_RECORDNUM','记录号','VARCHAR','Y','Y',1)");
		// One statement is shared by all four versions, with the report key and the template bytes
		// as the two parameters.
		String version = "insert into T30_REPORT_VERSION (REPORT_KEY,VERSION_ID,START_DATE,FIX_ROWS,FIX_COLS,EXECL_TAMPLATE) values (?,'V1','2000-01-01',1,3,?)";
		// The I6_A01 template has two sheets: main-record placeholders, and a jx:forEach loop over
		// the I6_A01S sub rows.
		jdbc.update(version, "I6_A01", xls(new String[][] { { "记录号", "项目", "金额" }, { "${main.GB_RECORDNUM}", "${main.ITEM_NAME}", "${main.AMT}" }, { "说明" } },
				new String[][] { { "明细号", "主表行", "明细金额" }, { "<jx:forEach items=\"${I6_A01S}\" var=\"r\">" },
						{ "${r.SUB_ID}", "${r.GB_RECORDNUM_ROW}", "${r.ITEM_AMT}" }, { "</jx:forEach>" }, { "结束" } }));
		// I6_A01S and I6_A03 get a version with a null template.
		jdbc.update(version, "I6_A01S", null);
		jdbc.update(version, "I6_A02", xls(new String[][] { { "记录号", "账号", "余额" }, { "${main.GB_RECORDNUM}", "${main.ACCT_NO}", "${main.BALANCE}" }, { "合计" } }));
		jdbc.update(version, "I6_A03", null);
		// Each T30_REPORT_EXCEL row pairs a table with a query and a one-row template whose
		// placeholders name that query's columns.
		jdbc.update("insert into T30_REPORT_EXCEL values (?,?,?),(?,?,?)", "I6_A01", "select t1.GB_ORGANKEY, t1.ITEM_NAME from I6_A01 t1",
				xls(new String[][] { { "${i6a01.GB_ORGANKEY}", "${i6a01.ITEM_NAME}" } }), "I6_A02", "select ACCT_NO from I6_A02",
				xls(new String[][] { { "${i6a02.ACCT_NO}" } }));
		jdbc.execute("create table I6_A01 (GB_RECORDNUM varchar(32) primary key, ITEM_NAME varchar(40), AMT decimal(18,2), " + COMMON + ")");
		jdbc.execute("create table I6_A01S (SUB_ID varchar(32) primary key, GB_RECORDNUM varchar(32), ITEM_AMT decimal(18,2), GB_DATAFROM varchar(2))");
		jdbc.execute("create table I6_A02 (GB_RECORDNUM varchar(32) primary key, ACCT_NO varchar(40), BALANCE decimal(18,2), " + COMMON + ")");
		jdbc.execute("create table I6_A03 (GB_RECORDNUM varchar(32) primary key, " + COMMON + ")");
		// R2 carries failed check states, node N02 and send state 21; R3 has status 99 at node
		// N99; R4 belongs to the ungranted organ I6B3.
		jdbc.update("insert into I6_A01" + String.format(ROW, "ITEM_NAME, AMT") + "('R1','现金',1,?,'I6B1','1','0','1','0','N01'),"
				+ " ('R2','贷款',2,?,'I6B1','1','21','2','2','N02'), ('R3','投资',3,?,'I6B2','99','0','1','0','N99'), ('R4','现金',4,?,'I6B3','1','0','0','0','N01')", D, D, D, D);
		jdbc.update("insert into I6_A01S values ('S1','R1',0.5,'1'),('S2','R1',0.5,'1')");
		// U1 and U2 are dated OLD, so only P1 and P2 count for date D.
		jdbc.update("insert into I6_A02" + String.format(ROW, "ACCT_NO, BALANCE") + "('P1','A1',10,?,'I6B1','99','0','1','0','N99'),"
				+ " ('P2','A2',20,?,'I6B2','1','24','0','0','N01'), ('U1','U1',1,?,'I6B2','1','0','1','0','N01'), ('U2','U2',2,?,'I6B2','99','0','1','0','N99')", D, D, OLD, OLD);
		jdbc.update("insert into I6_A03" + String.format(ROW, "SNOCODE") + "('Q1',null,?,'I6B1','1','0','1','0','N01')", D);
		// add the data tables to the sub-system's view, keeping what it already unions
		view = jdbc.queryForObject("select VIEW_DEFINITION from INFORMATION_SCHEMA.VIEWS where TABLE_NAME='VI_FAL_TRR_COMMON_FIELD'", String.class);
		String all = view;
		for (String t : new String[] { "I6_A01", "I6_A02", "I6_A03" }) {
			// Each branch selects the table name as a literal, then the common columns in the
			// order the existing view uses; a different order would misplace columns in the union.
			all += " union all select '" + t + "', GB_DATA_DT, GB_ORGANKEY, GB_CHECK_STAT, G_COLS_CHECK_STAT, GB_NODE_ID, GB_SEND_STAT, GB_STATUS_CD, SNOCODE, G_FEEDBACK_DATE from " + t;
		}
		jdbc.execute("create or replace view VI_FAL_TRR_COMMON_FIELD as " + all);
		jdbc.update("insert into T3R_TASK_IMP values ('I6_TASK',?,'INPUT')", D);
		jdbc.update("insert into T3R_TASK_ORG_IMP values ('I6_TASK','I6B1',?),('I6_TASK','I6B2',?),('I6_TASK','I6B3',?)", D, D, D);
		jdbc.update("insert into T3R_TASK_REPORT_IMP values ('I6_TASK','I6_A01',?),('I6_TASK','I6_A02',?),('I6_TASK','I6_A03',?)", D, D, D);
		jdbc.update("insert into T3R_ORGAN_SUBMIT (OBJCODE, OBJCODE_NAME, ORGANKEY) values ('I6OBJ','六号主体','I6B1')");
		jdbc.update("insert into T3R_ORGAN_FLOW (FLOWID, OBJCODE, SS_ID) values ('I6F','I6OBJ','FAL')");
		// I6B1 is the root with no superior, and I6B2 and I6B3 sit under it; this makes I6B3
		// visible in the upper-audit store.
		jdbc.update("insert into T3R_ORGAN_FLOW_REL values ('I6F','I6B1',null,'FAL'),('I6F','I6B2','I6B1','FAL'),('I6F','I6B3','I6B1','FAL')");
		jdbc.update("insert into T3R_FAL_MTS (OBJCODE, SS_ID, FILE_PATH) values ('I6OBJ','FAL',?)", EXCEL_DIR);
		// Two check results for record R2 of I6_A01 on date D, one for AMT and one for ITEM_NAME.
		jdbc.update("insert into T30_CHECK_RESULT values ('FAL','I6_A01','I6B1',?,'R2','AMT','I6RI1','R001','1','金额错误'),"
				+ " ('FAL','I6_A01','I6B1',?,'R2','ITEM_NAME','I6RI2','R002','2','名称错误')", D, D);
		// The static cachedBank field is reset to null by reflection, dropping whatever an earlier
		// test left there.
		Field bank = Login.class.getDeclaredField("cachedBank");
		bank.setAccessible(true);
		bank.set(null, null);
	}

	@After
	public void removeFalData() {
		jdbc.execute("create or replace view VI_FAL_TRR_COMMON_FIELD as " + view);
		jdbc.execute("drop table if exists I6_A01, I6_A01S, I6_A02, I6_A03");
		// Each entry names a table plus its key column, and the loop appends "like 'I6%'", so
		// every fixture row, all keyed with the I6 prefix, is removed.
		for (String t : new String[] { "JES_INST where INST_ID", "JES_INST_AUTHORITY where INST_ID", "JES_RES_AUTHORITY where RES_IMP_ID",
				"T30_REPORT_FORM where REPORT_KEY", "T30_REPORT_COLS where REPORT_KEY", "T30_REPORT_VERSION where REPORT_KEY", "T30_REPORT_EXCEL where TABLE_NAME",
				"T3R_TASK_IMP where TASK_TMP_KEY", "T3R_TASK_ORG_IMP where TASK_TMP_KEY", "T3R_TASK_REPORT_IMP where TASK_TMP_KEY", "T3R_ORGAN_SUBMIT where OBJCODE",
				"T3R_ORGAN_FLOW where FLOWID", "T3R_ORGAN_FLOW_REL where FLOWID", "T3R_FAL_MTS where OBJCODE", "T30_CHECK_RESULT where TABLE_NAME" }) {
			jdbc.update("delete from " + t + " like 'I6%'");
		}
	}

	/** a workbook with one sheet per array, rows of text cells */
	static byte[] xls(String[][]... sheets) throws Exception {
		// Each array becomes one new sheet, and rows may differ in length; the workbook is
		// serialised to bytes for storing in the database.
		HSSFWorkbook wb = new HSSFWorkbook();
		for (String[][] rows : sheets) {
			Sheet sheet = wb.createSheet();
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					row.createCell(c).setCellValue(rows[r][c]);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	/** cell text of sheet s, row r, column c ("" for a missing cell) */
	static String cell(byte[] xls, int s, int r, int c) throws Exception {
		// The whole workbook is parsed again on each call; a missing row or cell gives "" and does
		// not throw.
		Row row = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(s).getRow(r);
		return row == null || row.getCell(c) == null ? "" : row.getCell(c).toString();
	}
}
