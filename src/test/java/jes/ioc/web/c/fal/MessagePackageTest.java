/*
 * Exercises message packages end to end: statistics, generation for FAL, COT (split into CRD and
 * CRX), BOP and EXD, numbering, listing, download, upload and timed runs. One embedded FTP server
 * per class records each command in ftpLog. Before each test, data() clears leftovers and stores
 * organs, submit bodies, flows and one MTS setting per body and sub-system. It also creates tables
 * of one shared schema, registers reports with Velocity templates, inserts rows and points
 * VI_FAL_TRR_COMMON_FIELD at the FAL tables. After each test, clean() restores the view, deletes
 * definitions and packages, drops the tables and removes the generated files under FILES.
 */
package jes.ioc.web.c.fal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import jes.AppTestSupport;
import jes.EmbeddedFtp;
import jes.ioc.s.fal.MessageService;
import jes.ioc.s.fal.ReportGenerateService;
import jes.ioc.s.fal.ReportTaskTemplate;
import jes.pub.runtime.Login;
import jes.subsystem.s.SchedulerTaskRunner;
import jes.utils.DateUtil;

import org.apache.commons.io.FileUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;

/** Message packages: statistics, generation (FAL, COT as CRD/CRX, BOP), listing, download, upload and timed generation. */
public class MessagePackageTest extends AppTestSupport {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static EmbeddedFtp ftp;
	private static int ftpPort;
	private static File ftpRoot;
	/**
	 * A copy-on-write list, because the server's command callback adds entries while the test
	 * thread reads and clears the list.
	 */
	private static final List<String> ftpLog = new CopyOnWriteArrayList<String>();
	/**
	 * Every MTS FILE_PATH points below this relative folder, so generated files land there and
	 * clean() deletes them all.
	 */
	private static final File FILES = new File("target/i7test");
	/**
	 * Every data table gets all of these columns, whichever report uses them, so the tables share
	 * one schema; this lets the view union "t.*" and the BOP queries union TRD_A, TRD_B and TRD_G.
	 */
	private static final String COMMON = "GB_RECORDNUM VARCHAR(40) PRIMARY KEY, GB_DATA_DT VARCHAR(10), GB_ORGANKEY VARCHAR(64), GB_STATUS_CD VARCHAR(2),"
			+ " GB_SEND_STAT VARCHAR(2), GB_CHECK_STAT VARCHAR(1), G_COLS_CHECK_STAT VARCHAR(1), GB_NODE_ID VARCHAR(3), GB_DATAFROM VARCHAR(1),"
			+ " G_PACKAGE_NUM VARCHAR(100), G_PACKAGE_DATE VARCHAR(20), G_FEEDBACK_DATE VARCHAR(20), G_FILL_TELLER VARCHAR(64), G_OP_TYPE VARCHAR(40),"
			+ " G_OP_ORS VARCHAR(64), G_OP_DT VARCHAR(20), ACTIONTYPE VARCHAR(1), ACTIONDESC VARCHAR(200), SNOCODE VARCHAR(100), OBJCODE VARCHAR(64),"
			+ " BUOCMONTH VARCHAR(10), ACCT_NO VARCHAR(60), CONTRACT_NO VARCHAR(60), PAY_AMT VARCHAR(60), REFNO VARCHAR(60), BRANCH_SAFECODE VARCHAR(20),"
			+ " BANK_CODE VARCHAR(20), BIZ_DEAL_TIME VARCHAR(20), CARD_TYPE_CODE VARCHAR(4), RPTNO VARCHAR(60), BUSINESS_NUM VARCHAR(60),"
			+ " CUSTYPE VARCHAR(1), BUSCODE VARCHAR(60)";
	/**
	 * Created in data() and dropped in clean(); TRT_EXDAA gains extra columns in one test.
	 */
	private static final List<String> TABLES = Arrays.asList("I7_FA01", "I7_FA02", "I7_FA02S", "I7_FB01", "COT_CREDIT_WITHDRAW",
			"COT_DEBIT_WITHDRAW", "COT_CREDIT_CONSUME", "TRD_A", "TRD_B", "TRD_G", "TRT_EXDAA");

	private String view;
	@Autowired
	private ReportGenerateService generateService;
	@Autowired
	private SchedulerTaskRunner scheduler;
	@Autowired
	private MessageService messageService;
	@Autowired
	private ReportTaskTemplate taskTemplate;

	@BeforeClass
	public static void startFtp() throws Exception {
		ftpRoot = tmp.newFolder("ftp");
		ftp = new EmbeddedFtp(ftpRoot, r -> ftpLog.add(r.getCommand() + " " + r.getArgument()));
		ftpPort = ftp.port;
	}

	@AfterClass
	public static void stopFtp() {
		ftp.stop();
	}

	@Before
	public void data() throws Exception {
		// clean() runs first to remove leftovers of an earlier test; view is still null at this
		// point in a fresh instance, so the view is not touched.
		clean();
		Field bank = Login.class.getDeclaredField("cachedBank");
		bank.setAccessible(true);
		bank.set(null, null);
		// I7_A2 sits under I7_A1, and both feed body I7O1; I7_B1 feeds I7O2, which has only a FAL
		// flow.
		sql("INSERT INTO JES_INST(INST_ID,INST_NAME,PARENT_INST_ID,PBOC_INST_CODE,INST_REGION) VALUES ('I7_A1','甲分行',NULL,'P7000001','110000'),"
				+ "('I7_A2','甲支行','I7_A1','P7000002','110000'),('I7_B1','乙分行',NULL,'P7000003','310000')",
				"INSERT INTO T3R_ORGAN_SUBMIT(OBJCODE,OBJCODE_NAME,BANKCODE,ORGANKEY) VALUES ('I7O1','甲报送','BK71','I7_A1'),('I7O2','乙报送','BK72','I7_B1')",
				"INSERT INTO T3R_ORGAN_FLOW(FLOWID,OBJCODE,SS_ID) VALUES ('I7F1','I7O1','FAL'),('I7F2','I7O2','FAL'),('I7F3','I7O1','COT'),('I7F4','I7O1','BOP')",
				"INSERT INTO T3R_ORGAN_FLOW_REL(FLOWID,ORGANKEY,UPORGANKEY,SS_ID) VALUES ('I7F1','I7_A1',NULL,'FAL'),('I7F1','I7_A2','I7_A1','FAL'),"
						+ "('I7F2','I7_B1',NULL,'FAL'),('I7F3','I7_A1',NULL,'COT'),('I7F4','I7_A1',NULL,'BOP')",
				"INSERT INTO T3R_TASK_IMP VALUES ('I7T','2024-05-31','INPUT')", "INSERT INTO T3R_TASK_ORG_IMP VALUES ('I7T','I7_A1','2024-05-31')");
		// For each pair, the send path is /i7/<ss><objcode> and the local path is
		// FILES/<ss><objcode>; for example FAL and I7O1 give /i7/FALI7O1 and
		// target/i7test/FALI7O1. COT has no setting of its own, only CRD and CRX.
		for (String[] m : new String[][] { { "I7O1", "FAL" }, { "I7O2", "FAL" }, { "I7O1", "CRD" }, { "I7O1", "CRX" }, { "I7O1", "BOP" } }) {
			jdbc.update("INSERT INTO T3R_FAL_MTS(OBJCODE,SS_ID,IPADDRESS,PORT,SENDPATH,FEEDBACKPATH,CONNTYPE,CONNMODULE,CONNUSERNAME,CONNPASS,FILE_PATH)"
					+ " VALUES (?,?,'127.0.0.1',?,?,'/fb','0','0','mts','secret',?)", m[0], m[1], "" + ftpPort, "/i7/" + m[1] + m[0],
					FILES + "/" + m[1] + m[0]);
		}
		for (String t : TABLES) {
			sql("CREATE TABLE " + t + " (" + COMMON + ")");
		}
		// The template writes the row count, or 0 when no list is bound, then one REC per row.
		report("FAL", "I7_FA01", "A01", "SNOCODE,ACCT_NO", "<MSG><N>#if($reportList)$reportList.size()#{else}0#end</N>"
				+ "#foreach($r in $reportList)<REC><BUSSNO>$r.SNOCODE</BUSSNO><ACCTNO>$r.ACCT_NO</ACCTNO></REC>#end</MSG>");
		// The inner loop walks the sub-form rows that the generator attaches to each main row as
		// I7_FA02S.
		report("FAL", "I7_FA02", "A02", "SNOCODE,CONTRACT_NO",
				"<MSG>#foreach($r in $reportList)<REC>$r.CONTRACT_NO#foreach($s in $r.I7_FA02S)<PAY>$s.PAY_AMT</PAY>#end</REC>#end</MSG>");
		report("FAL", "I7_FA02S", "A02S", "CONTRACT_NO,PAY_AMT", "-");
		report("FAL", "I7_FB01", "B01", "ACCT_NO", "<MSG/>");
		// The sub form is tied to its main form through CONTRACT_NO.
		sql("UPDATE T30_REPORT_FORM SET MAIN_TABLE_FLAG='N',MAIN_TAB_ID='I7_FA02',MAIN_TAB_COL='CONTRACT_NO' WHERE REPORT_KEY='I7_FA02S'",
				// a mistake the code checks for: B01's only version ended before the data date
				"UPDATE T30_REPORT_VERSION SET END_DATE='2023-12-31' WHERE REPORT_KEY='I7_FB01'");
		String cot = "<MSG>#foreach($r in $reportList)<REC>$r.REFNO</REC>#end</MSG>";
		report("COT", "COT_CREDIT_WITHDRAW", "TC", "REFNO,BRANCH_SAFECODE,BANK_CODE,BIZ_DEAL_TIME,CARD_TYPE_CODE", cot);
		report("COT", "COT_DEBIT_WITHDRAW", "TB", "REFNO,BRANCH_SAFECODE,BANK_CODE,BIZ_DEAL_TIME,CARD_TYPE_CODE", cot);
		report("COT", "COT_CREDIT_CONSUME", "XC", "REFNO,BRANCH_SAFECODE,BANK_CODE,BIZ_DEAL_TIME,CARD_TYPE_CODE", cot);
		for (String t : new String[] { "TRD_A", "TRD_B", "TRD_G" }) {
			// The BOP registration id is the table's suffix after "TRD_", so TRD_A registers as A.
			report("BOP", t, t.substring(4), "RPTNO,BUSINESS_NUM,CUSTYPE,BUSCODE,GB_DATA_DT,GB_ORGANKEY",
					"<MSG>#foreach($r in $reportList)<REC>$r.RPTNO</REC>#end</MSG>");
		}
		// Each row gets status 99 and send state 0, and the fifth argument sets the check state;
		// only A-BAD has check state 2.
		row("I7_FA01", "A-1", "2024-05-31", "I7_A1", "1", "ACCT_NO", "AC1");
		row("I7_FA01", "A-BAD", "2024-05-31", "I7_A1", "2", "ACCT_NO", "BAD");
		row("I7_FA01", "A-APR", "2024-04-30", "I7_A1", "1", "ACCT_NO", "APR");
		row("I7_FA01", "B-1", "2024-05-31", "I7_B1", "1", "ACCT_NO", "B1");
		row("I7_FA02", "C-1", "2024-05-31", "I7_A2", "1", "CONTRACT_NO", "K100");
		row("I7_FA02S", "S-1", "2024-05-31", "I7_A2", "1", "CONTRACT_NO,PAY_AMT", "K100", "10");
		row("I7_FA02S", "S-2", "2024-05-31", "I7_A2", "1", "CONTRACT_NO,PAY_AMT", "K100", "20");
		row("I7_FB01", "O-1", "2024-05-31", "I7_A1", "1", "ACCT_NO", "OLD");
		String cotCols = "REFNO,BRANCH_SAFECODE,BANK_CODE,BIZ_DEAL_TIME,CARD_TYPE_CODE";
		// CW-1 has no REFNO and gets one generated, while CW-2's given REFNO must be kept.
		row("COT_CREDIT_WITHDRAW", "CW-1", "2024-05-15", "I7_A1", "1", cotCols, null, "S11", "B22", "2024-05-10 10:00:00", "01");
		row("COT_CREDIT_WITHDRAW", "CW-2", "2024-05-15", "I7_A1", "1", cotCols, "KEEP-1", "S11", "B22", "2024-05-11 10:00:00", "01");
		row("COT_CREDIT_CONSUME", "XC-1", "2024-05-15", "I7_A1", "1", cotCols, null, "S12", "B23", "2024-05-13 08:00:00", "03");
		row("TRD_A", "A-1", "2024-05-15", "I7_A1", "1", "BUSINESS_NUM,CUSTYPE,BUSCODE", "BN1", "C", "BC1");
		row("TRD_A", "A-2", "2024-05-15", "I7_A1", "1", "BUSINESS_NUM,CUSTYPE,BUSCODE", "BN2", "C", "BC2");
		row("TRD_A", "A-3", "2024-05-15", "I7_A1", "1", "BUSINESS_NUM,CUSTYPE,BUSCODE", "BN3", "D", "BC3");
		row("TRD_B", "B-1", "2024-05-15", "I7_A1", "1", "BUSINESS_NUM,CUSTYPE,BUSCODE", "BN4", "C", "BC4");
		// G-1 shares business number BN1 with A-1, which the BOP test uses for number reuse.
		row("TRD_G", "G-1", "2024-05-15", "I7_A1", "1", "BUSINESS_NUM,CUSTYPE,BUSCODE", "BN1", "C", "BG1");
		// Saved so that clean() can restore it.
		view = jdbc.queryForObject("SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_NAME='VI_FAL_TRR_COMMON_FIELD'", String.class);
		// REPORTKEY comes first, and "t.*" works only because all three tables share the COMMON
		// columns.
		sql("CREATE OR REPLACE VIEW VI_FAL_TRR_COMMON_FIELD AS SELECT 'I7_FA01' REPORTKEY,t.* FROM I7_FA01 t"
				+ " UNION ALL SELECT 'I7_FA02',t.* FROM I7_FA02 t UNION ALL SELECT 'I7_FB01',t.* FROM I7_FB01 t");
	}

	@After
	public void clean() throws Exception {
		if (view != null) {
			sql("CREATE OR REPLACE VIEW VI_FAL_TRR_COMMON_FIELD AS " + view);
		}
		// Package, file-sequence, reporting-number and MTS tables are emptied completely, not only
		// this test's rows.
		sql("DELETE FROM T30_REPORT_VERSION WHERE REPORT_KEY IN (SELECT REPORT_KEY FROM T30_REPORT_FORM WHERE SS_ID IN ('FAL','COT','BOP','EXD'))",
				"DELETE FROM T30_REPORT_COLS WHERE REPORT_KEY IN (SELECT REPORT_KEY FROM T30_REPORT_FORM WHERE SS_ID IN ('FAL','COT','BOP','EXD'))",
				"DELETE FROM T30_REPORT_FORM WHERE SS_ID IN ('FAL','COT','BOP','EXD')", "DELETE FROM T3R_DATA_PACKAGE", "DELETE FROM T3R_DATA_PACKAGE_XML",
				"DELETE FROM T3R_FILE_SEQ", "DELETE FROM TRD_RPTNOS", "DELETE FROM TRT_EXDEBTCODE", "DELETE FROM JES_DICTIONARY WHERE DICT_TYPE='EXD_BUSINESSTYPE'",
				"DELETE FROM T3R_FAL_MTS", "DELETE FROM JES_INST WHERE INST_ID LIKE 'I7%'",
				"DELETE FROM T3R_ORGAN_SUBMIT WHERE OBJCODE LIKE 'I7%'", "DELETE FROM T3R_ORGAN_FLOW WHERE FLOWID LIKE 'I7%'",
				"DELETE FROM T3R_ORGAN_FLOW_REL WHERE FLOWID LIKE 'I7%'", "DELETE FROM T3R_TASK_IMP WHERE TASK_TMP_KEY='I7T'",
				"DELETE FROM T3R_TASK_ORG_IMP WHERE TASK_TMP_KEY='I7T'");
		for (String t : TABLES) {
			sql("DROP TABLE IF EXISTS " + t);
		}
		FileUtils.deleteDirectory(FILES);
	}

	private void sql(String... statements) {
		for (String s : statements) {
			jdbc.execute(s);
		}
	}

	private void report(String ss, String key, String reg, String cols, String template) {
		jdbc.update("INSERT INTO T30_REPORT_FORM(REPORT_KEY,REG_REPORT_ID,REPORT_NAME,TABLE_NAME,SS_ID,MAIN_TABLE_FLAG,BUSS_FLAG,FLAG,C4)"
				+ " VALUES (?,?,?,?,?,'Y','Y','Y',?)", key, reg, key, key, ss, reg);
		int i = 0;
		// GB_RECORDNUM is always prepended as the only key column; the ternary reads i before i++
		// increments it, so it gets PK Y with SHOWSEQ 0, and the next columns get 1, 2 and so on.
		for (String c : ("GB_RECORDNUM," + cols).split(",")) {
			jdbc.update("INSERT INTO T30_REPORT_COLS(REPORT_KEY,COL_ID,PK_FLAG,SHOWSEQ,REPORT_FLAG) VALUES (?,?,?,?,'Y')", key, c, i == 0 ? "Y" : null, i++);
		}
		// One version, valid over every data date the tests use, unless a test changes END_DATE.
		jdbc.update("INSERT INTO T30_REPORT_VERSION(REPORT_KEY,VERSION_ID,START_DATE,END_DATE,VM_TEMPLATE) VALUES (?,'1','2024-01-01','2099-12-31',?)",
				key, template);
	}

	private void row(String table, String id, String date, String org, String check, String cols, Object... values) {
		Object[] args = new Object[values.length + 4];
		args[0] = id;
		args[1] = date;
		args[2] = org;
		args[3] = check;
		System.arraycopy(values, 0, args, 4, values.length);
		// new String(new char[n]).replace("\0", ",?") builds n copies of ",?"; for example two
		// values give ",?,?" after the four fixed placeholders.
		jdbc.update("INSERT INTO " + table + "(GB_RECORDNUM,GB_DATA_DT,GB_ORGANKEY,GB_STATUS_CD,GB_SEND_STAT,GB_CHECK_STAT," + cols
				+ ") VALUES (?,?,?,'99','0',?" + new String(new char[values.length]).replace("\0", ",?") + ")", args);
	}

	private String call(String url, String... params) throws Exception {
		org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder req = get(url);
		for (int i = 0; i < params.length; i += 2) {
			// A null value drops its parameter, so generate with a null date sends no dataDate at
			// all.
			if (params[i + 1] != null) {
				req.param(params[i], params[i + 1]);
			}
		}
		return mvc.perform(req).andReturn().getResponse().getContentAsString();
	}

	private String generate(String url, String ss, String obj, String date) throws Exception {
		return call("/msg/" + url + ".ajax", "f", "*.0301", "ssId", ss, "objCode", obj, "dataDate", date);
	}

	private String upload(String ss, String json) throws Exception {
		// The JSON is URL-encoded in GBK before being passed as a parameter, so the endpoint
		// receives the encoded text.
		return call("/package/reportProcess.ajax", "f", "FAL.0304", "ssId", ss, "datas", URLEncoder.encode(json, "GBK"));
	}

	private static String read(File f) throws Exception {
		// Generated files are read back as GBK.
		return new String(Files.readAllBytes(f.toPath()), "GBK");
	}

	private String one(String sql, Object... args) {
		return jdbc.queryForObject(sql, String.class, args);
	}

	@Test
	public void pageAndStatisticsOfReadyRows() throws Exception {
		// The page lists the submit bodies of FAL, including I7O2.
		assertTrue(call("/msg/falMsgGeneration.do", "f", "*.0301", "ssId", "FAL").contains("OBJCODE: \"I7O2\""));
		List<Map<String, Object>> stats = new ObjectMapper().readValue(
				call("/msg/getPrefalReport.ajax", "f", "*.0301", "ssId", "FAL", "subOrg", "I7O1", "dataDate", "2024-05-10"), List.class);
		Map<String, String> counts = new java.util.TreeMap<String, String>();
		for (Map<String, Object> s : stats) {
			counts.put((String) s.get("REPORT_KEY"), s.get("NORMALHAVE") + "/" + s.get("ABNORMALHAVE") + "/" + s.get("NOHAVE"));
		}
		// I7_FA01: A-1 ready, A-BAD failed its check; B-1 belongs to I7O2 and A-APR to April
		assertEquals("{I7_FA01=1/0/1, I7_FA02=1/0/0, I7_FB01=1/0/0}", counts.toString());
		// the report data of a main form carries its sub form's rows
		Object sub = messageService.getReportData("I7_A2", null, "A02").get(0).get("reportList2");
		// I7_FA02's rows for I7_A2 carry their two sub rows, S-1 and S-2.
		assertEquals(2, sub == null ? 0 : ((List<?>) sub).size());
	}

	@Test
	public void generatePackageForFalWritesFilesOfAtMost5000Rows() throws Exception {
		// SYSTEM_RANGE(2,5001) adds 5000 ready rows A-00002..A-05001 for I7_A2; with A-1 this
		// makes 5001 rows for I7O1.
		sql("INSERT INTO I7_FA01(GB_RECORDNUM,GB_DATA_DT,GB_ORGANKEY,GB_STATUS_CD,GB_SEND_STAT,GB_CHECK_STAT,ACCT_NO)"
				+ " SELECT 'A-'||LPAD(X,5,'0'),'2024-05-31','I7_A2','99','0','1','N'||X FROM SYSTEM_RANGE(2,5001)");
		assertEquals("成功生成2个数据文件，失败0条数据", generate("generatePackage", "FAL", "I7O1", "2024-05-10"));
		File dir = new File(FILES, "FALI7O1/REPORTS/I7O1");
		// Splitting on "<REC>" yields one more piece than occurrences, so the first file holds
		// exactly 5000 records.
		assertEquals(5000, read(new File(dir, "FALA01I7O124053101.XML")).split("<REC>").length - 1);
		// The second file holds the single remaining row, with N equal to 1.
		assertTrue(read(new File(dir, "FALA01I7O124053102.XML")).startsWith("<MSG><N>1</N><REC><BUSSNO>A01I7O120240500"));
		// business numbers follow GB_RECORDNUM order
		assertEquals("A01I7O1202405000001 A01I7O1202405005001", one("SELECT MIN(SNOCODE)||' '||MAX(SNOCODE) FROM I7_FA01 WHERE GB_RECORDNUM IN ('A-00002','A-1')"));
		assertEquals("<MSG><REC>K100<PAY>10</PAY><PAY>20</PAY></REC></MSG>", read(new File(dir, "FALA02I7O124053101.XML")));
		String tt = read(new File(dir, "FALTTI7O124053101.XML"));
		// The index file is GBK-declared and counts three files, two for A01 and one for A02; the
		// zip holds those plus the index, which makes 4 entries.
		assertTrue(tt.startsWith("<?xml version=\"1.0\" encoding=\"GBK\"?>") && tt.contains("<TOTALFILES>3</TOTALFILES>"));
		try (ZipFile zip = new ZipFile(new File(FILES, "FALI7O1/FALTTI7O124053101.zip"))) {
			assertEquals(4, zip.size());
		}
		assertEquals("0,4,I7_A1,2024-05-31", one("SELECT SEND_STAT||','||RECORDNUM||','||ORGANKEY||','||STATISTIC_DATE FROM T3R_DATA_PACKAGE"));
		assertTrue(Arrays.asList(one("SELECT REPORTKEY FROM T3R_DATA_PACKAGE").split(",")).containsAll(Arrays.asList("I7_FA01", "I7_FA02")));
		assertEquals(3, jdbc.queryForInt("SELECT COUNT(*) FROM T3R_DATA_PACKAGE_XML WHERE PACKAGENUM='FALTTI7O124053101'"));
		// All 5001 numbered rows are marked with send state 21 and the package number.
		assertEquals(5001, jdbc.queryForInt("SELECT COUNT(*) FROM I7_FA01 WHERE GB_SEND_STAT='21' AND G_PACKAGE_NUM='FALTTI7O124053101'"));
		// A-BAD, A-APR and B-1 keep send state 0 and get no business number.
		assertEquals(3, jdbc.queryForInt("SELECT COUNT(*) FROM I7_FA01 WHERE GB_SEND_STAT='0' AND SNOCODE IS NULL"));
		assertEquals("0", one("SELECT GB_SEND_STAT FROM I7_FB01"));
	}

	@Test
	public void falReportsWhoseFilesOrDataFailStayUnsent() throws Exception {
		// I7_FA01's template does not parse, I7_FA02's sub table is gone, and a business number keyed by hand stops
		// the sequence procedure for I7_FB01
		sql("UPDATE T30_REPORT_VERSION SET VM_TEMPLATE='<MSG>#end</MSG>' WHERE REPORT_KEY='I7_FA01'", "DROP TABLE I7_FA02S",
				"UPDATE T30_REPORT_VERSION SET END_DATE='2099-12-31' WHERE REPORT_KEY='I7_FB01'");
		// O-0 carries a hand-keyed business number in the same month, which is what blocks
		// numbering for I7_FB01.
		row("I7_FB01", "O-0", "2024-05-02", "I7_A1", "1", "SNOCODE", "B01I7O1202405A01");
		// All three reports fail, so nothing is recorded in T3R_DATA_PACKAGE_XML and every row
		// keeps send state 0.
		assertEquals("成功生成0个数据文件，失败3条数据", generate("generatePackage", "FAL", "I7O1", "2024-05-31"));
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM T3R_DATA_PACKAGE_XML"));
		assertEquals("0,0,0", one("SELECT (SELECT COUNT(*) FROM I7_FA01 WHERE GB_SEND_STAT<>'0')||','||(SELECT COUNT(*) FROM I7_FA02 WHERE"
				+ " GB_SEND_STAT<>'0')||','||(SELECT COUNT(*) FROM I7_FB01 WHERE GB_SEND_STAT<>'0')"));
	}

	@Test
	public void falSequenceProcedureNumbersReadyRowsOfTheMonthAndOrgans() throws Exception {
		// A-0 already holds number 7, so the procedure continues from it: A-1 gets 8 and A-2 gets
		// 9, both with OBJCODE and month. A-0 keeps its number without them, and A-BAD, A-APR and
		// B-1 get none.
		row("I7_FA01", "A-0", "2024-05-01", "I7_A2", "1", "ACCT_NO,SNOCODE", "AC0", "A01I7O1202405000007");
		row("I7_FA01", "A-2", "2024-05-20", "I7_A2", "1", "ACCT_NO", "AC2");
		jdbc.execute("{call fal_squence_proc('A01','202405','I7_FA01','I7O1')}");
		assertEquals(Arrays.asList("A-0 A01I7O1202405000007", "A-1 A01I7O1202405000008 I7O1 202405", "A-2 A01I7O1202405000009 I7O1 202405"),
				jdbc.queryForList("SELECT GB_RECORDNUM||' '||SNOCODE||NVL2(OBJCODE,' '||OBJCODE||' '||BUOCMONTH,'') FROM I7_FA01"
						+ " WHERE SNOCODE IS NOT NULL ORDER BY 1", String.class));
	}

	@Test
	public void generateAllForCotSplitsIntoCrdAndCrx() throws Exception {
		// One data date gives two CRD files and one CRX file.
		assertEquals("成功生成3个数据文件，失败0条数据", generate("generateAllPackage", "COT", "I7O1", "2024-05-15"));
		// The replace makes the expected order independent of which order the two CRD keys are
		// stored in.
		assertEquals("CRD COT_CREDIT_WITHDRAW,COT_DEBIT_WITHDRAW|CRX COT_CREDIT_CONSUME", String.join("|", jdbc.queryForList(
				"SELECT SS_ID||' '||REPORTKEY FROM T3R_DATA_PACKAGE ORDER BY 1", String.class)).replace("COT_DEBIT_WITHDRAW,COT_CREDIT_WITHDRAW",
						"COT_CREDIT_WITHDRAW,COT_DEBIT_WITHDRAW"));
		// REFNO = T (withdraw) / X (consume) + branch SAFE code + bank code + deal date + card type + 7-digit sequence; a given one stays
		assertEquals("<MSG><REC>TS11B2220240510010000001</REC><REC>KEEP-1</REC></MSG>",
				read(new File(FILES, "CRDI7O1/REPORTS/I7O1/CRDTCI7O124051501.XML")));
		// The debit-withdraw table has no rows, yet it still gets a file with an empty message.
		assertEquals("<MSG></MSG>", read(new File(FILES, "CRDI7O1/REPORTS/I7O1/CRDTBI7O124051501.XML")));
		assertEquals("XS12B2320240513030000001", one("SELECT REFNO FROM COT_CREDIT_CONSUME"));
		assertTrue(new File(FILES, "CRXI7O1/CRXTTI7O124051501.zip").isFile());
		assertEquals("TS11B2220240510010000001", one("SELECT REFNO FROM COT_CREDIT_WITHDRAW WHERE GB_RECORDNUM='CW-1'"));

		// without a CRX setting only the CRD files are counted
		sql("DELETE FROM T3R_FAL_MTS WHERE SS_ID='CRX'");
		// A new row in the following month, for CRD only.
		row("COT_CREDIT_WITHDRAW", "CW-3", "2024-06-15", "I7_A1", "1", "BRANCH_SAFECODE,BANK_CODE,BIZ_DEAL_TIME,CARD_TYPE_CODE", "S11", "B22",
				"2024-06-01 10:00:00", "01");
		assertEquals("成功生成2个数据文件，失败0条数据", generate("generateAllPackage", "COT", "I7O1", "2024-06-15"));
		sql("DELETE FROM T3R_FAL_MTS WHERE SS_ID='CRD'");
		// With both settings gone, generation returns the MTS-setting message.
		assertEquals("请设置本机构，本子系统的MTS配置", generate("generateAllPackage", "COT", "I7O1", "2024-06-15"));
	}

	@Test
	public void bopReportingNumbers() throws Exception {
		// I7O2 has no BOP setting, so generation for it fails with the MTS message.
		assertEquals("请设置本机构，本子系统的MTS配置", generate("generatePackage", "BOP", "I7O2", "2024-05-15"));
		assertEquals("成功生成3个数据文件，失败0条数据", generate("generateAllPackage", "BOP", "I7O1", "2024-05-15"));
		// region + bank code + last two of the PBOC code + yyMMdd + sequence: corporate TRD_A N, individual U, corporate TRD_B A;
		// TRD_G reuses the number TRD_A issued for the same business
		String p = "110000BK7101240515";
		assertEquals(Arrays.asList("A-1 " + p + "N001", "A-2 " + p + "N002", "A-3 " + p + "U001", "B-1 " + p + "A001", "G-1 " + p + "N001"),
				jdbc.queryForList("SELECT GB_RECORDNUM||' '||RPTNO FROM (SELECT * FROM TRD_A UNION ALL SELECT * FROM TRD_B UNION ALL"
						+ " SELECT * FROM TRD_G) WHERE GB_SEND_STAT='21' ORDER BY 1", String.class));
		// Four numbers are issued, for A-1, A-2, A-3 and B-1; G-1 reuses A-1's.
		assertEquals(4, jdbc.queryForInt("SELECT COUNT(*) FROM TRD_RPTNOS"));
		assertEquals("<MSG><REC>" + p + "N001</REC></MSG>", read(new File(FILES, "BOPI7O1/REPORTS/I7O1/BOPGI7O124051501.XML")));
	}

	@Test
	public void incompleteBopTablesAndSharedExdNodes() throws Exception {
		// a TRD_A row without its business number holds TRD_A back, and TRD_G, whose numbers come from TRD_A, with it
		row("TRD_A", "A-4", "2024-05-15", "I7_A1", "1", "CUSTYPE,BUSCODE", "C", "BC4");
		// A-4 has no BUSINESS_NUM, so TRD_A and TRD_G fail and only TRD_B produces a file.
		assertEquals("成功生成1个数据文件，失败2条数据", generate("generateAllPackage", "BOP", "I7O1", "2024-05-15"));
		assertEquals(Arrays.asList("B-1"), jdbc.queryForList("SELECT GB_RECORDNUM FROM (SELECT * FROM TRD_A UNION ALL SELECT * FROM TRD_B UNION ALL"
				+ " SELECT * FROM TRD_G) WHERE GB_SEND_STAT<>'0'", String.class));
		// Only TRD_B's issued numbers are recorded.
		assertEquals("TRD_B", one("SELECT LISTAGG(TABLE_NAME) FROM TRD_RPTNOS"));

		// two rows of one node without a foreign debt code share one new code
		sql("ALTER TABLE TRT_EXDAA ADD (NODE_CODE VARCHAR(20), EXDEBTCODE VARCHAR(40), CHANGENO VARCHAR(4), CHDATE VARCHAR(10))",
				"INSERT INTO T3R_ORGAN_FLOW(FLOWID,OBJCODE,SS_ID) VALUES ('I7F5','I7O1','EXD')", "INSERT INTO T3R_ORGAN_FLOW_REL VALUES ('I7F5','I7_A1',NULL,'EXD')",
				"INSERT INTO T3R_FAL_MTS(OBJCODE,SS_ID,FILE_PATH) VALUES ('I7O1','EXD','" + FILES + "/EXD')",
				"INSERT INTO JES_DICTIONARY VALUES ('EXD_BUSINESSTYPE','TRT_EXDAA','AA')");
		report("EXD", "TRT_EXDAA", "AA", "NODE_CODE,EXDEBTCODE,GB_ORGANKEY", "<MSG>#foreach($r in $reportList)<REC>$r.EXDEBTCODE</REC>#end</MSG>");
		row("TRT_EXDAA", "E-1", "2024-05-15", "I7_A1", "1", "NODE_CODE", "N1");
		row("TRT_EXDAA", "E-2", "2024-05-15", "I7_A1", "1", "NODE_CODE", "N1");
		// The system property applies only to this one call; finally clears it, so later tests
		// never see it.
		System.setProperty("EXD.EXD_ENDDATE", "2000-01-01");
		try {
			assertEquals("成功生成1个数据文件，失败0条数据", generate("generatePackage", "EXD", "I7O1", "2024-05-15"));
		} finally {
			System.clearProperty("EXD.EXD_ENDDATE");
		}
		// TRT_EXDEBTCODE gets a single row for node N1 with the new code, and the file holds that
		// code twice, once for E-1 and once for E-2.
		assertEquals("N1 " + one("SELECT MAX(EXDEBTCODE) FROM TRT_EXDAA"), one("SELECT LISTAGG(NODE_CODE||' '||EXDEBTCODE) FROM TRT_EXDEBTCODE"));
		assertEquals(2, read(new File(FILES, "EXD/REPORTS/I7O1/EXDAAI7O124053101.XML")).split(one("SELECT MAX(EXDEBTCODE) FROM TRT_EXDAA")).length - 1);
	}

	@Test
	public void packageAndFileNumbering() throws Exception {
		// Sequences run per key and date: a repeat call increments, a new date restarts at 1, and
		// the pattern sets the padding.
		assertEquals("01", generateService.getFileSeq("I7K", "240531", "%02d"));
		assertEquals("02", generateService.getFileSeq("I7K", "240531", "%02d"));
		assertEquals("01", generateService.getFileSeq("I7K", "240630", "%02d"));
		assertEquals("0000001", generateService.getFileSeq("I7K2", "240531", "%07d"));
		// The first run uses package sequence 01; A-4 is then added at a later data date, and the
		// second run gets 02.
		generate("generateAllPackage", "BOP", "I7O1", "2024-05-15");
		row("TRD_A", "A-4", "2024-05-16", "I7_A1", "1", "BUSINESS_NUM,CUSTYPE,BUSCODE", "BN5", "C", "BC5");
		assertEquals("成功生成1个数据文件，失败0条数据", generate("generateAllPackage", "BOP", "I7O1", "2024-05-15"));
		// BOP packages use the marker T (others TT); the sequence runs per prefix and date
		assertEquals(Arrays.asList("BOPTI7O124051501", "BOPTI7O124051502"),
				jdbc.queryForList("SELECT PACKAGENUM FROM T3R_DATA_PACKAGE ORDER BY 1", String.class));
		assertEquals("BOPAI7O124051502.XML", one("SELECT ATTACHINFO FROM T3R_DATA_PACKAGE_XML WHERE PACKAGENUM='BOPTI7O124051502'"));
		// A-4 is numbered with its own data date in the prefix.
		assertEquals("110000BK7101240516N001", one("SELECT RPTNO FROM TRD_A WHERE GB_RECORDNUM='A-4'"));
	}

	@Test
	public void listAndDownloadPackages() throws Exception {
		assertTrue(call("/package/dataPackageManage.do", "f", "*.0304", "ssId", "FAL").contains("已生成"));
		// A null date omits the dataDate parameter.
		generate("generateAllPackage", "FAL", "I7O1", null);
		Map<String, Object> list = new ObjectMapper().readValue(
				call("/package/getListPackage.ajax", "f", "FAL.0304", "ssId", "FAL", "dataDate", "2024-05-31", "sendState", "0"), Map.class);
		Map<String, Object> pkg = ((List<Map<String, Object>>) list.get("packzip")).get(0);
		assertEquals("FALTTI7O124053101.zip", pkg.get("attachinfottName"));
		assertEquals("已生成", pkg.get("sendStatName"));
		// packxml maps each package number to its zip name, followed by its data files.
		assertEquals(Arrays.asList("FALTTI7O124053101.zip", "FALA01I7O124053101.XML", "FALA02I7O124053101.XML"),
				((Map) list.get("packxml")).get("FALTTI7O124053101"));
		// No packages have send state 3 yet, so both collections come back empty.
		assertEquals("{\"packxml\":{},\"packzip\":[]}", call("/package/getListPackage.ajax", "f", "FAL.0304", "ssId", "FAL", "sendState", "3"));

		String[] dl = { "f", "FAL.0304", "ssId", "FAL", "packagenum", "FALTTI7O124053101", "branchCode", "I7O1" };
		File zip = new File(FILES, "FALI7O1/FALTTI7O124053101.zip");
		byte[] got = mvc.perform(get("/package/downloadPackage.do").param(dl[0], dl[1]).param(dl[2], dl[3]).param(dl[4], dl[5])
				.param(dl[6], dl[7])).andReturn().getResponse().getContentAsByteArray();
		assertTrue(Arrays.equals(Files.readAllBytes(zip.toPath()), got));
		assertTrue(zip.delete());
		// Once the zip is deleted, the download reports the missing file; an unknown branch code
		// reports a missing path instead.
		assertTrue(call("/package/downloadPackage.do", dl).contains("FALTTI7O124053101.zip文件不存在！"));
		dl[7] = "I7O9";
		assertTrue(call("/package/downloadPackage.do", dl).contains("FALTTI7O124053101文件路径不存在！"));
	}

	@Test
	public void reportProcessUploadsUnderItsOwnTokenLock() throws Exception {
		generate("generatePackage", "FAL", "I7O1", "2024-05-31");
		// a report table that cannot be updated leaves the package unsent as well
		sql("INSERT INTO T30_REPORT_FORM(REPORT_KEY,TABLE_NAME,SS_ID) VALUES ('I7_NOTAB','I7_NOTAB','FAL')",
				"UPDATE T3R_DATA_PACKAGE SET REPORTKEY=REPORTKEY||',I7_NOTAB'");
		assertEquals("FALTTI7O124053101上报失败\n", upload("FAL", "[{\"packagenum\":\"FALTTI7O124053101\",\"branchCode\":\"I7O1\"}]"));
		// After the failed upload, the package stays at send state 0 and its rows keep 21.
		assertEquals("0 21", one("SELECT SEND_STAT||' '||(SELECT GB_SEND_STAT FROM I7_FA01 WHERE GB_RECORDNUM='A-1') FROM T3R_DATA_PACKAGE"));
		// a report key without a definition is passed over
		sql("UPDATE T3R_DATA_PACKAGE SET REPORTKEY=REPLACE(REPORTKEY,'I7_NOTAB','I7_GONE')");
		ftpLog.clear();
		// A key with no definition at all is skipped, and the upload succeeds.
		assertEquals("上报成功", upload("FAL", "[{\"packagenum\":\"FALTTI7O124053101\",\"branchCode\":\"I7O1\",\"objName\":\"甲报送\"}]"));
		File sent = new File(ftpRoot, "i7/FALI7O1/FALTTI7O124053101");
		assertEquals(Arrays.asList("FALA01I7O124053101.XML", "FALA02I7O124053101.XML", "FALTTI7O124053101.XML"), Arrays.asList(sent.list()).stream()
				.sorted().collect(java.util.stream.Collectors.toList()));
		assertFalse(new File(ftpRoot, "i7/FALI7O1/Token.lock").exists());
		String log = String.join("\n", ftpLog);
		// Positions in the command log prove the order: Token.lock is stored before the first data
		// file, and deleted after it.
		int lock = log.indexOf("STOR /i7/FALI7O1/Token.lock"), file = log.indexOf("STOR /i7/FALI7O1/FALTTI7O124053101/FALA01");
		assertTrue(lock >= 0 && lock < file && file < log.indexOf("DELE /i7/FALI7O1/Token.lock"));
		// The package moves to send state 3 and its rows to 22.
		assertEquals("3,0", one("SELECT SEND_STAT||','||RECEIPT_STAT FROM T3R_DATA_PACKAGE"));
		assertEquals("22", one("SELECT GB_SEND_STAT FROM I7_FA01 WHERE GB_RECORDNUM='A-1'"));

		// a Token.lock already on the server stops the upload; a package of an organ without MTS setting is passed over
		generate("generatePackage", "FAL", "I7O2", "2024-05-31");
		// This lock belongs to another party; its content must survive, and no package folder may
		// appear. I7O9 has no MTS setting and is reported separately.
		File other = new File(ftpRoot, "i7/FALI7O2/Token.lock");
		FileUtils.write(other, "other", "UTF-8");
		assertEquals("I7O9无mts配置信息\nFAL系统存在令牌Token.lock\n", upload("FAL", "[{\"packagenum\":\"FALTTI7O924053101\",\"branchCode\":\"I7O9\"},"
				+ "{\"packagenum\":\"FALTTI7O224053101\",\"branchCode\":\"I7O2\"}]"));
		assertEquals("0", one("SELECT SEND_STAT FROM T3R_DATA_PACKAGE WHERE BRANCH_CODE='I7O2'"));
		assertEquals("other", FileUtils.readFileToString(other, "UTF-8"));
		assertFalse(new File(ftpRoot, "i7/FALI7O2/FALTTI7O224053101").exists());
	}

	@Test
	public void autoUploadKeepsPollingWhileAnotherTokenLockIsThere() throws Exception {
		generate("generatePackage", "FAL", "I7O1", "2024-05-31");
		// Days 1 to 31 put every day inside the automatic window.
		sql("UPDATE T3R_FAL_MTS SET AUTODO_S_DT='1',AUTODO_E_DT='31' WHERE OBJCODE='I7O1' AND SS_ID='FAL'");
		FileUtils.write(new File(ftpRoot, "i7/FALI7O1/Token.lock"), "other", "UTF-8");
		taskTemplate.reportTask("FAL");
		Thread poller = null;
		// Waits up to about ten seconds, in 100 ms steps, for a sleeping thread of
		// ReportTaskTemplate.
		for (int i = 0; i < 100 && poller == null; i++) {
			Thread.sleep(100);
			for (Thread t : threadsIn(ReportTaskTemplate.class)) {
				if (sleeping(t)) {
					poller = t;
				}
			}
		}
		// The flag is set before the assertions and reset in finally, so later tests see it false.
		Field destroyed = ReportTaskTemplate.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		destroyed.set(taskTemplate, true);
		try {
			assertTrue("the poller waits for the next pass", poller != null);
			assertEquals("0", one("SELECT SEND_STAT FROM T3R_DATA_PACKAGE"));
		} finally {
			// Interrupts and joins repeatedly until the poller has ended, so it cannot outlive the
			// test.
			while (poller != null && poller.isAlive()) {
				poller.interrupt();
				poller.join(200);
			}
			destroyed.set(taskTemplate, false);
		}
	}

	@Test
	public void timedGenerationAndAutoUpload() throws Exception {
		// Enables automatic generation at 00:00 for every BOP setting.
		sql("UPDATE T3R_FAL_MTS SET AUTODO_S_DT='1',AUTODO_E_DT='31',AUTODOTIME='00:00',AUTODOTIME_ISUSE='Y' WHERE SS_ID='BOP'");
		System.setProperty("BOP.BOP_ISAUTO_UPLOAD", "Y");
		try {
			scheduler.runOnce();
		} finally {
			System.clearProperty("BOP.BOP_ISAUTO_UPLOAD");
		}
		// The package number is built from today's date string from its third character on, with
		// sequence 01.
		String pkg = "BOPTI7O1" + DateUtil.getToday2().substring(2) + "01";
		assertEquals(pkg, one("SELECT PACKAGENUM FROM T3R_DATA_PACKAGE"));
		// Upload runs apart from this thread, so the test polls up to 100 times at 200 ms for send
		// state 3.
		for (int i = 0; i < 100 && !"3".equals(one("SELECT SEND_STAT FROM T3R_DATA_PACKAGE")); i++) {
			Thread.sleep(200);
		}
		assertEquals("3", one("SELECT SEND_STAT FROM T3R_DATA_PACKAGE"));
		assertTrue(new File(ftpRoot, "i7/BOPI7O1/" + pkg + "/" + pkg + ".XML").isFile());
		// Five rows reach send state 22: A-1, A-2, A-3, G-1 and B-1.
		assertEquals(5, jdbc.queryForInt("SELECT (SELECT COUNT(*) FROM TRD_A WHERE GB_SEND_STAT='22')+(SELECT COUNT(*) FROM TRD_G WHERE GB_SEND_STAT='22')"
				+ "+(SELECT COUNT(*) FROM TRD_B WHERE GB_SEND_STAT='22')"));
	}
}
