/*
 * Drives the web endpoints through the inherited mvc field, checks raw response bodies as strings,
 * and reads one table directly through the inherited jdbc field. Class setup starts an embedded
 * FTP server on a temporary folder and an SSH server with SFTP on a free local port. Teardown
 * stops both, and every test shares them. The save and list tests use their own object codes,
 * T5M_A and T5M_L, so their rows stay apart.
 */
package jes.ioc.web.c.fal;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;

import jes.AppTestSupport;
import jes.EmbeddedFtp;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** MTS settings (f=FAL.0601*) and the connection test (f=FAL.0305) against an FTP and an SFTP server on 127.0.0.1. */
public class MtsSettingControllerTest extends AppTestSupport {
	/**
	 * As a class rule the folder is created before startServers and deleted only after
	 * stopServers; it holds the FTP root and the host key file.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static EmbeddedFtp ftpServer;
	private static SshServer sshd;

	@BeforeClass
	public static void startServers() throws Exception {
		ftpServer = new EmbeddedFtp(tmp.newFolder("ftp"), null);
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 lets the OS choose a free port; the tests read the real one back with getPort.
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(tmp.getRoot(), "hostkey.ser").toPath()));
		// Only user mts with password secret logs in, so the calls with "wrong" expect false.
		sshd.setPasswordAuthenticator((u, p, s) -> "mts".equals(u) && "secret".equals(p));
		// Registers the SFTP subsystem so the conntype 1 calls can open an SFTP channel after
		// logging in.
		sshd.setSubsystemFactories(Collections.singletonList(new org.apache.sshd.sftp.server.SftpSubsystemFactory()));
		sshd.start();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		ftpServer.stop();
		// Passing true stops the server at once instead of waiting for open sessions to close.
		sshd.stop(true);
	}

	/**
	 * Only object code, subsystem, address and the automatic-download flag vary; port 21, conntype
	 * 0, user mts and time 09:00 stay fixed.
	 */
	private MockHttpServletRequestBuilder save(String objcode, String ssId, String ip, String autoUse) {
		return post("/saveMtsSetting.ajax").param("f", "FAL.0601.save").param("objcode", objcode).param("ss_id", ssId).param("ipaddress", ip)
				.param("port", "21").param("conntype", "0").param("connusername", "mts").param("autodotime", "09:00").param("autodotime_isuse", autoUse);
	}

	@Test
	public void pageSplitsCotIntoTwoCardSubSystems() throws Exception {
		// CWD, CRD and CRX must appear as separate entries, and the quoted code COT must not
		// appear anywhere on the page.
		mvc.perform(get("/mtsSetting.do").param("f", "FAL.0601"))
				.andExpect(content().string(containsString("{SS_ID: \"CWD\", SS_NAME: \"现钞收付\"}, {SS_ID: \"CRD\", SS_NAME: \"境外银行卡-提现\"}, {SS_ID: \"CRX\", SS_NAME: \"境外银行卡-消费\"}")))
				.andExpect(content().string(not(containsString("\"COT\""))));
	}

	@Test
	public void saveInsertsThenUpdatesAndModiReadsOneSetting() throws Exception {
		mvc.perform(save("T5M_A", "FAL", "127.0.0.1", "Y")).andExpect(content().string("{\"success\":true,\"msg\":null}"));
		mvc.perform(save("T5M_A", "CRD", "localhost", "N")).andExpect(content().string("{\"success\":true,\"msg\":null}"));
		// Same T5M_A/FAL pair as the first save, so the row is updated: its address becomes
		// localhost and it gains a send path.
		mvc.perform(save("T5M_A", "FAL", "localhost", "Y").param("sendpath", "/send")).andExpect(content().string("{\"success\":true,\"msg\":null}"));
		// No objcode is sent, so the save is expected to fail with msg "error".
		mvc.perform(post("/saveMtsSetting.ajax").param("f", "FAL.0601.save").param("ss_id", "FAL")).andExpect(content().string("{\"success\":false,\"msg\":\"error\"}"));
		// Sorting by SS_ID puts CRD before FAL; only two rows show that the third save updated a
		// row and did not add one.
		assertEquals("CRD:localhost:N,FAL:localhost:Y", jdbc.queryForObject("select listagg(SS_ID || ':' || IPADDRESS || ':' || AUTODOTIME_ISUSE, ',') within group (order by SS_ID)"
				+ " from T3R_FAL_MTS where OBJCODE='T5M_A'", String.class));

		// HISTORYSEND was never saved and is expected back as an empty string.
		mvc.perform(get("/modiMtsSetting.ajax").param("f", "FAL.0601.save").param("objcode", "T5M_A").param("ss_id", "FAL"))
				.andExpect(content().string(containsString("\"SENDPATH\":\"/send\""))).andExpect(content().string(containsString("\"HISTORYSEND\":\"\"")))
				.andExpect(content().string(not(containsString("error"))));
		// T5M_A has no BOP row, so the lookup answers error "empty".
		mvc.perform(get("/modiMtsSetting.ajax").param("f", "FAL.0601.save").param("objcode", "T5M_A").param("ss_id", "BOP"))
				.andExpect(content().string(containsString("\"error\":\"empty\"")));
	}

	@Test
	public void listShowsTheSettingsWithAutomaticDownload() throws Exception {
		mvc.perform(save("T5M_L", "FAL", "127.0.0.1", "Y"));
		mvc.perform(save("T5M_L", "BOP", "127.0.0.1", "N"));
		// Only the FAL row, saved with flag Y, may be listed; the BOP row saved with N must be
		// absent.
		mvc.perform(get("/getMtsSettingList.ajax").param("f", "FAL.0601.list"))
				.andExpect(content().string(containsString("{\"objcode\":\"T5M_L\",\"ipaddress\":\"127.0.0.1\",\"port\":\"21\"")))
				.andExpect(content().string(containsString("\"ss_id\":\"FAL\"}"))).andExpect(content().string(not(containsString("\"ss_id\":\"BOP\""))));
	}

	private void connect(String conntype, String connmodule, int port, String password, String answer) throws Exception {
		MockHttpServletRequestBuilder req = post("/ftp/ftpConnectTest.ajax").param("f", "FAL.0305").param("conntype", conntype).param("ipaddress", "127.0.0.1")
				.param("port", String.valueOf(port)).param("connusername", "mts").param("connpass", password);
		// When connmodule is null the parameter is left out entirely, as in the conntype 1 calls.
		mvc.perform(connmodule == null ? req : req.param("connmodule", connmodule)).andExpect(content().string(answer));
	}

	@Test
	public void connectionTestOverHttp() throws Exception {
		int ftpPort = ftpServer.port;
		int closed;
		// Binding port 0 and closing the socket leaves a port that was just free and now has no
		// listener, used as the unreachable target.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		connect("0", "0", ftpPort, "secret", "true");
		// Connection modules 0 and 1 must both succeed against the same FTP server.
		connect("0", "1", ftpPort, "secret", "true");
		connect("0", "0", ftpPort, "wrong", "false");
		connect("0", "0", closed, "secret", "false");
		// conntype 1 goes to the SSH server, with the same password and closed-port cases as FTP.
		connect("1", null, sshd.getPort(), "secret", "true");
		connect("1", null, sshd.getPort(), "wrong", "false");
		connect("1", null, closed, "secret", "false");
	}
}
