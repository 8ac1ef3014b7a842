/*
 * Test helper that starts a local FTP server in its constructor and exposes the port it actually
 * bound, with stop() shutting it down. One user is registered before the server starts. When a
 * callback is given, an ftplet hands it every incoming command, which lets tests see which
 * commands a client sent.
 */
package jes;

import java.io.File;
import java.util.Collections;
import java.util.function.Consumer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** Apache FtpServer on 127.0.0.1 (any free port), user mts/secret with write permission, home = the given folder. */
public class EmbeddedFtp {
	private final FtpServer server;
	public final int port;

	/** commands (or null) is given each FTP command before it runs */
	public EmbeddedFtp(File home, final Consumer<FtpRequest> commands) throws Exception {
		BaseUser user = new BaseUser();
		user.setName("mts");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		FtpServerFactory factory = new FtpServerFactory();
		// The user manager must exist before the user is saved into it.
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		if (commands != null) {
			factory.getFtplets().put("log", new DefaultFtplet() {
				@Override
				public FtpletResult beforeCommand(FtpSession session, FtpRequest request) {
					commands.accept(request);
					// DEFAULT lets the command go on to normal processing, so the callback only
					// observes.
					return FtpletResult.DEFAULT;
				}
			});
		}
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 asks the OS for any free port, so parallel runs don't clash.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		server = factory.createServer();
		server.start();
		// The real port is known only after start. The cast is needed because the FtpServer
		// interface does not expose its listeners.
		port = ((DefaultFtpServer) server).getListener("default").getPort();
	}

	public void stop() {
		server.stop();
	}
}
