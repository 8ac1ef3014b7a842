package jes.ioc.s.uform;

import static org.junit.Assert.assertEquals;

import jes.subsystem.s.JdbcSupportDAO;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class RuleManagementServiceTest {

	private static final String AREA = " TRD_A.gb_data_dt='2023-05-31'  and ( TRD_A.gb_organkey='A' )";

	private JdbcTemplate previous;

	private JdbcTemplate jdbc;

	@Before
	public void setUp() {
		// Kept so tearDown can put it back, because setDataSource on any JdbcSupportDAO changes
		// what the static getJdbcTemplate returns for every later caller.
		previous = JdbcSupportDAO.getJdbcTemplate();
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections; without it the
		// tables would vanish when the last connection closes.
		ds.setURL("jdbc:h2:mem:ruleCheck;MODE=Oracle;DB_CLOSE_DELAY=-1");
		new JdbcSupportDAO().setDataSource(ds);
		jdbc = JdbcSupportDAO.getJdbcTemplate();
		// Clears leftovers in case an earlier run stopped before tearDown.
		jdbc.execute("drop all objects");
		jdbc.execute("create table T30_VERIFY_CONFIG (RULE_IMP_ID varchar(64), SS_ID varchar(20), TABLE_NAME varchar(64), KEY_COL_ID varchar(64),"
				+ " COL_ID varchar(64), RULE_ID varchar(64), RULE_DES varchar(200), PARA1 varchar(64), FILTER_SQL varchar(200), REG_TYPE varchar(20),"
				+ " ENABLE varchar(1), PARA2 varchar(64), PARA3 varchar(64), RULE_GROUP_ID varchar(64), COL_NAME varchar(64), ERROR_LEVEL varchar(1),"
				+ " PARA4 varchar(64), PARA5 varchar(64))");
		jdbc.execute("create table T30_RULE_DF (RULE_ID varchar(64), DEMO_SQL varchar(400))");
		jdbc.execute("create table T30_CHECK_RESULT (SS_ID varchar(20), TABLE_NAME varchar(64), ORG_ID varchar(64), DATA_DT varchar(10),"
				+ " BUS_ID varchar(64), COL_NAME varchar(64), RULE_IMP_ID varchar(64), RULE_ID varchar(64), ERROR_LEVEL varchar(1), ERROR_DES varchar(200))");
		jdbc.execute("create table TRD_A (GB_RECORDNUM varchar(10), GB_DATA_DT varchar(10), GB_ORGANKEY varchar(10), GB_CHECK_STAT varchar(1), AMT int)");
		jdbc.execute("create table TRD_B (GB_DATA_DT varchar(10), GB_ORGANKEY varchar(10), GB_CHECK_STAT varchar(1))");
		jdbc.update("insert into T30_RULE_DF values ('GT', '${COL_ID} > ${PARA1}')");
		jdbc.update("insert into T30_VERIFY_CONFIG (RULE_IMP_ID,SS_ID,TABLE_NAME,KEY_COL_ID,COL_ID,RULE_ID,RULE_DES,PARA1,ENABLE,COL_NAME,ERROR_LEVEL)"
				+ " values ('C1','BOP','TRD_A','GB_RECORDNUM','AMT','GT','too big','100','Y','AMT','1')");
		// A disabled rule with PARA1 0 would flag every row, so its absence from the results shows
		// ENABLE='N' rules are skipped.
		jdbc.update("insert into T30_VERIFY_CONFIG (RULE_IMP_ID,SS_ID,TABLE_NAME,KEY_COL_ID,COL_ID,RULE_ID,RULE_DES,PARA1,ENABLE,COL_NAME,ERROR_LEVEL)"
				+ " values ('C2','BOP','TRD_A','GB_RECORDNUM','AMT','GT','disabled','0','N','AMT','1')");
		// Only R1 and R2 are inside AREA: R3 belongs to organ B and R4 to another month. R1 (500 >
		// 100) fails C1 and R2 (50) passes.
		jdbc.update("insert into TRD_A values ('R1','2023-05-31','A','0',500), ('R2','2023-05-31','A','0',50),"
				+ " ('R3','2023-05-31','B','0',900), ('R4','2023-04-30','A','0',900)");
		jdbc.update("insert into TRD_B values ('2023-05-31','A','0')");
	}

	@After
	public void tearDown() {
		jdbc.execute("drop all objects");
		if (previous != null) {
			new JdbcSupportDAO().setDataSource(previous.getDataSource());
		}
	}

	@Test
	public void checkRecordsFailingRowsOfTheAreaOnly() {
		RuleManagementService service = new RuleManagementService();
		service.check(new String[] { "TRD_A", "TRD_B" }, new String[] { AREA, "" });
		// Run twice so the single expected row proves a rerun replaces earlier results rather than
		// appending to them.
		service.check(new String[] { "TRD_A", "TRD_B" }, new String[] { AREA, "" });

		assertEquals("[{TABLE_NAME=TRD_A, ORG_ID=A, DATA_DT=2023-05-31, BUS_ID=R1, RULE_IMP_ID=C1, ERROR_DES=too big}]",
				jdbc.queryForList("select TABLE_NAME,ORG_ID,DATA_DT,BUS_ID,RULE_IMP_ID,ERROR_DES from T30_CHECK_RESULT").toString());
		// GB_CHECK_STAT here is 2 for failed, 1 for passed and 0 for rows outside the area, which
		// are left untouched.
		assertEquals("[R1=2, R2=1, R3=0, R4=0]", stats());
		// TRD_B has no rules, yet with an empty area its row is still marked checked.
		assertEquals("1", jdbc.queryForObject("select GB_CHECK_STAT from TRD_B", String.class));

		// R1 now passes, so the rerun must drop its old result and set it to 1.
		jdbc.update("update TRD_A set AMT=10 where GB_RECORDNUM='R1'");
		service.check(new String[] { "TRD_A" }, new String[] { AREA });
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from T30_CHECK_RESULT", Integer.class));
		assertEquals("[R1=1, R2=1, R3=0, R4=0]", stats());
	}

	@Test
	public void faultyRuleIsSkippedAndNoAreaChecksTheWholeTable() {
		// C0 names a column that does not exist; the expected results show it is skipped and C1
		// still applies.
		jdbc.update("insert into T30_VERIFY_CONFIG (RULE_IMP_ID,SS_ID,TABLE_NAME,KEY_COL_ID,COL_ID,RULE_ID,RULE_DES,PARA1,ENABLE,COL_NAME,ERROR_LEVEL)"
				+ " values ('C0','BOP','TRD_A','GB_RECORDNUM','NO_SUCH_COL','GT','bad column','1','Y','X','1')");
		// Null areas check every row, so R3 and R4 are flagged too.
		new RuleManagementService().check(new String[] { "TRD_A" }, null);

		assertEquals("[C1 R1, C1 R3, C1 R4]", jdbc.queryForList(
				"select RULE_IMP_ID || ' ' || BUS_ID from T30_CHECK_RESULT order by 1", String.class).toString());
		assertEquals("[R1=2, R2=1, R3=2, R4=2]", stats());
	}

	private String stats() {
		return jdbc.queryForList("select GB_RECORDNUM || '=' || GB_CHECK_STAT from TRD_A order by GB_RECORDNUM", String.class).toString();
	}
}
