/*
 * Table-driven check of `Frequence` period arithmetic. Each case gives a frequency code and a
 * date, then the data date of the period holding that date (its last day) and the data date of the
 * period before it. `codes` checks that every `FrequenceType` round-trips through its code string.
 */
package jes.tools.frequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FrequenceTest {

	/** 频度代码, 日期, 所在期数据日期, 上一期数据日期 */
	private static final String[][] CASES = {
		{ "D", "2024-03-01", "2024-03-01", "2024-02-29" },
		{ "D", "2023-01-01", "2023-01-01", "2022-12-31" },
		{ "W", "2024-01-03", "2024-01-07", "2023-12-31" },
		{ "W", "2024-01-07", "2024-01-07", "2023-12-31" },
		{ "W", "2024-01-08", "2024-01-14", "2024-01-07" },
		{ "T", "2024-02-01", "2024-02-10", "2024-01-31" },
		{ "T", "2024-02-10", "2024-02-10", "2024-01-31" },
		{ "T", "2024-02-11", "2024-02-20", "2024-02-10" },
		{ "T", "2024-02-21", "2024-02-29", "2024-02-20" },
		{ "T", "2023-02-28", "2023-02-28", "2023-02-20" },
		{ "T", "2023-01-05", "2023-01-10", "2022-12-31" },
		{ "M", "2024-02-10", "2024-02-29", "2024-01-31" },
		{ "M", "2023-03-31", "2023-03-31", "2023-02-28" },
		{ "M", "2023-01-15", "2023-01-31", "2022-12-31" },
		{ "Q", "2024-05-20", "2024-06-30", "2024-03-31" },
		{ "Q", "2024-02-01", "2024-03-31", "2023-12-31" },
		{ "Q", "2024-12-31", "2024-12-31", "2024-09-30" },
		{ "H", "2024-03-01", "2024-06-30", "2023-12-31" },
		{ "H", "2024-07-01", "2024-12-31", "2024-06-30" },
		{ "Y", "2024-02-29", "2024-12-31", "2023-12-31" },
	};

	@Test
	public void periodRules() {
		// Weekly periods end on Sunday: 2024-01-03 falls in the week ending 2024-01-07. Ten-day
		// periods end on the 10th, the 20th and the month end, so the case for 2023-02-28 expects
		// 2023-02-20 as its previous period.
		for (String[] c : CASES) {
			Frequence f = Frequence.getInstance(c[1], FrequenceType.getTypeByString(c[0]));
			assertEquals(c[0] + " " + c[1], c[2], f.getDataDate());
			// `prev` steps back one whole period; for daily 2024-03-01 this crosses the leap day
			// to 2024-02-29.
			assertEquals(c[0] + " " + c[1] + " prev", c[3], f.prev().getDataDate());
		}
	}

	@Test
	public void codes() {
		for (FrequenceType t : FrequenceType.getAll()) {
			assertEquals(t, FrequenceType.getTypeByString(t.getValueString()));
		}
		// Seven types matches the seven codes D, W, T, M, Q, H and Y used in the cases.
		assertEquals(7, FrequenceType.getAll().size());
		// An unknown code gives null rather than an exception.
		assertNull(FrequenceType.getTypeByString("X"));
	}
}
