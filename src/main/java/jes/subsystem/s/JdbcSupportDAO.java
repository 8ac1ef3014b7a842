/*
 * Keeps the primary data source's JdbcTemplate and its lowercase database product name in static
 * fields, filled when Spring injects the DataSource. Static callers get null from both getters
 * until that injection has happened.
 */
package jes.subsystem.s;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * 主数据源的 JDBC 访问。注入数据源时同时设置静态的 JdbcTemplate 和数据库类型，
 * 供不经 Spring 注入的代码通过 getJdbcTemplate()/getDbType() 使用。
 */
@Repository
public class JdbcSupportDAO {

	private static JdbcTemplate jdbcTemplate;

	private static String dbType;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		JdbcTemplate template = new JdbcTemplate(dataSource);
		// Opens one connection at injection time only to read the product name, e.g. "H2" becomes
		// "h2"; this is the value getPagingSQL compares with "oracle".
		dbType = template.execute(new ConnectionCallback<String>() {
			public String doInConnection(Connection con) throws SQLException, DataAccessException {
				return con.getMetaData().getDatabaseProductName().toLowerCase();
			}
		});
		// Set only after the product name was read, so if that read throws, both static fields
		// keep their previous values.
		jdbcTemplate = template;
	}

	public static JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	/**
	 * 数据库产品名的小写形式，如 "oracle"、"h2"。
	 */
	public static String getDbType() {
		return dbType;
	}

	/**
	 * 执行计数等只返回一个整数的查询。
	 */
	public int queryForObject(String sql, Object[] args) {
		return jdbcTemplate.queryForObject(sql, args, Integer.class);
	}

	public List<Map<String, Object>> queryForList(String sql) {
		return jdbcTemplate.queryForList(sql);
	}
}
