/*
 * Parameterized test that runs every test three times: FTP in passive mode, FTP in active mode,
 * and SFTP. The FTP and SFTP servers start once per class on free local ports, each rooted in its
 * own temporary folder. Each run builds an MtsSetting for its mode and drives FTPMTSController or
 * MtsUtil with it. Results are checked directly on the server's disk, and for FTP also against the
 * commands the server saw.
 */
package jes.fal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jes.EmbeddedFtp;
import jes.ioc.entity.fal.MtsSetting;
import jes.ioc.web.c.fal.FTPMTSController;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/** MtsUtil over an embedded FTP server (passive and active mode) and an embedded SFTP server on 127.0.0.1. */
@RunWith(Parameterized.class)
public class MtsTransferTest {
	private static final String USER = "mts";
	private static final String PASS = "secret";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public Timeout timeout = Timeout.seconds(60);
	private static File ftpRoot, sftpRoot;
	private static EmbeddedFtp ftpServer;
	private static SshServer sshd;
	private static int ftpPort;
	/**
	 * Concurrent because the ftplet callback adds commands on server threads while the test thread
	 * reads and clears the set.
	 */
	private static final Set<String> ftpCommands = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	@Parameters(name = "{0}")
	public static Object[][] modes() {
		// Rows are label, conntype and connmodule. conntype "0" selects FTP, and connmodule "1"
		// selects active mode. SFTP leaves connmodule null.
		return new Object[][] { { "ftp-passive", "0", "0" }, { "ftp-active", "0", "1" }, { "sftp", "1", null } };
	}

	@Parameter(0)
	public String label;
	@Parameter(1)
	public String conntype;
	@Parameter(2)
	public String connmodule;

	@BeforeClass
	public static void startServers() throws Exception {
		ftpRoot = tmp.newFolder("ftp");
		sftpRoot = tmp.newFolder("sftp");
		ftpServer = new EmbeddedFtp(ftpRoot, r -> ftpCommands.add(r.getCommand()));
		ftpPort = ftpServer.port;

		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		// The generated host key is kept in the temporary folder, so nothing is written outside
		// it.
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(tmp.getRoot(), "hostkey.ser").toPath()));
		sshd.setPasswordAuthenticator((u, p, s) -> USER.equals(u) && PASS.equals(p));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Roots every session at sftpRoot, so a remote "/x" lands in sftpRoot/x, the same layout
		// the tests use for FTP.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot.toPath()));
		sshd.start();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		ftpServer.stop();
		sshd.stop(true);
	}

	private boolean ftp() {
		return "0".equals(conntype);
	}

	private MtsSetting setting(String password, int port) {
		MtsSetting s = new MtsSetting();
		s.setConntype(conntype);
		s.setConnmodule(connmodule);
		s.setIpaddress("127.0.0.1");
		s.setPort(String.valueOf(port));
		s.setConnusername(USER);
		s.setConnpass(password);
		return s;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void connectionTestNeedsRightPasswordAndOpenPort() throws Exception {
		// Uses the port of the server that matches this run's mode.
		int port = ftp() ? ftpPort : sshd.getPort();
		int closedPort;
		// Binding and closing a socket yields a port that nothing is listening on, for the
		// refused-connection case.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		FTPMTSController controller = new FTPMTSController();
		assertTrue(controller.ftpConnectTest(setting(PASS, port)));
		assertFalse(controller.ftpConnectTest(setting("wrong", port)));
		assertFalse(controller.ftpConnectTest(setting(PASS, closedPort)));
	}

	@Test
	public void tokenUploadDownloadAndDelete() throws Exception {
		// Remote paths sit under the label, so the two FTP runs sharing ftpRoot don't see each
		// other's files.
		String send = "/" + label + "/send";
		File remoteSend = new File(ftp() ? ftpRoot : sftpRoot, label + "/send");
		File local = tmp.newFolder();
		File down = tmp.newFolder();
		Files.write(new File(local, "A1.XML").toPath(), "<a/>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(local, "B2.XML").toPath(), "<b>2</b>".getBytes(StandardCharsets.UTF_8));
		File token = new File(local, MtsUtil.tokenFileName);

		// Cleared so the PORT/PASV check below sees only this test's commands.
		ftpCommands.clear();
		MtsUtil mu = new MtsUtil(setting(PASS, ftp() ? ftpPort : sshd.getPort()));
		assertTrue(mu.connect());
		try {
			assertFalse(mu.isHaveTokenlock(send));
			mu.createTokenFile(token);
			mu.uploadTokenlock(send, token.getPath());
			assertTrue(new File(remoteSend, MtsUtil.tokenFileName).isFile());
			assertTrue(mu.isHaveTokenlock(send));

			// callers reconnect between steps on the same MtsUtil
			mu.disconnect();
			assertTrue(mu.connect());
			// Both local files go into one remote PKG1 directory, which the checks below read back
			// on the server's disk.
			mu.uploadFile(Arrays.asList(local + "/A1.XML", local + "/B2.XML"), send + "/PKG1");
			assertEquals("<b>2</b>", read(new File(remoteSend, "PKG1/B2.XML")));
			assertTrue(mu.hasFile(send + "/PKG1"));
			assertFalse(mu.hasFile(send + "/PKG2"));

			List<String> got = mu.downloadFile(send + "/PKG1", down.getPath());
			assertEquals(2, got.size());
			for (String path : got) {
				// Each downloaded file is matched to its source by file name, since download order
				// is not fixed.
				assertEquals(read(new File(local, new File(path).getName())), read(new File(path)));
			}
			// A fresh target folder keeps this count independent of the earlier download.
			assertEquals(2, mu.downloadAllFile(send + "/PKG1", tmp.newFolder().getPath()).size());
			try {
				mu.downloadFile(send + "/PKG2", down.getPath());
				fail("missing remote directory must throw");
			} catch (Exception expected) {
			}

			mu.deleteFile(Collections.singletonList(send + "/" + MtsUtil.tokenFileName));
			assertFalse(new File(remoteSend, MtsUtil.tokenFileName).exists());
			assertFalse(mu.isHaveTokenlock(send));
			// For example, in the ftp-active run connmodule is "1", so PORT must have been seen
			// and PASV must not.
			if (ftp()) { // connmodule "1" = active (PORT), otherwise passive (PASV)
				assertEquals("1".equals(connmodule), ftpCommands.contains("PORT"));
				assertEquals(!"1".equals(connmodule), ftpCommands.contains("PASV"));
			}
		} finally {
			mu.disconnect();
		}
	}
}
