/*
 * Tests the feedback (receipt) pages and endpoints against an embedded FTP server, started once
 * per class on a temporary folder. Files written under ftpRoot appear on the server. mts() upserts
 * an MTS setting pointing at that server, and the package, report and receipt helpers come from
 * FeedbackProcessServiceTest. Each test calls mtsReceiveFile.ajax and checks the returned message,
 * the RECEIPT_STAT of packages through stat, the files copied to the local folder, and the list
 * and download endpoints.
 */
package jes.ioc.web.c.fal;

import static jes.ioc.s.fal.FeedbackProcessServiceTest.pkg;
import static jes.ioc.s.fal.FeedbackProcessServiceTest.receipt;
import static jes.ioc.s.fal.FeedbackProcessServiceTest.report;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import jes.AppTestSupport;
import jes.EmbeddedFtp;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The feedback pages and endpoints against an embedded FTP server (the MTS). T8F is a test-only sub-system id that
 * keeps these packages apart from other tests' packages in the shared database.
 */
public class FeedbackControllerTest extends AppTestSupport {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static EmbeddedFtp ftp;
	static int port;
	static File ftpRoot;

	public static void mts(JdbcTemplate jdbc, String objcode, String ssId, int port, String feedbackPath, String filePath) {
		// MERGE on key (OBJCODE, SS_ID) replaces an existing setting, so repeated calls across
		// tests do not collide; feedbackPath is the server directory searched for receipts, and
		// filePath the local folder they are copied under.
		jdbc.update("merge into T3R_FAL_MTS (OBJCODE, SS_ID, IPADDRESS, PORT, SENDPATH, FEEDBACKPATH, CONNTYPE, CONNMODULE, CONNUSERNAME, CONNPASS, FILE_PATH)"
				+ " key(OBJCODE, SS_ID) values (?, ?, '127.0.0.1', ?, '/send', ?, '0', '0', 'mts', 'secret', ?)", objcode, ssId, String.valueOf(port), feedbackPath, filePath);
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// The FTP root lives inside the class rule's temporary folder, which the rule deletes
		// after all tests.
		ftpRoot = tmp.newFolder("ftp");
		// No command listener is passed here.
		ftp = new EmbeddedFtp(ftpRoot, null);
		port = ftp.port;
	}

	@AfterClass
	public static void stopServer() {
		ftp.stop();
	}

	private String receive(String ssId) throws Exception {
		// Returns the response body as text without checking the status, because tests compare the
		// message itself.
		return mvc.perform(get("/feedback/mtsReceiveFile.ajax").param("f", "FAL.0302").param("ssId", ssId)).andReturn().getResponse().getContentAsString();
	}

	private Object json(MockHttpServletRequestBuilder request) throws Exception {
		// Parses into a plain Object, so the caller casts to a Map or a List depending on the
		// endpoint.
		return new ObjectMapper().readValue(mvc.perform(request).andReturn().getResponse().getContentAsString(), Object.class);
	}

	private String stat(String packagenum) {
		// queryForObject needs exactly one package row with that number.
		return jdbc.queryForObject("select RECEIPT_STAT from T3R_DATA_PACKAGE where PACKAGENUM = ?", String.class, packagenum);
	}

	@Test
	public void pagesCarryTheSubSystem() throws Exception {
		mvc.perform(get("/feedback/feedbackManage.do").param("f", "*.0302").param("ssId", "FAL"))
				.andExpect(content().string(containsString("page: \"feedback\",\n ssId: \"FAL\"")));
		mvc.perform(get("/feedback/feedbackInfoManage.do").param("f", "*.0303").param("ssId", "COT"))
				.andExpect(content().string(containsString("page: \"feedbackInfo\",\n ssId: \"COT\"")));
	}

	@Test
	public void receivesReceiptsFromTheMtsAndListsThem() throws Exception {
		File local1 = tmp.newFolder(), local2 = tmp.newFolder();
		// Two submit bodies of one test sub-system, each with its own feedback directory and local
		// folder.
		mts(jdbc, "T8C1", "T8F", port, "/t8/fb1", local1.getPath());
		mts(jdbc, "T8C2", "T8F", port, "/t8/fb2", local2.getPath());
		report(jdbc, "FAL", "Q6", "Q6");
		// With no packages waiting, receive returns its first message.
		assertEquals("没有需要回执的报表！", receive("T8F"));

		// T8F01 holds records SN61 and SN62, T8F02 holds SN63, and T8F03 belongs to the second
		// body.
		pkg(jdbc, "T8F01", "T8F", "T8C1", "Q6", "Q6:SN61", "Q6:SN62");
		pkg(jdbc, "T8F02", "T8F", "T8C1", "Q6", "Q6:SN63");
		pkg(jdbc, "T8F03", "T8F", "T8C2", "Q6", "Q6:SN64");
		// Packages now exist but no receipt file does, which gives a different message.
		assertEquals("没有对应的回执文件！", receive("T8F"));

		File fb1 = new File(ftpRoot, "t8/fb1");
		// The T8F01 receipt names one detail file, which reports SN62 as failing on AMT.
		receipt(new File(fb1, "T8F01ERR"), "T8F01.XML", "<APPTYPE>FAL</APPTYPE><TOTALFILES>1</TOTALFILES><FILES><FILENAME>FALQ6T8C10001.XML</FILENAME></FILES>");
		receipt(new File(fb1, "T8F01ERR"), "FALQ6T8C10001.XML", "<APPTYPE>FAL</APPTYPE><CURRENTFILE>FALQ6</CURRENTFILE><FORMATERRS>0</FORMATERRS>"
				+ "<TOTALRECORDS>2</TOTALRECORDS><SUCRECORDS>1</SUCRECORDS><FALRECORDS>1</FALRECORDS><ERRRECORDS><REC><BUSSNO>SN62</BUSSNO><ERRFIELDS>"
				+ "<ERR><ERRFIELD>AMT</ERRFIELD><ERRFIELDCN>金额</ERRFIELDCN><ERRDESC>金额为负</ERRDESC></ERR></ERRFIELDS></REC></ERRRECORDS>");
		// The T8F02 receipt lists zero files.
		receipt(new File(fb1, "T8F02ERR"), "T8F02.XML", "<APPTYPE>FAL</APPTYPE><TOTALFILES>0</TOTALFILES><FILES/>");
		// T8F03 still has no receipt, so the message says some packages lack one, yet the two
		// others are processed: T8F01 with a failing record ends at 2, T8F02 at 3, and T8F03 stays
		// at 0.
		assertEquals("部分数据包没有回执！", receive("T8F"));
		assertEquals("2", stat("T8F01"));
		assertEquals("3", stat("T8F02"));
		assertEquals("0", stat("T8F03"));
		// The failing record SN62 gets send state 24, while SN61 and SN63 get 23.
		assertEquals("[23, 24, 23]", String.valueOf(jdbc.queryForList("select GB_SEND_STAT from Q6 where GB_RECORDNUM in ('SN61', 'SN62', 'SN63') order by GB_RECORDNUM", String.class)));
		// Detail files are copied to the local folder under RECEIPT/<package>ERR, and the server's
		// Token.lock is gone afterwards.
		assertTrue(new File(local1, "RECEIPT/T8F01ERR/FALQ6T8C10001.XML").isFile());
		assertFalse(new File(fb1, "Token.lock").exists());

		// Once T8F03's receipt appears in the second feedback directory, the next receive reports
		// full success.
		receipt(new File(ftpRoot, "t8/fb2/T8F03ERR"), "T8F03.XML", "<APPTYPE>FAL</APPTYPE><TOTALFILES>0</TOTALFILES><FILES/>");
		assertEquals("接收成功！", receive("T8F"));
		assertEquals("3", stat("T8F03"));

		// Filtering on receipt state 2 leaves only T8F01, and its row carries the zip name and a
		// showFeedback link.
		Map<?, ?> feedback = (Map<?, ?>) json(get("/feedback/getListFeedback.ajax").param("f", "FAL.0303").param("ssId", "T8F").param("start", "0")
				.param("limit", "10").param("receiptStat", "2"));
		assertEquals(1, feedback.get("total"));
		Map<?, ?> package1 = (Map<?, ?>) ((List<?>) feedback.get("packages")).get(0);
		assertEquals("T8F01", package1.get("packagenum"));
		assertEquals("T8F01.zip", package1.get("attachinfottName"));
		assertTrue(((String) package1.get("feedback")).contains("showFeedback('T8F01')"));
		// One error entry, for report Q6 version 1 with one failed record, in sub-system FAL.
		Map<?, ?> errors = (Map<?, ?>) json(get("/feedback/getListPackageError.ajax").param("f", "FAL.0302").param("start", "0").param("limit", "10")
				.param("packagenum", "T8F01"));
		assertEquals(1, errors.get("count"));
		Map<?, ?> error = (Map<?, ?>) ((List<?>) errors.get("list")).get(0);
		assertEquals("Q6/1/1/FAL", error.get("reportkey") + "/" + error.get("version") + "/" + error.get("falrecords") + "/" + error.get("ssId"));
		// Both endpoints return the single failing field of SN62 with its description.
		for (String list : new String[] { "getListFalreCords", "getListFormatErrs" }) {
			List<?> cols = (List<?>) json(get("/feedback/" + list + ".ajax").param("f", "FAL.0302").param("reportkey", "Q6").param("version", "1")
					.param("statisticDate", "2024-06-30"));
			Map<?, ?> col = (Map<?, ?>) cols.get(0);
			assertEquals("1 SN62/AMT/金额为负", cols.size() + " " + col.get("recordnum") + "/" + col.get("colename") + "/" + col.get("errdes"));
		}
		// The download returns the detail file byte for byte, as an attachment named after it.
		MvcResult download = mvc.perform(get("/feedback/downloadFeedback.ajax").param("f", "FAL.0302").param("reportkey", "Q6").param("version", "1")
				.param("statisticDate", "2024-06-30")).andReturn();
		assertEquals("attachment; filename=FALQ6T8C10001.XML", download.getResponse().getHeader("Content-disposition"));
		assertArrayEquals(Files.readAllBytes(new File(fb1, "T8F01ERR/FALQ6T8C10001.XML").toPath()), download.getResponse().getContentAsByteArray());
	}

	@Test
	public void uploadedReceiptIsReceived() throws Exception {
		File local = tmp.newFolder();
		// A separate sub-system id, so this package is not received by the other tests' calls.
		mts(jdbc, "T8C3", "T8U", port, "/t8/fb3", local.getPath());
		report(jdbc, "FAL", "Q6", "Q6");
		pkg(jdbc, "T8U01", "T8U", "T8C3", "Q6", "Q6:SN65");
		byte[] xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><MSG><TOTALFILES>0</TOTALFILES></MSG>".getBytes("GBK");
		// The client path in front of T8U01.XML is dropped, and the file is stored under
		// RECEIPT/T8U01ERR; the second upload matches no package and leaves no folder.
		mvc.perform(fileUpload("/feedback/uploadFile.do").file(new MockMultipartFile("file", "C:\\fakepath\\T8U01.XML", "text/xml", xml)).param("f", "FAL.0302"));
		mvc.perform(fileUpload("/feedback/uploadFile.do").file(new MockMultipartFile("file", "NOPACKAGE.XML", "text/xml", xml)).param("f", "FAL.0302"));
		assertArrayEquals(xml, Files.readAllBytes(new File(local, "RECEIPT/T8U01ERR/T8U01.XML").toPath()));
		assertEquals("[T8U01ERR]", String.valueOf(java.util.Arrays.asList(new File(local, "RECEIPT").list())));
		// Receiving then succeeds from the uploaded copy alone, since nothing was written to this
		// body's FTP feedback path.
		assertEquals("接收成功！", receive("T8U"));
		assertEquals("3", stat("T8U01"));
	}

	@Test
	public void cotReceivesCrxAndCrd() throws Exception {
		// other tests' COT packages still waiting would be received too
		jdbc.update("update T3R_DATA_PACKAGE set RECEIPT_STAT = '9' where SS_ID in ('CRD', 'CRX') and RECEIPT_STAT = '0'");
		File local = tmp.newFolder();
		// CRX and CRD share one submit body and feedback path, and both are received through the
		// combined ssId COT.
		mts(jdbc, "T8C4", "CRX", port, "/t8/cot", local.getPath());
		mts(jdbc, "T8C4", "CRD", port, "/t8/cot", local.getPath());
		report(jdbc, "FAL", "Q6", "Q6");
		String ok = "<APPTYPE>CRX</APPTYPE><TOTALFILES>0</TOTALFILES><FILES/>";
		// A package without records, for the CRX side only.
		pkg(jdbc, "CRXT8C01", "CRX", "T8C4", "Q6");
		receipt(new File(ftpRoot, "t8/cot/CRXT8C01ERR"), "CRXT8C01.XML", ok);
		assertEquals("接收成功！", receive("COT")); // nothing for CRD
		pkg(jdbc, "CRXT8C02", "CRX", "T8C4", "Q6");
		pkg(jdbc, "CRDT8C03", "CRD", "T8C4", "Q6");
		receipt(new File(ftpRoot, "t8/cot/CRXT8C02ERR"), "CRXT8C02.XML", ok);
		assertEquals("部分数据包没有回执！", receive("COT")); // CRD without receipt
		assertEquals("3", stat("CRXT8C02"));
		assertEquals("0", stat("CRDT8C03"));
		// The packagenum filter "T8C0" matches all three package numbers, CRXT8C01, CRXT8C02 and
		// CRDT8C03.
		assertEquals(3, ((Map<?, ?>) json(get("/feedback/getListFeedback.ajax").param("f", "FAL.0303").param("ssId", "COT").param("start", "0")
				.param("limit", "10").param("packagenum", "T8C0"))).get("total"));
	}
}
