/*
 * Runs in the full application context against an embedded FTP server that is started once per
 * class. The first test uploads a package through ReportProcessService, finds the receiver thread
 * this spawns in FeedBackTaskTemplateService, and interrupts its sleeps until it has processed a
 * receipt placed on the server. The second test shows that a receiver retrying a failure ends
 * after destroy(). The third test triggers the Quartz ctobMailJob with mail and path settings
 * stored in JES_SS_CONFIG, and reads what GreenMail receives.
 */
package jes.ioc.s.fal;

import static jes.ioc.s.fal.FeedbackProcessServiceTest.pkg;
import static jes.ioc.s.fal.FeedbackProcessServiceTest.receipt;
import static jes.ioc.s.fal.FeedbackProcessServiceTest.report;
import static jes.ioc.web.c.fal.FeedbackControllerTest.mts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import jes.AppTestSupport;
import jes.EmbeddedFtp;
import jes.ioc.dao.fal.MtsSettingDAO;
import jes.pub.runtime.JesConfig;
import jes.utils.DateUtil;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** Automatic receipt after an upload, and the CTOB mail job, against an embedded FTP server and GreenMail. */
public class FeedbackBackgroundJobsTest extends AppTestSupport {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static EmbeddedFtp ftp;
	static File ftpRoot;
	@Autowired
	private ReportProcessService reportProcessService;
	@Autowired
	private T3rDataPackageService packageService;
	@Autowired
	private MtsSettingDAO mtsSettingDAO;

	@BeforeClass
	public static void startServer() throws Exception {
		ftpRoot = tmp.newFolder("ftp");
		ftp = new EmbeddedFtp(ftpRoot, null);
	}

	@AfterClass
	public static void stopServer() {
		ftp.stop();
	}

	/**
	 * Receivers are found by stack frames whose class names start with that class's name, which
	 * also covers its inner classes.
	 */
	private static Set<Thread> receivers() {
		return threadsIn(FeedBackTaskTemplateService.class);
	}

	@Test(timeout = 60000)
	public void receiptIsFetchedAutomaticallyAfterAnUpload() throws Exception {
		File local = tmp.newFolder();
		mts(jdbc, "T8C5", "T8A", ftp.port, "/t8/auto", local.getPath());
		report(jdbc, "T8A", "Q5", "Q5"); // T8A: test-only sub-system id, no other test starts its receiver
		pkg(jdbc, "T8A01", "T8A", "T8C5", "Q5", "Q5:SN51");
		File tt = new File(local, "REPORTS/T8A01.XML");
		tt.getParentFile().mkdirs();
		Files.write(tt.toPath(), "<MSG/>".getBytes("UTF-8"));
		Files.write(new File(local, "REPORTS/DATA_T8A01.XML").toPath(), "<MSG/>".getBytes("UTF-8"));
		// Points the package at the report file written above, so the upload can find it.
		jdbc.update("update T3R_DATA_PACKAGE set SEND_STAT = '0', ATTACHINFOTT = ? where PACKAGENUM = 'T8A01'", tt.getPath());

		// Snapshot of the receiver threads already running, so the new one can be found by set
		// difference.
		Set<Thread> before = receivers();
		// Expects one package to be sent and its data file to arrive on the server under
		// send/T8A01.
		assertEquals(1, reportProcessService.mtsReportFile(Arrays.asList(packageService.findDataPackage("T8A01")),
				packageService.getDataPackageXML("T8A01"), mtsSettingDAO.getMtsSettingByOrg("T8C5", "T8A"), "T8A"));
		assertTrue(new File(ftpRoot, "send/T8A01/DATA_T8A01.XML").isFile());
		Set<Thread> started = new HashSet<Thread>();
		// Polls every 20 ms until a receiver thread appears that was not in the snapshot.
		while (started.isEmpty()) {
			Thread.sleep(20);
			started = receivers();
			started.removeAll(before);
		}
		assertEquals(1, started.size());
		Thread receiver = started.iterator().next();

		// the receiver waits 10 minutes before its first try, then retries every 5 minutes: interrupts cut the waits short
		while (!sleeping(receiver)) {
			Thread.sleep(20);
		}
		receiver.interrupt();
		// An ERR directory that exists while the thread sleeps again marks one finished try that
		// found no receipt, so RECEIPT_STAT is still "0".
		while (!(new File(local, "RECEIPT/T8A01ERR").isDirectory() && sleeping(receiver))) {
			Thread.sleep(20);
		}
		assertEquals("0", jdbc.queryForObject("select RECEIPT_STAT from T3R_DATA_PACKAGE where PACKAGENUM = 'T8A01'", String.class));
		// A package receipt with zero data files counts as correct, which lets the next try
		// finish.
		receipt(new File(ftpRoot, "t8/auto/T8A01ERR"), "T8A01.XML", "<APPTYPE>FAL</APPTYPE><TOTALFILES>0</TOTALFILES><FILES/>");
		// Keeps cutting sleeps short until the receiver thread ends after processing the receipt.
		while (receiver.isAlive()) {
			if (sleeping(receiver)) {
				receiver.interrupt();
			}
			Thread.sleep(20);
		}
		// A correct receipt sets the package to "3", the data row to "23", and logs one line with
		// PTYPE 2.
		assertEquals("3", jdbc.queryForObject("select RECEIPT_STAT from T3R_DATA_PACKAGE where PACKAGENUM = 'T8A01'", String.class));
		assertEquals("23", jdbc.queryForObject("select GB_SEND_STAT from Q5 where GB_RECORDNUM = 'SN51'", String.class));
		assertEquals("[{PTYPE=2, RECEIPT_DES=正确回执}]", String.valueOf(jdbc.queryForList(
				"select PTYPE, RECEIPT_DES from T3R_RECEIPT_LOG where RECEIPT_NUM = 'T8A01'")));
	}

	@Test(timeout = 10000)
	public void receiverRetryingAFailureStopsOnceDestroyed() throws Exception {
		FeedBackTaskTemplateService service = new FeedBackTaskTemplateService();
		ReflectionTestUtils.setField(service, "feedbackProcessService", new FeedbackProcessService()); // no mappers: every try throws
		Set<Thread> before = receivers();
		service.receiveFeedback("T8R");
		Set<Thread> started = new HashSet<Thread>();
		while (started.isEmpty()) {
			Thread.sleep(20);
			started = receivers();
			started.removeAll(before);
		}
		// Called once the thread is seen, so destroy() acts on a receiver that is already running.
		service.destroy();
		Thread receiver = started.iterator().next();
		while (receiver.isAlive()) { // cut the first wait and the wait after the failed try short
			if (sleeping(receiver)) {
				receiver.interrupt();
			}
			Thread.sleep(20);
		}
	}

	/** file name (null for the text) to the decoded text of each part of the mail */
	private static Map<String, String> parts(MimeMessage message) throws Exception {
		// A TreeMap keeps keys sorted. The text part has no file name, so String.valueOf turns its
		// key into "null", which sorts after the uppercase CTOB names.
		Map<String, String> parts = new TreeMap<String, String>();
		MimeMultipart mixed = (MimeMultipart) message.getContent();
		for (int i = 0; i < mixed.getCount(); i++) {
			Part part = mixed.getBodyPart(i);
			Object content = part.getContent();
			if (content instanceof MimeMultipart) {
				// A nested multipart, such as a text body with alternatives, is read through its
				// first part.
				content = ((MimeMultipart) content).getBodyPart(0).getContent();
			}
			// CRLF line ends from the MIME encoding are turned into \n so the contents compare
			// with the files as written.
			parts.put(String.valueOf(part.getFileName()), (content instanceof String ? (String) content : IOUtils.toString((InputStream) content, "UTF-8")).replace("\r\n", "\n"));
		}
		return parts;
	}

	/** the job's mail, once in each of the two recipients' mailboxes */
	private static void received(GreenMail mail) throws InterruptedException {
		// GreenMail stores one copy per recipient, so the job's single mail to two addresses shows
		// up as two messages.
		while (mail.getReceivedMessages().length < 2) {
			Thread.sleep(20);
		}
	}

	@Test(timeout = 60000)
	public void ctobMailJobMailsTheCsvFilesOfTheLastDays() throws Exception {
		// the job connects to the SMTP default port 25
		GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
		mail.start();
		try {
			File local = tmp.newFolder();
			// merge keyed on OBJCODE makes the setup repeatable on a database that already has the
			// row.
			jdbc.update("merge into T3R_ORGAN_SUBMIT (OBJCODE, OBJCODE_NAME, ORGANKEY) key(OBJCODE) values ('T8CTOB', 'CTOB', 'CN0019999')");
			mts(jdbc, "T8CTOB", "CRD", ftp.port, "/t8/fb", local.getPath());
			String[][] config = { { "COT_CTOB_ReceivePath", "/t8/ctob" }, { "COT_CTOB_LocalPath", local.getPath() }, { "COT_CTOB_ReceiveDay", "3" },
					{ "COT_SESSION_mail.smtp.auth", "N" }, { "COT_SESSION_mail.host", "127.0.0.1" }, { "COT_SESSION_mail.transport.protocol", "smtp" },
					{ "COT_SESSION_mail.area", "@localhost" }, { "COT_MESSAGE_Ctob_From", "jes" }, { "COT_MESSAGE_Ctob_To", "ops1@localhost;ops2@localhost" },
					{ "COT_MESSAGE_Ctob_Subject", "CTOB feedback" }, { "COT_MESSAGE_Ctob_Content", "<p>CTOB files</p>" } };
			for (String[] item : config) {
				// Keyed on ITEM_ID, so later runs overwrite instead of failing on duplicates.
				jdbc.update("merge into JES_SS_CONFIG (ITEM_ID, ITEM_VALUE, SS_ID) key(ITEM_ID) values (?, ?, 'COT')", item[0], item[1]);
			}
			// The leading digit is days ago. With ReceiveDay 3, the csv files from 0 and 2 days
			// ago are expected in the mail. The .txt file and the file from 3 days ago are not.
			String[] files = { "0/CTOB_RESULT_0001.csv", "0/CTOB_RESULT_0002.txt", "2/CTOB_RESULT_0003.csv", "3/CTOB_RESULT_0004.csv" };
			for (String file : files) { // day directories yyMMdd + "1", N days ago
				String day = DateUtil.getOffsetDay(Integer.parseInt(file.substring(0, 1))).replace("-", "").substring(2) + "1";
				File f = new File(ftpRoot, "t8/ctob/" + day + "/" + file.substring(2));
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), ("REFNO,STAT\n" + file + "\n").getBytes("UTF-8"));
			}

			Scheduler scheduler = wac.getBean(Scheduler.class);
			// First checks that the trigger uses the configured cron expression, then runs the job
			// now instead of waiting for it.
			assertEquals(JesConfig.getConfigValue("ctob.mail.cron"), ((CronTrigger) scheduler.getTrigger(new TriggerKey("ctobMailTrigger"))).getCronExpression());
			scheduler.triggerJob(new JobKey("ctobMailJob"));
			received(mail);
			MimeMessage message = mail.getReceivedMessages()[0];
			assertEquals("CTOB feedback from jes@localhost to [ops1@localhost, ops2@localhost]", message.getSubject() + " from " + message.getFrom()[0] + " to "
					+ Arrays.toString(message.getAllRecipients()));
			Map<String, String> parts = parts(message);
			assertEquals("[CTOB_RESULT_0001.csv, CTOB_RESULT_0003.csv, null]", parts.keySet().toString());
			assertEquals("REFNO,STAT\n0/CTOB_RESULT_0001.csv\n", parts.get("CTOB_RESULT_0001.csv"));
			assertEquals("<p>CTOB files</p>", parts.get("null"));
			// The job leaves no Token.lock behind in the directories it read.
			assertFalse(new File(ftpRoot, "t8/ctob/" + DateUtil.getOffsetDay(0).replace("-", "").substring(2) + "1/Token.lock").exists());

			// no files: the mail says so
			mail.purgeEmailFromAllMailboxes();
			jdbc.update("update JES_SS_CONFIG set ITEM_VALUE = '/t8/none' where ITEM_ID = 'COT_CTOB_ReceivePath'");
			scheduler.triggerJob(new JobKey("ctobMailJob"));
			received(mail);
			// With nothing to attach, the mail holds only its text part, the failure message.
			assertEquals("{null=CTOB文件接收失败！}", parts(mail.getReceivedMessages()[0]).toString());

			// yesterday's directory holds another process's lock: the run stops there after today's files and leaves that lock
			mail.purgeEmailFromAllMailboxes();
			jdbc.update("update JES_SS_CONFIG set ITEM_VALUE = '/t8/ctob' where ITEM_ID = 'COT_CTOB_ReceivePath'");
			// Yesterday's day directory, whose lock the job must not touch.
			File lock = new File(ftpRoot, "t8/ctob/" + DateUtil.getOffsetDay(1).replace("-", "").substring(2) + "1/Token.lock");
			lock.getParentFile().mkdirs();
			Files.write(lock.toPath(), "other".getBytes("UTF-8"));
			scheduler.triggerJob(new JobKey("ctobMailJob"));
			received(mail);
			// The other process's lock must still be there after the job has run.
			assertTrue(lock.isFile());
		} finally {
			mail.stop();
		}
	}
}
