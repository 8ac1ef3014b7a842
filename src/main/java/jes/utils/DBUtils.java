/*
 * Closes JDBC resources, logging and swallowing any exception, so cleanup in a finally block
 * cannot replace an earlier exception.
 */
package jes.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * JDBC资源关闭工具，静默关闭，可传null
 */
public class DBUtils {

	private static final Logger logger = Logger.getLogger(DBUtils.class);

	/** 关闭ResultSet和PreparedStatement */
	public static void closePstRs(PreparedStatement pst, ResultSet rs) {
		// The ResultSet is closed before its statement, and each close has its own try, so a
		// failure on one still closes the other.
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {
			logger.warn("关闭ResultSet失败", e);
		}
		try {
			if (pst != null) {
				pst.close();
			}
		} catch (Exception e) {
			logger.warn("关闭PreparedStatement失败", e);
		}
	}

	/** 关闭Connection */
	public static void closeConnection(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (Exception e) {
			logger.warn("关闭Connection失败", e);
		}
	}
}
