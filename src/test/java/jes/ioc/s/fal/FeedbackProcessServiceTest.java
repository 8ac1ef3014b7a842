package jes.ioc.s.fal;

import static jes.ioc.web.c.fal.FeedbackControllerTest.mts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import jes.AppTestSupport;

import org.dom4j.DocumentException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Branches of the receipt parser (package receipts and data-file receipts), fed from the local receipt directory:
 * the MTS of the test organ is unreachable, so receiving reads what is already under FILE_PATH/RECEIPT.
 * Sub-system id T8P is a test-only id that keeps these packages apart from other tests' packages.
 */
public class FeedbackProcessServiceTest extends AppTestSupport {
	/**
	 * A new folder per test serves as the organ's FILE_PATH; receipts are read from its RECEIPT
	 * subfolder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Autowired
	private FeedbackProcessService service;

	/**
	 * The statistic date of every package here; error VERSIONs are counted per report and this
	 * date.
	 */
	static final String DATE = "2024-06-30";

	/** A receipt file as the MTS sends it: GBK XML under root MSG. */
	public static void receipt(File dir, String name, String body) throws Exception {
		dir.mkdirs();
		// The declared encoding has to match the GBK bytes, or the Chinese text would be decoded
		// wrongly.
		String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?>\n<MSG>" + body + "</MSG>";
		Files.write(new File(dir, name).toPath(), xml.getBytes(Charset.forName("GBK")));
	}

	/** A data table with the columns receipts update (FAL rows are keyed by SNOCODE, COT rows by REFNO). */
	public static void report(org.springframework.jdbc.core.JdbcTemplate jdbc, String ssId, String key, String regId) {
		// merge keyed by REPORT_KEY, so tests that register the same report do not collide; the
		// table is named after the key.
		jdbc.update("merge into T30_REPORT_FORM (REPORT_KEY, REG_REPORT_ID, REPORT_NAME, TABLE_NAME, SS_ID, MAIN_TABLE_FLAG) key(REPORT_KEY) values (?, ?, ?, ?, ?, 'Y')",
				key, regId, key, key, ssId);
		// "if not exists": the tables outlive a single test in the shared database.
		jdbc.execute("create table if not exists " + key + " (GB_RECORDNUM varchar(64), G_PACKAGE_NUM varchar(100), GB_SEND_STAT varchar(2),"
				+ " GB_NODE_ID varchar(3), GB_STATUS_CD varchar(2), GB_CHECK_STAT varchar(1), G_FEEDBACK_DATE varchar(20), SNOCODE varchar(64), REFNO varchar(64))");
	}

	/** An uploaded package waiting for its receipt, with its data rows (sent: '22'). */
	public static void pkg(org.springframework.jdbc.core.JdbcTemplate jdbc, String num, String ssId, String objcode, String reportKeys, String... rows) {
		// SEND_STAT '3' with RECEIPT_STAT '0' is a package uploaded and waiting for its receipt.
		jdbc.update("insert into T3R_DATA_PACKAGE (PACKAGENUM, PACKAGETYPE, BRANCH_CODE, ORGANKEY, STATISTIC_DATE, ATTACHINFOTT_NAME, ATTACHINFOTT,"
				+ " SEND_STAT, RECEIPT_STAT, REPORTKEY, SENDTIME, SS_ID) values (?, '1', ?, ?, ?, ?, ?, '3', '0', ?, '2024-07-01 10:00:00', ?)",
				num, objcode, objcode, DATE, num + ".XML", "/reports/" + num + ".XML", reportKeys, ssId);
		// Positional insert: the package number, then the name of its data XML file.
		jdbc.update("insert into T3R_DATA_PACKAGE_XML values (?, ?)", num, "DATA_" + num + ".XML");
		for (String row : rows) { // table:key
			// "Q8:SN81" is table Q8 and key SN81; the key fills GB_RECORDNUM, SNOCODE and REFNO,
			// so FAL lookups by SNOCODE and COT lookups by REFNO both find the row.
			String[] r = row.split(":");
			jdbc.update("insert into " + r[0] + " (GB_RECORDNUM, G_PACKAGE_NUM, GB_SEND_STAT, GB_NODE_ID, GB_STATUS_CD, GB_CHECK_STAT, SNOCODE, REFNO)"
					+ " values (?, ?, '22', 'N99', '99', '1', ?, ?)", r[1], num, r[1], r[1]);
		}
	}

	private String row(String table, String key) {
		// One string per row, e.g. "22N99991-" is send state 22, node N99, status 99, check 1, and
		// no feedback date.
		return jdbc.queryForObject("select GB_SEND_STAT || GB_NODE_ID || GB_STATUS_CD || GB_CHECK_STAT || nvl2(G_FEEDBACK_DATE, '+', '-') from "
				+ table + " where GB_RECORDNUM = ?", String.class, key);
	}

	private String q(String sql, Object... args) {
		// The list of row maps, rendered as text so a whole result can be checked in one
		// assertion.
		return String.valueOf(jdbc.queryForList(sql, args));
	}

	@Test
	public void parsesPackageAndDataFileReceipts() throws Exception {
		File local = tmp.getRoot();
		// Port 1 cannot be reached, so receiving falls back to the receipts already under
		// FILE_PATH/RECEIPT.
		jdbc.update("merge into T3R_FAL_MTS (OBJCODE, SS_ID, IPADDRESS, PORT, FEEDBACKPATH, CONNTYPE, CONNUSERNAME, CONNPASS, FILE_PATH) key(OBJCODE, SS_ID)"
				+ " values ('T8OBJP', 'T8P', '127.0.0.1', '1', '/fb', '0', 'u', 'p', ?)", local.getPath());
		report(jdbc, "FAL", "Q8", "Q8");
		report(jdbc, "FAL", "Q9", "Q9");
		// Registered for COT under the id TB, which is the name CRD receipts give this report.
		report(jdbc, "COT", "Q7", "TB");
		// Q7:RF71 is not in REPORTKEY "Q8,Q9", yet its receipt must still update the row.
		pkg(jdbc, "T8P01", "T8P", "T8OBJP", "Q8,Q9", "Q8:SN81", "Q8:SN82", "Q9:SN91", "Q7:RF71");
		pkg(jdbc, "T8P02", "T8P", "T8OBJP", "Q8", "Q8:SN84");
		pkg(jdbc, "CRDT8P03", "T8P", "T8OBJP", "Q7", "Q7:RF72");
		pkg(jdbc, "T8P04", "T8P", "T8OBJP", "Q8", "Q8:SN85");

		// errors: a field error (FAL), a format error, a COT field error whose report is not one of the package's
		File p1 = new File(local, "RECEIPT/T8P01ERR");
		receipt(p1, "T8P01.XML", "<APPTYPE>FAL</APPTYPE><TOTALFILES>3</TOTALFILES><FILES><FILENAME>FALQ8T8OBJP0001.XML</FILENAME>"
				+ "<FILENAME>FALQ9T8OBJP0001.XML</FILENAME><FILENAME>CRDTBT8OBJP0001.XML</FILENAME></FILES>");
		receipt(p1, "FALQ8T8OBJP0001.XML", "<APPTYPE>FAL</APPTYPE><CURRENTFILE>FALQ8</CURRENTFILE><FORMATERRS>0</FORMATERRS><TOTALRECORDS>2</TOTALRECORDS>"
				+ "<SUCRECORDS>1</SUCRECORDS><FALRECORDS>1</FALRECORDS><ERRRECORDS><REC><BUSSNO>SN82</BUSSNO><ERRFIELDS>"
				+ "<ERR><ERRFIELD>AMT</ERRFIELD><ERRFIELDCN>金额</ERRFIELDCN><ERRDESC>金额为负</ERRDESC></ERR>"
				+ "<ERR><ERRFIELD>CUR</ERRFIELD><ERRFIELDCN>币种</ERRFIELDCN><ERRDESC>无此币种</ERRDESC></ERR></ERRFIELDS></REC></ERRRECORDS>");
		receipt(p1, "FALQ9T8OBJP0001.XML", "<APPTYPE>FAL</APPTYPE><CURRENTFILE>FALQ9</CURRENTFILE><FORMATERRS>1</FORMATERRS><TOTALRECORDS>1</TOTALRECORDS>"
				+ "<SUCRECORDS>0</SUCRECORDS><FALRECORDS>1</FALRECORDS><FORMATS><FORMAT>缺少元素</FORMAT></FORMATS>");
		receipt(p1, "CRDTBT8OBJP0001.XML", "<APPTYPE>CRD</APPTYPE><CURRENTFILE>TB</CURRENTFILE><FORMATERRS>0</FORMATERRS><TOTALRECORDS>1</TOTALRECORDS>"
				+ "<SUCRECORDS>0</SUCRECORDS><FALRECORDS>1</FALRECORDS><ERRRECORDS><REC><BUSSNO>RF71</BUSSNO><ERRFIELDS>"
				+ "<ERR><ERRFIELD>REFNO</ERRFIELD><ERRFIELDCN>参考号</ERRFIELDCN><ERRDESC>重复</ERRDESC></ERR></ERRFIELDS></REC></ERRRECORDS>");
		// all correct, next to a stray file that is not a receipt of the package
		File p2 = new File(local, "RECEIPT/T8P02ERR");
		receipt(p2, "T8P02.XML", "<APPTYPE>FAL</APPTYPE><TOTALFILES>0</TOTALFILES><FILES/>");
		Files.write(new File(p2, "readme.txt").toPath(), "not a receipt".getBytes("UTF-8"));
		// the package itself is malformed (format errors, no file count); CRD receipts name the report TB
		receipt(new File(local, "RECEIPT/CRDT8P03ERR"), "CRDT8P03.XML", "<APPTYPE>CRD</APPTYPE><CURRENTFILE>CRDT8P03</CURRENTFILE>"
				+ "<FORMATERRS>1</FORMATERRS><TOTALRECORDS>1</TOTALRECORDS><SUCRECORDS>0</SUCRECORDS><FORMATS><FORMAT>报文格式错误</FORMAT></FORMATS>");
		// a data file without failed records; the second receipt of Q8 for the date gets the next version
		File p4 = new File(local, "RECEIPT/T8P04ERR");
		receipt(p4, "T8P04.XML", "<APPTYPE>FAL</APPTYPE><TOTALFILES>1</TOTALFILES><FILES><FILENAME>FALQ8T8OBJP0004.XML</FILENAME></FILES>");
		receipt(p4, "FALQ8T8OBJP0004.XML", "<APPTYPE>FAL</APPTYPE><CURRENTFILE>FALQ8</CURRENTFILE><FORMATERRS>0</FORMATERRS><TOTALRECORDS>1</TOTALRECORDS>"
				+ "<SUCRECORDS>1</SUCRECORDS><FALRECORDS>0</FALRECORDS><ERRRECORDS/>");

		assertEquals(1, service.mtsReceiveFile("admin", "T8P", "1"));

		// 2 marks a receipt with any error, 3 one that is entirely correct.
		assertEquals("[{PACKAGENUM=CRDT8P03, RECEIPT_STAT=2, RECEIPT_SEQ=1}, {PACKAGENUM=T8P01, RECEIPT_STAT=2, RECEIPT_SEQ=1},"
				+ " {PACKAGENUM=T8P02, RECEIPT_STAT=3, RECEIPT_SEQ=1}, {PACKAGENUM=T8P04, RECEIPT_STAT=2, RECEIPT_SEQ=1}]",
				q("select PACKAGENUM, RECEIPT_STAT, RECEIPT_SEQ from T3R_DATA_PACKAGE where SS_ID = 'T8P' order by 1"));
		// send states: failed records back to filling (24), the rest receipted (23)
		assertEquals("23N99991+", row("Q8", "SN81"));
		// A record with field errors goes back to filling (24) and gets a feedback date.
		assertEquals("24N0112+", row("Q8", "SN82"));
		assertEquals("23N99991+", row("Q9", "SN91"));
		assertEquals("24N0112+", row("Q7", "RF71"));
		assertEquals("23N99991+", row("Q8", "SN84"));
		assertEquals("23N99991+", row("Q7", "RF72"));
		assertEquals("23N99991+", row("Q8", "SN85"));

		assertEquals("[{PACKAGENUM=CRDT8P03, REPORTKEY=Q7, ERRORTYPE=2, FORMATERRS=1, FALRECORDS=1}, {PACKAGENUM=T8P01, REPORTKEY=Q7, ERRORTYPE=1, FORMATERRS=0, FALRECORDS=1},"
				+ " {PACKAGENUM=T8P01, REPORTKEY=Q8, ERRORTYPE=1, FORMATERRS=0, FALRECORDS=1}, {PACKAGENUM=T8P01, REPORTKEY=Q9, ERRORTYPE=2, FORMATERRS=1, FALRECORDS=1},"
				+ " {PACKAGENUM=T8P02, REPORTKEY=T8P02, ERRORTYPE=null, FORMATERRS=null, FALRECORDS=0}, {PACKAGENUM=T8P04, REPORTKEY=Q8, ERRORTYPE=1, FORMATERRS=0, FALRECORDS=0}]",
				q("select PACKAGENUM, REPORTKEY, ERRORTYPE, FORMATERRS, FALRECORDS from T3R_PACKAGE_TABLE_ERROR where PACKAGENUM like '%T8P0%' order by 1, 2"));
		// T8P01 and T8P04 both receipt Q8 for DATE, so the second one gets VERSION 2.
		assertEquals(new HashSet<Object>(Arrays.asList(1, 2)), new HashSet<Object>(jdbc.queryForList(
				"select VERSION from T3R_PACKAGE_TABLE_ERROR where REPORTKEY = 'Q8' and STATISTIC_DATE = ?", Integer.class, DATE)));
		assertEquals("[{RECORDNUM=RF71, COLENAME=REFNO, ERRDES=重复}, {RECORDNUM=SN82, COLENAME=AMT, ERRDES=金额为负}, {RECORDNUM=SN82, COLENAME=CUR, ERRDES=无此币种},"
				+ " {RECORDNUM=TT, COLENAME=N/A, ERRDES=报文格式错误}]",
				q("select RECORDNUM, COLENAME, ERRDES from T3R_PACKAGE_COLS_ERROR where REPORTKEY in ('Q7', 'Q8', 'Q9') and STATISTIC_DATE = ? order by 1, 2", DATE));
		assertEquals("[{RECEIPT_NUM=T8P01, REPORTKEY=Q8, RECEIPT_DES=回执错误}, {RECEIPT_NUM=T8P01, REPORTKEY=Q9, RECEIPT_DES=回执错误},"
				+ " {RECEIPT_NUM=T8P01, REPORTKEY=TB, RECEIPT_DES=正确回执}, {RECEIPT_NUM=T8P02, REPORTKEY=Q8, RECEIPT_DES=正确回执},"
				+ " {RECEIPT_NUM=T8P04, REPORTKEY=Q8, RECEIPT_DES=回执错误}]",
				q("select RECEIPT_NUM, REPORTKEY, RECEIPT_DES from T3R_RECEIPT_LOG where SS_ID = 'T8P' order by 1, 2"));
		// Q7 was registered for COT; removing it keeps that registration from reaching other tests
		// in the shared database.
		jdbc.update("delete from T30_REPORT_FORM where REPORT_KEY = 'Q7'");
	}

	@Test
	public void aReceiptFailingMidwayLeavesNoPartialState() throws Exception {
		mts(jdbc, "T8OBJQ", "T8Q", 1, "/fb", tmp.getRoot().getPath()); // port 1: the MTS is unreachable
		report(jdbc, "FAL", "Q8", "Q8");
		pkg(jdbc, "T8Q01", "T8Q", "T8OBJQ", "Q8", "Q8:SN87");
		// the package receipt names a data file that never came
		receipt(new File(tmp.getRoot(), "RECEIPT/T8Q01ERR"), "T8Q01.XML", "<APPTYPE>FAL</APPTYPE><TOTALFILES>1</TOTALFILES><FILES><FILENAME>FALQ8T8OBJQ0001.XML</FILENAME></FILES>");
		try {
			// The named data file is absent, so parsing it throws DocumentException.
			service.mtsReceiveFile("admin", "T8Q", "1");
			fail();
		} catch (DocumentException expected) {
		}
		// Nothing written before the failure may remain: the package, its data row and the receipt
		// log keep their earlier state.
		assertEquals("[{RECEIPT_STAT=0, RECEIPT_DES=null}]", q("select RECEIPT_STAT, RECEIPT_DES from T3R_DATA_PACKAGE where PACKAGENUM = 'T8Q01'"));
		assertEquals("22N99991-", row("Q8", "SN87"));
		assertEquals("[]", q("select REPORTKEY from T3R_RECEIPT_LOG where RECEIPT_NUM = 'T8Q01'"));
	}
}
