/*
 * Looks up settings in two places: a System property with the same name wins, and otherwise the
 * value comes from jes.properties. The file is loaded on first use and kept in a static field for
 * later calls.
 */
package jes.pub.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 平台配置：读取类路径上的 jes.properties（UTF-8），同名的 System 属性优先。
 */
public class JesConfig {
	private static final Logger logger = Logger.getLogger(JesConfig.class);

	private static final String CONFIG_FILE = "jes.properties";

	private static Properties properties;

	/**
	 * Synchronized so that concurrent first calls load the file only once.
	 */
	private static synchronized Properties getProperties() {
		if (properties == null) {
			Properties props = new Properties();
			InputStream in = JesConfig.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
			// A missing file leaves an empty Properties object cached. The file is not searched
			// for again, and only System properties supply values.
			if (in == null) {
				logger.warn(CONFIG_FILE + " not found on the classpath");
			} else {
				try {
					props.load(new InputStreamReader(in, "UTF-8"));
				} catch (IOException e) {
					logger.error("cannot read " + CONFIG_FILE, e);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						logger.warn("cannot close " + CONFIG_FILE, e);
					}
				}
			}
			// The object is cached even after a read error, so the keys read before the failure
			// remain.
			properties = props;
		}
		return properties;
	}

	/**
	 * 未配置时返回 null。
	 */
	public static String getConfigValue(String key) {
		String value = System.getProperty(key);
		if (value == null) {
			value = getProperties().getProperty(key);
		}
		return value;
	}

	/**
	 * 未配置时返回 defaultValue。
	 */
	public static String getConfigValue(String key, String defaultValue) {
		String value = getConfigValue(key);
		return value == null ? defaultValue : value;
	}
}
