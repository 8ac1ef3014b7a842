/*
 * Builds an AND-joined SQL condition from request parameters whose names match the filter pattern,
 * and wraps queries for paging by database type. Parameter names are sorted, values trimmed and
 * quoted as string literals, and the result replaces every ${condition} in the SQL. Names not
 * matching the pattern, blank values and unknown operators add nothing.
 */
package jes.utils;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL条件工具：把请求参数中形如"f.<别名.列名>:<操作符>"的过滤条件拼成SQL，替换SQL中的${condition}
 */
public class JdbcUtil {

	/** SQL中的条件占位符 */
	private static final String CONDITION = "${condition}";

	/** 过滤参数名：f.[别名.]列名:操作符 */
	private static final Pattern FILTER_KEY = Pattern
			.compile("^f\\.((?:[A-Za-z_][A-Za-z0-9_]*\\.)?([A-Za-z_][A-Za-z0-9_]*)):([A-Za-z]+)$");

	public static String makeSqlCondition(Map<String, String> params, String sql) {
		return makeSqlCondition(params, sql, false);
	}

	// noAlias为true时去掉列名前的表别名（调用方SQL的表没有别名，如"f.t.GB_DATA_DT:eq"按GB_DATA_DT过滤）
	public static String makeSqlCondition(Map<String, String> params, String sql, boolean noAlias) {
		StringBuilder cond = new StringBuilder();
		if (params != null) {
			// 按参数名排序，生成的SQL稳定
			for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
				Matcher m = FILTER_KEY.matcher(e.getKey());
				String value = e.getValue();
				if (!m.matches() || value == null || value.trim().length() == 0) {
					continue;
				}
				// Group 1 is the optional alias plus the column, group 2 the bare column and group
				// 3 the operator: "f.t.AMT:ge" gives t.AMT, AMT and ge.
				String column = noAlias ? m.group(2) : m.group(1);
				String clause = clause(column, m.group(3).toLowerCase(), value.trim());
				if (clause != null) {
					// Each clause starts with " and ", so ${condition} has to follow a WHERE that
					// already has a condition, e.g. "where 1=1 ${condition}".
					cond.append(" and ").append(clause);
				}
			}
		}
		return sql.replace(CONDITION, cond.toString());
	}

	/** 单个条件，操作符未知时返回null */
	private static String clause(String column, String op, String value) {
		if ("eq".equals(op)) {
			return column + " = " + literal(value);
		} else if ("ne".equals(op)) {
			return column + " <> " + literal(value);
		} else if ("like".equals(op)) {
			// The value is wrapped in % on both sides, so "ab" matches any text containing ab.
			return column + " like " + literal("%" + value + "%");
		} else if ("gt".equals(op)) {
			return column + " > " + literal(value);
		} else if ("ge".equals(op)) {
			return column + " >= " + literal(value);
		} else if ("lt".equals(op)) {
			return column + " < " + literal(value);
		} else if ("le".equals(op)) {
			return column + " <= " + literal(value);
		} else if ("in".equals(op)) {
			StringBuilder list = new StringBuilder();
			for (String item : value.split(",")) {
				if (item.trim().length() > 0) {
					list.append(list.length() == 0 ? "" : ",").append(literal(item.trim()));
				}
			}
			// "a, ,b" gives column in ('a','b'); a list with no non-blank items gives null, and no
			// clause is added.
			return list.length() == 0 ? null : column + " in (" + list + ")";
		}
		return null;
	}

	/** SQL字符串字面量，单引号加倍 */
	private static String literal(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/** 分页SQL：取第start行起的limit行（start从0开始）；Oracle用ROWNUM，其他用标准OFFSET/FETCH（H2的Oracle模式不认LIMIT） */
	public static String getPagingSQL(String dbType, String sql, int start, int limit) {
		if ("oracle".equalsIgnoreCase(dbType)) {
			// Example with start 20 and limit 10: the inner query keeps rownum <= 30 and the outer
			// one keeps rownum_ > 20, i.e. rows 21 to 30, and the rownum_ column is part of the
			// result.
			return "select * from (select row_.*, rownum rownum_ from (" + sql + ") row_ where rownum <= "
					+ (start + limit) + ") where rownum_ > " + start;
		}
		return sql + " offset " + start + " rows fetch next " + limit + " rows only";
	}
}
