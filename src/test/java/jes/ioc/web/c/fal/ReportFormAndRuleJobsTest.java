/*
 * Exercises the report-form, rule-definition, verify-config and check-result endpoints, and the
 * rule check that task deployment runs. setUpData seeds report forms and columns, two rule
 * definitions, four verify configs, stored check results, the physical tables I3_A and I3_B, a
 * three-organ flow and a task-to-report mapping. removeData deletes those rows, drops both tables
 * and clears the instance rows that deployment writes, so each test starts from the same data.
 * Endpoint replies are read through json() or excel(). The deployment test calls TaskConfService
 * directly so that it can assert the boolean result.
 */
package jes.ioc.web.c.fal;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;

import jes.AppTestSupport;
import jes.ioc.entity.fal.DeploryTaskParameter;
import jes.ioc.s.fal.TaskConfService;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Report forms, check rules, check configuration/results and the rule check of task deployment, through the
 * application's own wiring. All data uses keys starting with I3 and is removed afterwards.
 */
public class ReportFormAndRuleJobsTest extends AppTestSupport {

	/**
	 * Used directly rather than over HTTP so that the deployment test can assert the boolean that
	 * deploryTask returns.
	 */
	@Autowired
	private TaskConfService taskConfService;

	@Before
	public void setUpData() {
		// I3_GT takes PARA1 and I3_NULL does not. Configs I3C1 and I3C2 are enabled rules on I3_A,
		// I3C3 is disabled, and I3C4 names a column that I3_B lacks. The stored results dated
		// 2023-04-30 serve the list and Excel tests, while the table rows dated 2023-05-31 serve
		// the deployment test. In the flow, A is the root and B and C are below it.
		jdbc.batchUpdate(new String[] {
				"insert into T30_REPORT_FORM (REPORT_KEY,REG_REPORT_ID,REPORT_NAME,TABLE_NAME,SS_ID,MAIN_TABLE_FLAG,BUSS_FLAG,FLAG,FREQUENCY) values"
						+ " ('I3_A','A1','I3甲报表','I3_A','FAL','Y','N','Y','M'), ('I3_B','B1','I3乙报表','I3_B','FAL','Y','Y','Y','M'),"
						+ " ('I3_A_SUB','A2','I3甲子表','I3_A_SUB','FAL','N','N','Y','M'), ('I3_X','X1','I3申报表','I3_X','BOP','Y','N','Y','D')",
				"insert into T30_REPORT_COLS (REPORT_KEY,COL_ID,COL_NAME,PK_FLAG) values ('I3_A','GB_RECORDNUM','记录号','Y'),"
						+ " ('I3_A','AMT','金额','N'), ('I3_A','CCY','币种','N'), ('I3_B','NAME','名称','N')",
				"insert into T30_RULE_DF values ('I3_NULL','I3非空','1','Y','N','${COL_ID} is null'), ('I3_GT','I3上限','2','N','Y','${COL_ID} > ${PARA1}')",
				"insert into T30_VERIFY_CONFIG (RULE_IMP_ID,SS_ID,TABLE_NAME,KEY_COL_ID,COL_ID,RULE_ID,RULE_DES,PARA1,ENABLE,COL_NAME,ERROR_LEVEL) values"
						+ " ('I3C1','FAL','I3_A','GB_RECORDNUM','AMT','I3_GT','金额超过100','100','Y','AMT','1'),"
						+ " ('I3C2','FAL','I3_A','GB_RECORDNUM','CCY','I3_NULL','币种为空',null,'Y','CCY','2'),"
						+ " ('I3C3','FAL','I3_A','GB_RECORDNUM','AMT','I3_GT','金额为正','0','N','AMT','1'),"
						// 配置错误：列名写错，校验时跳过
						+ " ('I3C4','FAL','I3_B','GB_RECORDNUM','NAMEX','I3_NULL','列名写错',null,'Y','NAMEX','1')",
				"insert into T30_CHECK_RESULT values ('FAL','I3_A','B','2023-04-30','R1','AMT','I3C1','I3_GT','1','金额超过100'),"
						+ " ('FAL','I3_A','C','2023-04-30','R2','CCY','I3C2','I3_NULL','2','币种为空'), ('FAL','I3_B','B','2023-04-30','S1','NAME','I3C4','I3_NULL','1','x')",
				"create table I3_A (GB_RECORDNUM varchar(10), GB_DATA_DT varchar(10), GB_ORGANKEY varchar(10), GB_CHECK_STAT varchar(1), AMT number, CCY char(3))",
				"create table I3_B (GB_RECORDNUM varchar(10), GB_DATA_DT varchar(10), GB_ORGANKEY varchar(10), GB_CHECK_STAT varchar(1), NAME varchar(20))",
				"insert into I3_A values ('R1','2023-05-31','B','0',500,'USD'), ('R2','2023-05-31','C','0',10,null),"
						+ " ('R3','2023-05-31','C','0',20,'CNY'), ('R4','2023-05-31','A','0',999,null)",
				"insert into I3_B values ('S1','2023-05-31','B','0','x')",
				"insert into T3R_ORGAN_FLOW_REL values ('I3FLOW','A',null,'FAL'), ('I3FLOW','B','A','FAL'), ('I3FLOW','C','A','FAL')",
				"insert into T3R_TASK_REPORT values ('I3_A','I3T'), ('I3_B','I3T')" });
	}

	@After
	public void removeData() {
		// The last three deletes clear the instance rows that only the deployment test creates;
		// every other statement undoes a setUpData statement.
		jdbc.batchUpdate(new String[] { "delete from T30_REPORT_FORM where REPORT_KEY like 'I3%'",
				"delete from T30_REPORT_COLS where REPORT_KEY like 'I3%'", "delete from T30_RULE_DF where RULE_ID like 'I3%'",
				"delete from T30_VERIFY_CONFIG where RULE_IMP_ID like 'I3%'", "delete from T30_CHECK_RESULT where TABLE_NAME like 'I3%'",
				"drop table I3_A", "drop table I3_B", "delete from T3R_ORGAN_FLOW_REL where FLOWID='I3FLOW'",
				"delete from T3R_TASK_REPORT where TASK_TMP_KEY='I3T'", "delete from T3R_TASK_IMP where TASK_TMP_KEY='I3T'",
				"delete from T3R_TASK_ORG_IMP where TASK_TMP_KEY='I3T'", "delete from T3R_TASK_REPORT_IMP where TASK_TMP_KEY='I3T'" });
	}

	@Test
	public void reportManagerPageListsMainReports() throws Exception {
		// The page embeds the data as JavaScript object literals, so the match is on the literal
		// text, including quotes and spacing.
		mvc.perform(get("/reportManager.do").param("f", "FAL.0602")).andExpect(status().isOk())
				.andExpect(content().string(containsString("REPORT_KEY: \"I3_A\", REPORT_NAME: \"I3甲报表\", SS_ID: \"FAL\"")))
				.andExpect(content().string(containsString("freqList: [{\"name\":\"日\",\"id\":\"D\"}")));
	}

	@Test
	public void reportFormsAreFilteredAndPaged() throws Exception {
		// Three FAL report keys match I3_, but the expected total of 2 leaves out I3_A_SUB, whose
		// MAIN_TABLE_FLAG is N; start 1 with limit 1 then returns the second match, I3_B.
		JsonNode result = json(get("/getReportForms.ajax").param("f", "FAL.0602").param("start", "1").param("limit", "1")
				.param("f.t.SS_ID:eq", "FAL").param("f.t.REPORT_KEY:like", "I3_"));
		assertEquals("2 1 I3_B Y", result.path("total") + " " + result.path("reportForms").size() + " "
				+ result.path("reportForms").path(0).path("reportKey").asText() + " " + result.path("reportForms").path(0).path("bussFlag").asText());
	}

	@Test
	public void bussFlagChangesOnlyThatColumn() throws Exception {
		// The batch sets I3_A to Y and I3_B to N; the check below also reads the third character
		// of REPORT_NAME to show that the name was left unchanged.
		mvc.perform(post("/updateBussFlag.ajax").param("f", "FAL.0602").contentType(MediaType.APPLICATION_JSON)
				.content("[{\"reportKey\":\"I3_A\",\"bussFlag\":\"Y\"},{\"reportKey\":\"I3_B\",\"bussFlag\":\"N\"}]"))
				.andExpect(content().string("修改成功"));
		assertEquals("[I3_A=Y甲, I3_B=N乙]", jdbc.queryForList("select REPORT_KEY || '=' || BUSS_FLAG || substr(REPORT_NAME, 3, 1)"
				+ " from T30_REPORT_FORM where REPORT_KEY in ('I3_A','I3_B') order by 1", String.class).toString());
		// 标志超长：整批失败，表中不变
		mvc.perform(post("/updateBussFlag.ajax").param("f", "FAL.0602").contentType(MediaType.APPLICATION_JSON)
				.content("[{\"reportKey\":\"I3_A\",\"bussFlag\":\"N\"},{\"reportKey\":\"I3_X\",\"bussFlag\":\"YES\"}]"))
				.andExpect(content().string("修改报表是否为业务表失败"));
		// I3_A still reads Y, the value from the first call, so the N that this batch tried to
		// give it was not kept.
		assertEquals("[Y, N]", jdbc.queryForList("select BUSS_FLAG from T30_REPORT_FORM where REPORT_KEY in ('I3_A','I3_X') order by REPORT_KEY", String.class).toString());
	}

	@Test
	public void ruleDefinitionPageAndList() throws Exception {
		// With ssId BOP, the sub-system list starts with BOP, and the rule-type options open with
		// an empty placeholder entry before the real codes.
		mvc.perform(get("/t30RuledfList.do").param("f", "FAL.0710").param("ssId", "BOP").param("pageId", "1"))
				.andExpect(content().string(containsString("rele_type: [{key: \"\", value: \"--请选择--\"}, {key: \"1\"")))
				.andExpect(content().string(containsString("subSys: [{SS_ID: \"BOP\"")));
		// PARA_FLAG Y keeps only I3_GT; its type code 2 and its N/Y flags come back as display
		// text rather than as codes.
		JsonNode result = json(get("/getT30RuledfList.ajax").param("f", "FAL.0710.list1").param("start", "0").param("limit", "5")
				.param("f.t.RULE_ID:like", "I3_").param("f.t.PARA_FLAG:eq", "Y"));
		JsonNode rule = result.path("collectionList").path(0);
		assertEquals("1 1 I3_GT 取值校验 否 是", result.path("count") + " " + result.path("collectionList").size() + " " + rule.path("RULE_ID").asText()
				+ " " + rule.path("RULE_TYPE").asText() + " " + rule.path("JS_FLAG").asText() + " " + rule.path("PARA_FLAG").asText());
	}

	@Test
	public void ruleExportHoldsTheFilteredRules() throws Exception {
		HSSFSheet sheet = excel(get("/exportT30RuledfExcel.do").param("f", "FAL.0710.export").param("f.t.RULE_ID:like", "I3_"));
		// getLastRowNum is zero-based, so 2 means a header row plus the two I3 rules.
		assertEquals(2, sheet.getLastRowNum());
		assertEquals("I3_NULL 非空校验 是", sheet.getRow(1).getCell(0) + " " + sheet.getRow(1).getCell(2) + " " + sheet.getRow(1).getCell(5));
		// An eq filter leaves one rule, so the last row index is 1, and column 3 carries I3_GT's
		// SQL template unchanged.
		sheet = excel(get("/exportT30RuledfExcel.do").param("f", "FAL.0710.export").param("f.t.RULE_ID:eq", "I3_GT"));
		assertEquals("1 I3_GT ${COL_ID} > ${PARA1}", sheet.getLastRowNum() + " " + sheet.getRow(1).getCell(0) + " " + sheet.getRow(1).getCell(3));
	}

	@Test
	public void verifyConfigPageListToggleAndSql() throws Exception {
		mvc.perform(get("/t30VerifyConfigList.do").param("f", "FAL.1501").param("ssId", "FAL").param("pageId", "1"))
				.andExpect(content().string(containsString("downloadFrame"))).andExpect(content().string(containsString("organList: [")));
		// Three of the four configs are on I3_A; start 1 with limit 1 returns the second, I3C2,
		// with the report name and rule name joined in.
		JsonNode result = json(get("/getT30VerifyConfigList.ajax").param("f", "FAL.0710.list2").param("start", "1").param("limit", "1")
				.param("f.t.TABLE_NAME:eq", "I3_A"));
		JsonNode config = result.path("collectionList").path(0);
		assertEquals("3 1 I3C2 I3甲报表 I3非空", result.path("count") + " " + result.path("collectionList").size() + " "
				+ config.path("RULE_IMP_ID").asText() + " " + config.path("REPORT_NAME").asText() + " " + config.path("RULE_NAME").asText());
		// The reply is the number of updated rows: 1 for I3C3 and 0 for an id that does not exist.
		mvc.perform(get("/changT30VerifyConfig.ajax").param("f", "FAL.0710").param("ruleImpId", "I3C3").param("enable", "Y"))
				.andExpect(content().string("1"));
		mvc.perform(get("/changT30VerifyConfig.ajax").param("f", "FAL.0710").param("ruleImpId", "I3NONE").param("enable", "Y"))
				.andExpect(content().string("0"));
		// All four configs now read Y, including I3C3, and the unknown id added no row.
		assertEquals("[I3C1=Y, I3C2=Y, I3C3=Y, I3C4=Y]", jdbc.queryForList(
				"select RULE_IMP_ID || '=' || ENABLE from T30_VERIFY_CONFIG where RULE_IMP_ID like 'I3%' order by 1", String.class).toString());
		// The view fills ${COL_ID} and ${PARA1} of I3_GT's template from I3C1, which gives AMT >
		// 100, and selects the key column as BUS_ID; the double space before where is part of the
		// expected text.
		mvc.perform(get("/getVerifySqlView.ajax").param("f", "FAL.0710.sql").param("ruleImpId", "I3C1"))
				.andExpect(content().string(containsString("GB_RECORDNUM as BUS_ID,'AMT' as COL_NAME,'I3C1' as RULE_IMP_ID")))
				.andExpect(content().string(containsString("from I3_A  where (AMT > 100)")));
	}

	@Test
	public void checkResultsListAndExcel() throws Exception {
		// Of the three stored results, two are on I3_A and only R2 has level 2; COL_NAME2 carries
		// CCY's display name from T30_REPORT_COLS.
		JsonNode result = json(get("/getT30CheckResultList.ajax").param("f", "FAL.0710.checkresult").param("start", "0").param("limit", "10")
				.param("f.t.TABLE_NAME:eq", "I3_A").param("f.t.ERROR_LEVEL:eq", "2"));
		JsonNode error = result.path("list").path(0);
		assertEquals("1 1 R2 币种 I3甲报表", result.path("count") + " " + result.path("list").size() + " " + error.path("BUS_ID").asText() + " "
				+ error.path("COL_NAME2").asText() + " " + error.path("REPORT_NAME").asText());
		// Organ C has only R2 among the stored I3_A results, so the sheet holds a header and one
		// data row.
		HSSFSheet sheet = excel(errorExcel("C"));
		assertEquals("1 R2 币种 币种为空", sheet.getLastRowNum() + " " + sheet.getRow(1).getCell(4) + " " + sheet.getRow(1).getCell(5) + " "
				+ sheet.getRow(1).getCell(9));
		// 机构号中带引号：按字面值查询，没有记录
		assertEquals(0, excel(errorExcel("C' or '1'='1")).getLastRowNum());
	}

	@Test
	public void taskDeploymentRecordsRowsBreakingEnabledRules() throws Exception {
		// Deploys template I3T for flow I3FLOW on 2023-05-31 with the ETL switch off, which runs
		// the enabled checks on both tables mapped to I3T.
		DeploryTaskParameter para = new DeploryTaskParameter();
		para.setTaskTemplateId("I3T");
		para.setDataDate("2023-05-31");
		para.setIsEtlStaus("N");
		para.setFlowId("I3FLOW");
		assertTrue(taskConfService.deploryTask(para));
		// 机构范围为流程的末级机构B、C；I3C3未启用，I3C4的语句有误被跳过
		assertEquals("[I3_A B R1 I3C1, I3_A C R2 I3C2]", jdbc.queryForList("select TABLE_NAME || ' ' || ORG_ID || ' ' || BUS_ID || ' '"
				+ " || RULE_IMP_ID from T30_CHECK_RESULT where DATA_DT='2023-05-31' and TABLE_NAME like 'I3%' order by 1", String.class).toString());
		// Rows that break a rule end with 2, checked rows of the leaf organs that pass end with 1
		// (R3, S1), and R4 stays 0 because its organ A is the flow's root and falls outside the
		// checked range.
		assertEquals("[R1=2, R2=2, R3=1, R4=0, S1=1]", jdbc.queryForList("select GB_RECORDNUM || '=' || GB_CHECK_STAT from I3_A"
				+ " union all select GB_RECORDNUM || '=' || GB_CHECK_STAT from I3_B order by 1", String.class).toString());
	}

	/**
	 * Builds the error-list Excel request for I3_A on 2023-04-30, the date of the stored check
	 * results, for one organ.
	 */
	private MockHttpServletRequestBuilder errorExcel(String orgId) {
		return get("/reportExcel.do").param("f", "FAL.0102.reportExcel").param("tableName", "I3_A").param("ssId", "FAL")
				.param("dataDt", "2023-04-30").param("orgId", orgId);
	}

	/**
	 * Requires status 200 and parses the body as a tree, so a path that is absent from the reply
	 * reads as an empty node instead of throwing.
	 */
	private JsonNode json(MockHttpServletRequestBuilder request) throws Exception {
		return new ObjectMapper().readTree(mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
	}

	/**
	 * Also requires the ms-excel content type, and returns only the first sheet.
	 */
	private HSSFSheet excel(MockHttpServletRequestBuilder request) throws Exception {
		byte[] bytes = mvc.perform(request).andExpect(status().isOk())
				.andExpect(content().contentType("application/vnd.ms-excel")).andReturn().getResponse().getContentAsByteArray();
		return new HSSFWorkbook(new ByteArrayInputStream(bytes)).getSheetAt(0);
	}
}
