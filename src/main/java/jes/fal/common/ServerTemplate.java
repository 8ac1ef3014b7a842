/*
 * Declares only a logger and a Velocity properties file name, with no methods.
 */
package jes.fal.common;

import org.apache.log4j.Logger;

public class ServerTemplate {

	private static final Logger logger = Logger.getLogger(ServerTemplate.class);

	/** VELOCITY属性文件 */
	private static final String VELOCITY = "velocity.properties";
}
