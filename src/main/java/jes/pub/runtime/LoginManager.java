/*
 * Stand-in for the platform's sign-in service: the real service is not part of this project.
 * Every request and every background thread is signed in as the user named by the setting
 * login.userId (jes.properties or System property, read through JesConfig); getUserId() returns
 * null when the setting is absent.
 */
package jes.pub.runtime;

/**
 * 取当前登录信息。
 */
public class LoginManager {

	/**
	 * Builds a new Login on every call, so a changed login.userId System property takes effect at
	 * once.
	 */
	public static Login getLogin() {
		return new Login(JesConfig.getConfigValue("login.userId"));
	}

	public static String getUserId() {
		return getLogin().getUserId();
	}
}
