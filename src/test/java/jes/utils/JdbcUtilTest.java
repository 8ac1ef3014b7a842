/*
 * Checks how `JdbcUtil.makeSqlCondition` turns request parameters into SQL. It replaces
 * ${condition} with " and" clauses built from keys of the form f.<alias>.<column>:<op>, quoting
 * each value. All other text, including #{userId}, is left as it is.
 */
package jes.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class JdbcUtilTest {

	private static final String SQL = "select * from t3r_task_conf t where t.CREATOR=#{userId} ${condition}";

	private static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void operators() {
		String sql = JdbcUtil.makeSqlCondition(params("f.t.a:eq", "1", "f.t.b:ne", "2", "f.t.c:like", "x",
				"f.t.d:gt", "3", "f.t.e:ge", "4", "f.t.g:lt", "5", "f.t.h:le", "6", "f.t.i:in", "a, b"), SQL);
		// The double space comes from the template's space before ${condition} plus the leading
		// space of each clause. For `in`, the value "a, b" is split on commas, trimmed and quoted
		// as ('a','b').
		assertEquals("select * from t3r_task_conf t where t.CREATOR=#{userId}  and t.a = '1' and t.b <> '2'"
				+ " and t.c like '%x%' and t.d > '3' and t.e >= '4' and t.g < '5' and t.h <= '6'"
				+ " and t.i in ('a','b')", sql);
	}

	@Test
	public void skipsEmptyAndOtherKeysAndEscapesQuotes() {
		// Empty values, keys without the f. prefix and unknown operators such as `bad` are all
		// dropped. A single quote inside a value is doubled.
		Map<String, String> p = params("f.t.flag:eq", "", "start", "0", "f", "FAL.0501", "ssId", "FAL",
				"f.t.x:bad", "1", "f.t.name:eq", "O'Neil");
		assertEquals(" and t.name = 'O''Neil'", JdbcUtil.makeSqlCondition(p, "${condition}"));
	}

	@Test
	public void noFilter() {
		// With no filter keys, the placeholder is replaced by nothing and the template's trailing
		// space remains.
		assertEquals("select 1 where 1=1 ", JdbcUtil.makeSqlCondition(params("limit", "20"), "select 1 where 1=1 ${condition}"));
	}

	@Test
	public void withoutAlias() {
		assertEquals(" and GB_DATA_DT = '2024-01-31'",
				JdbcUtil.makeSqlCondition(params("f.t.GB_DATA_DT:eq", "2024-01-31"), "${condition}", true));
	}
}
