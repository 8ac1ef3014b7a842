/*
 * Covers task templates and their instances: creating, paging, updating and deleting templates,
 * and assigning reports. It also covers deploying an instance for a data date, over HTTP or
 * through TaskConfService, and the scheduler that deploys due templates. data() first runs
 * clean(), so leftovers from an aborted run cannot break setup. It then builds report tables I4_RA
 * and I4_RB, flow I4_F1 (root I4_ROOT over I4_O1 and I4_O2), the organ-less flow I4_F2, a check
 * AMT > 100 on I4_RA, and an ETL dependency of I4_RB. HTTP deployment finishes on another thread,
 * which is why status() polls.
 */
package jes.ioc.web.c.fal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.List;
import java.util.Map;

import jes.AppTestSupport;
import jes.ioc.entity.fal.DeploryTaskParameter;
import jes.ioc.s.fal.T3rTaskImpService;
import jes.ioc.s.fal.TaskConfService;
import jes.ioc.s.fal.TaskTemplateFactoryService;
import jes.pub.runtime.AbstractScheduledTask;
import jes.subsystem.s.SchedulerTaskRunner;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** 任务模板、任务实例与定时下发（FAL.0501/0502），数据键均以 I4_ 开头，测试后删除 */
public class TaskConfControllerTest extends AppTestSupport {
	@Autowired
	private TaskConfService taskConfService;
	@Autowired
	private TaskTemplateFactoryService factoryService;
	/**
	 * runOnce is called twice in the scheduling test to show that a due template is deployed only
	 * once per period.
	 */
	@Autowired
	private SchedulerTaskRunner schedulerTaskRunner;
	/**
	 * Queried directly for the open data dates of a flow's object code.
	 */
	@Autowired
	private T3rTaskImpService taskImpService;

	@Before
	public void data() {
		clean();
		// Using create if not exists followed by delete from makes setup repeatable whether or not
		// an earlier run left the tables behind; each table is also registered as a monthly main
		// FAL report.
		for (String t : new String[] { "I4_RA", "I4_RB" }) {
			jdbc.execute("create table if not exists " + t + " (GB_RECORDNUM varchar(10), GB_DATA_DT varchar(10), GB_ORGANKEY varchar(64), GB_CHECK_STAT varchar(1), AMT int)");
			jdbc.update("delete from " + t);
			jdbc.update("insert into T30_REPORT_FORM (REPORT_KEY,REPORT_NAME,TABLE_NAME,SS_ID,MAIN_TABLE_FLAG,BUSS_FLAG,FLAG,FREQUENCY) values (?,?,?,'FAL','Y','Y','Y','M')", t, t, t);
		}
		jdbc.execute("create table if not exists I4_ETL (FLAG_ID varchar(64), DATA_DATE varchar(10))");
		jdbc.update("delete from I4_ETL");
		// A1 and A2 belong to I4_F1's leaf organs in May, A3 belongs to an organ outside any flow,
		// and A4 is dated April; the deployment tests read which of them were checked.
		jdbc.update("insert into I4_RA values ('A1','2024-05-31','I4_O1','0',500), ('A2','2024-05-31','I4_O2','0',50), ('A3','2024-05-31','I4_OX','0',900), ('A4','2024-04-30','I4_O1','0',900)");
		jdbc.update("insert into T3R_ORGAN_FLOW (FLOWID,FLOWNAME,OBJCODE,SS_ID) values ('I4_F1','I4 flow','I4_OBJ','FAL'), ('I4_F2','I4 empty flow','I4_OBJ','FAL')");
		jdbc.update("insert into T3R_ORGAN_FLOW_REL (FLOWID,ORGANKEY,UPORGANKEY,SS_ID) values ('I4_F1','I4_ROOT',null,'FAL'), ('I4_F1','I4_O1','I4_ROOT','FAL'), ('I4_F1','I4_O2','I4_ROOT','FAL')");
		jdbc.update("insert into T30_RULE_DF (RULE_ID,DEMO_SQL) values ('I4_GT','${COL_ID} > ${PARA1}')");
		jdbc.update("insert into T30_VERIFY_CONFIG (RULE_IMP_ID,SS_ID,TABLE_NAME,KEY_COL_ID,COL_ID,RULE_ID,RULE_DES,PARA1,ENABLE,COL_NAME,ERROR_LEVEL) values ('I4_C1','FAL','I4_RA','GB_RECORDNUM','AMT','I4_GT','big','100','Y','AMT','1')");
		// The merge keyed on TYPE_DEFINE replaces any existing ETL type; its SQL counts I4_ETL
		// rows whose flag and date match the ${flag_id} and ${data_date} placeholders.
		jdbc.update("merge into T30_RDEPEND_TYPE key(TYPE_DEFINE) values ('ETL', 'select count(*) from I4_ETL where FLAG_ID=''${flag_id}'' and DATA_DATE=''${data_date}''')");
		// Only I4_FLAG is enabled; deployment succeeds once only I4_FLAG has a row, so the
		// disabled I4_OFF never blocks it.
		jdbc.update("insert into T30_RDEPEND_INFO values ('FAL','I4_RB','ETL','I4_FLAG','Y'), ('FAL','I4_RB','ETL','I4_OFF','N')");
	}

	@After
	public void clean() {
		// Configuration and instance tables are all keyed by template, so one like pattern clears
		// every one of them.
		for (String table : new String[] { "T3R_TASK_CONF", "T3R_TASK_REPORT", "T3R_TASK_IMP", "T3R_TASK_ORG_IMP", "T3R_TASK_REPORT_IMP" }) {
			jdbc.update("delete from " + table + " where TASK_TMP_KEY like 'I4%'");
		}
		jdbc.update("delete from T30_REPORT_FORM where REPORT_KEY like 'I4%'");
		jdbc.update("delete from T3R_ORGAN_FLOW where FLOWID like 'I4%'");
		jdbc.update("delete from T3R_ORGAN_FLOW_REL where FLOWID like 'I4%'");
		jdbc.update("delete from T30_RULE_DF where RULE_ID like 'I4%'");
		jdbc.update("delete from T30_VERIFY_CONFIG where RULE_IMP_ID like 'I4%'");
		jdbc.update("delete from T30_CHECK_RESULT where TABLE_NAME like 'I4%'");
		jdbc.update("delete from T30_RDEPEND_INFO where REPORT_ID like 'I4%'");
		// This row carries no I4 key, so it is found through the I4_ETL text inside its SQL.
		jdbc.update("delete from T30_RDEPEND_TYPE where THE_SQL like '%I4_ETL%'");
	}

	private String call(MockHttpServletRequestBuilder req) throws Exception {
		// Returns the body whatever the status, so tests can assert failure messages as well.
		return mvc.perform(req).andReturn().getResponse().getContentAsString();
	}

	private String postJson(String url, String f, String body) throws Exception {
		return call(post(url).param("f", f).contentType(MediaType.APPLICATION_JSON).content(body));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> json(String s) throws Exception {
		return new ObjectMapper().readValue(s, Map.class);
	}

	/**
	 * Takes, in order, the key, frequency, active flag, start type, ETL dependency, offset days,
	 * start time and flow; the name is always the key followed by " name".
	 */
	private String insert(String key, String freq, String flag, String startType, String dependEtl, String offsetDay, String startTime, String flow) throws Exception {
		return call(post("/insertTaskTemplate.ajax").param("f", "FAL.0501.insertTaskTemplate").param("taskTmpKey", key).param("taskTmpName", key + " name")
				.param("frequency", freq).param("flag", flag).param("startType", startType).param("dependEtl", dependEtl).param("offsetDay", offsetDay)
				.param("taskautomatic", startTime).param("flowid", flow));
	}

	private String monthly(String key) throws Exception {
		// Creates an active monthly template on flow I4_F1 with start type M, no ETL dependency,
		// offset 0 and start time N.
		return insert(key, "M", "Y", "M", "N", "0", "N", "I4_F1");
	}

	private void reports(String key, String... reportKeys) throws Exception {
		// Builds a JSON array with one object per report key; the length above one marks every
		// element after the opening bracket, so commas go only between elements.
		StringBuilder body = new StringBuilder("[");
		for (String r : reportKeys) {
			body.append(body.length() > 1 ? "," : "").append("{\"taskTmpKey\":\"" + key + "\",\"reportkeys\":\"" + r + "\"}");
		}
		// Saving replaces the template's report list: saving I4_RB and then I4_RA plus I4_RB
		// leaves exactly two rows.
		assertEquals("保存模板对应的报表信息成功", postJson("/saveTaskTemplateReports.ajax", "FAL.0501.saveTaskTemplateReports", body + "]"));
	}

	private String deploy(String key, String dataDate, String etl) throws Exception {
		// Returns the immediate reply only; the instance is written on another thread and has to
		// be read through status().
		return call(post("/deploryTask.ajax").param("f", "FAL.0501.deploryTask").param("taskTemplateId", key).param("dataDate", dataDate).param("isEtlStaus", etl));
	}

	/** 下发在新线程中进行，等到实例有了状态 */
	private String status(String key, String dataDate) throws Exception {
		// Waits at most 100 rounds of 50 ms, about five seconds, then returns null.
		for (int i = 0; i < 100; i++) {
			List<String> s = jdbc.queryForList("select STATUS from T3R_TASK_IMP where TASK_TMP_KEY=? and GB_DATA_DT=?", String.class, key, dataDate);
			// Waits for a non-null STATUS, not only for the row to appear.
			if (!s.isEmpty() && s.get(0) != null) {
				return s.get(0);
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Renders a one-column result in List.toString form, such as [a, b], for compact assertions.
	 */
	private String rows(String sql, Object... args) {
		return jdbc.queryForList(sql, String.class, args).toString();
	}

	@Test
	public void pages() throws Exception {
		// Both pages are rendered from the same data: *.0501 gives showInstance false together
		// with the create entry, and *.0502 gives showInstance true.
		String conf = call(get("/taskConfList.do").param("f", "*.0501").param("ssId", "FAL"));
		assertTrue(conf, conf.contains("showInstance: false") && conf.contains("\"FLOWID\":\"I4_F1\"") && conf.contains("\"id\":\"H\"")
				&& conf.contains("taskConfCreate"));
		String inst = call(get("/taskInstanceManager.do").param("f", "*.0502").param("ssId", "FAL"));
		assertTrue(inst, inst.contains("showInstance: true") && inst.contains("\"FLOWID\":\"I4_F2\"") && inst.contains("fal_taskConf_create: \"abc\""));
	}

	@Test
	public void insertTaskTemplateRefusesATakenKey() throws Exception {
		assertEquals("{\"success\":true,\"msg\":\"任务模板保存成功！！！\"}", monthly("I4_T1"));
		// Reusing I4_T1 with other values is refused, and the query shows that the stored row
		// keeps frequency M and flow I4_F1 from the first call.
		assertEquals("{\"success\":false,\"msg\":\"任务模板已经存在\"}", insert("I4_T1", "D", "Y", "S", "N", "0", "N", "I4_F2"));
		assertEquals("[M|I4_F1|admin|" + DateUtil.getToday() + "]", rows("select FREQUENCY||'|'||FLOWID||'|'||CREATOR||'|'||CREATEDATE from T3R_TASK_CONF where TASK_TMP_KEY like 'I4%'"));
	}

	@Test
	public void getTaskConfigsPagesActiveTemplates() throws Exception {
		monthly("I4_T1");
		monthly("I4_T2");
		// Flag N makes I4_T3 inactive, and the expected total of 2 leaves it out.
		insert("I4_T3", "M", "N", "M", "N", "0", "N", "I4_F1");
		Map<String, Object> page = json(call(get("/getTaskConfigs.ajax").param("f", "FAL.0501.getTaskConfigs").param("start", "1").param("limit", "1")
				.param("f.t.TASK_TMP_KEY:like", "I4_T")));
		// total counts every match before paging, while limit 1 returns a single row.
		assertEquals(2, page.get("total"));
		List<?> list = (List<?>) page.get("taskConfigs");
		assertEquals(1, list.size());
		assertEquals("admin", ((Map<?, ?>) list.get(0)).get("creator"));
	}

	@Test
	public void updateTaskTemplateSoftDeletesOnlyWithoutInstances() throws Exception {
		monthly("I4_T1");
		reports("I4_T1", "I4_RA");
		jdbc.update("insert into T3R_TASK_IMP values ('I4_T1','2024-05-31','INPUT')");
		String upd = "/updateTaskTemplate.ajax", f = "FAL.0501.updateTaskTemplate";
		// Renaming succeeds while an instance exists; only setting flag N is refused.
		assertEquals("{\"success\":true,\"msg\":\"任务模板保存成功！！！\"}", call(post(upd).param("f", f).param("taskTmpKey", "I4_T1").param("taskTmpName", "renamed")));
		assertEquals("{\"success\":false,\"msg\":\"模板下有未删除的任务，请先删除关联的任务！\"}", call(post(upd).param("f", f).param("taskTmpKey", "I4_T1").param("flag", "N")));
		// The name has changed, the flag is still Y and the report link is kept.
		assertEquals("[renamed|Y|1]", rows("select TASK_TMP_NAME||'|'||FLAG||'|'||(select count(*) from T3R_TASK_REPORT r where r.TASK_TMP_KEY=c.TASK_TMP_KEY) from T3R_TASK_CONF c where TASK_TMP_KEY='I4_T1'"));
		jdbc.update("delete from T3R_TASK_IMP where TASK_TMP_KEY='I4_T1'");
		// With the instance gone, flag N is accepted: the row stays, now with flag N, and its
		// report links are removed (count 0).
		assertEquals("{\"success\":true,\"msg\":\"删除模板I4_T1成功！\"}", call(post(upd).param("f", f).param("taskTmpKey", "I4_T1").param("flag", "N")));
		assertEquals("[renamed|N|0]", rows("select TASK_TMP_NAME||'|'||FLAG||'|'||(select count(*) from T3R_TASK_REPORT r where r.TASK_TMP_KEY=c.TASK_TMP_KEY) from T3R_TASK_CONF c where TASK_TMP_KEY='I4_T1'"));
	}

	@Test
	public void saveTaskTemplateReportsAndGetCheckReport() throws Exception {
		monthly("I4_T1");
		reports("I4_T1", "I4_RB");
		// The second save replaces the first rather than adding to it, so I4_RB appears once.
		reports("I4_T1", "I4_RA", "I4_RB");
		assertEquals("[I4_RA, I4_RB]", rows("select REPORTKEYS from T3R_TASK_REPORT where TASK_TMP_KEY='I4_T1' order by 1"));
		// An empty array saves nothing and reports failure.
		assertEquals("保存模板对应的报表信息失败", postJson("/saveTaskTemplateReports.ajax", "FAL.0501.saveTaskTemplateReports", "[]"));
		// 本模板的报表显示为选中；同一流程上另一模板看不到已被占用的报表
		String own = call(get("/getCheckReport.ajax").param("f", "FAL.0501.getCheckReport").param("taskTmpKey", "I4_T1").param("flowId", "I4_F1"));
		assertTrue(own, own.contains("\"CHECKED\":\"1\",\"REPORT_KEY\":\"I4_RA\"") && own.contains("\"CHECKED\":\"1\",\"REPORT_KEY\":\"I4_RB\""));
		String other = call(get("/getCheckReport.ajax").param("f", "FAL.0501.getCheckReport").param("taskTmpKey", "I4_T2").param("flowId", "I4_F1"));
		assertTrue(other, !other.contains("I4_R"));
		// On flow I4_F2 the same reports show as unchecked, so a report counts as taken only
		// within one flow.
		String otherFlow = call(get("/getCheckReport.ajax").param("f", "FAL.0501.getCheckReport").param("taskTmpKey", "I4_T2").param("flowId", "I4_F2"));
		assertTrue(otherFlow, otherFlow.contains("\"CHECKED\":\"0\",\"REPORT_KEY\":\"I4_RA\""));
	}

	@Test
	public void deleteTaskTemplateRefusedWhileInstancesExist() throws Exception {
		monthly("I4_T1");
		reports("I4_T1", "I4_RA");
		jdbc.update("insert into T3R_TASK_IMP values ('I4_T1','2024-05-31','INPUT')");
		MockHttpServletRequestBuilder del = post("/deleteTaskTemplate.ajax").param("f", "FAL.0501.deleteTaskTemplate").param("taskTmpKey", "I4_T1");
		// Here the reply is plain text, unlike the JSON reply of the update path.
		assertEquals("模板下有未删除的任务，请先删除关联的任务", call(del));
		jdbc.update("delete from T3R_TASK_IMP where TASK_TMP_KEY='I4_T1'");
		assertEquals("删除模板I4_T1成功", call(del));
		// Both the configuration row and its report links are removed outright.
		assertEquals("[0]", rows("select (select count(*) from T3R_TASK_CONF where TASK_TMP_KEY='I4_T1')+(select count(*) from T3R_TASK_REPORT where TASK_TMP_KEY='I4_T1')"));
		// Deleting a template that no longer exists reports failure.
		assertEquals("删除模板I4_T1失败", call(del));
	}

	@Test
	public void getTaskTemplatesForComboListsActiveTemplatesAndAll() throws Exception {
		monthly("I4_T1");
		insert("I4_T3", "M", "N", "M", "N", "0", "N", "I4_F1");
		String combo = call(get("/getTaskTemplatesForCombo.ajax").param("f", "FAL.0501.getTaskTemplatesForCombo"));
		// The inactive I4_T3 is left out, and the list ends with a catch-all entry whose key is
		// null.
		assertTrue(combo, combo.contains("\"TASK_TEMPLATE_ID_NAME\":\"I4_T1|I4_T1 name\"") && !combo.contains("I4_T3")
				&& combo.endsWith("{\"TASK_TMP_KEY\":null,\"TASK_TEMPLATE_ID_NAME\":\"全部的模板\"}]"));
	}

	@Test
	public void getPrevDataDateForEachFrequency() throws Exception {
		// For every frequency type, the reply must equal Frequence's previous period of today; the
		// assertion message names the failing type.
		for (FrequenceType t : FrequenceType.getAll()) {
			String prev = call(get("/getPrevDataDate.ajax").param("f", "FAL.0501.getPrevDataDate").param("taskFrequence", t.getValueString()));
			assertEquals(t.toString(), Frequence.getInstance(DateUtil.getToday(), t).prev().getDataDate(), prev.replace("\"", ""));
		}
	}

	@Test
	public void deploryTaskCreatesTheInstanceOncePerPeriod() throws Exception {
		monthly("I4_T1");
		reports("I4_T1", "I4_RA", "I4_RB");
		// 2024-05-15 is taken to its month end, 2024-05-31, the date that status() then waits on.
		assertEquals("{\"success\":true,\"msg\":\"任务开始下发,请查看任务状态\"}", deploy("I4_T1", "2024-05-15", "N"));
		assertEquals("INPUT", status("I4_T1", "2024-05-31"));
		// Only the leaf organs of I4_F1 are recorded; the root I4_ROOT is not.
		assertEquals("[I4_O1, I4_O2]", rows("select ORG_ID from T3R_TASK_ORG_IMP where TASK_TMP_KEY='I4_T1' and GB_DATA_DT='2024-05-31' order by 1"));
		// In the check that follows, A1 (500) breaks AMT > 100 and gets 2, A2 (50) passes and gets
		// 1, and A3 (outside the flow) and A4 (April) stay 0.
		assertEquals("[I4_RA, I4_RB]", rows("select REPORTKEYS from T3R_TASK_REPORT_IMP where TASK_TMP_KEY='I4_T1' and GB_DATA_DT='2024-05-31' order by 1"));
		// 校验只在本期、本流程机构的数据上运行
		assertEquals("[A1=2, A2=1, A3=0, A4=0]", rows("select GB_RECORDNUM||'='||GB_CHECK_STAT from I4_RA order by 1"));
		// Any date in May maps to the same instance, so deploying for 2024-05-01 only reports it
		// as already deployed, and the count stays 1.
		assertEquals("{\"success\":true,\"msg\":\"任务已经下发\"}", deploy("I4_T1", "2024-05-01", "N"));
		assertEquals("[1]", rows("select count(*) from T3R_TASK_IMP where TASK_TMP_KEY='I4_T1'"));
		// 要求依赖ETL而ETL未完成
		deploy("I4_T1", "2024-06-03", "Y");
		// 2024-06-03 maps to 2024-06-30; with ETL required and no I4_ETL row, the instance is
		// written with ETL_FAIL and gets no organ rows.
		assertEquals("ETL_FAIL", status("I4_T1", "2024-06-30"));
		assertEquals("[0]", rows("select count(*) from T3R_TASK_ORG_IMP where TASK_TMP_KEY='I4_T1' and GB_DATA_DT='2024-06-30'"));
	}

	@Test
	public void deploymentBranches() throws Exception {
		monthly("I4_T1");
		// I4_T2 is quarterly, depends on ETL and uses the organ-less flow I4_F2.
		insert("I4_T2", "Q", "Y", "M", "Y", "0", "N", "I4_F2");
		reports("I4_T1", "I4_RB");
		reports("I4_T2", "I4_RA");
		DeploryTaskParameter p = new DeploryTaskParameter();
		p.setTaskTemplateId("I4_T1");
		p.setFlowId("I4_F1");
		p.setDataDate("2024-05-31");
		p.setIsEtlStaus("Y");
		// I4_T1's report I4_RB needs flag I4_FLAG, which has no row yet, so deployment returns
		// false; the instance row that the attempt leaves is deleted before retrying.
		assertEquals(false, taskConfService.deploryTask(p));
		jdbc.update("delete from T3R_TASK_IMP where TASK_TMP_KEY='I4_T1'");
		jdbc.update("insert into I4_ETL values ('I4_FLAG','2024-05-31')");
		// With an I4_FLAG row dated 2024-05-31, the dependency count is non-zero and deployment
		// succeeds.
		assertEquals(true, taskConfService.deploryTask(p));
		assertEquals(false, taskConfService.deploryTask(p)); // 同期已存在
		assertEquals("[I4_T1=INPUT]", rows("select TASK_TMP_KEY||'='||STATUS from T3R_TASK_IMP where TASK_TMP_KEY like 'I4%'"));
		// 流程无机构：校验该期全部数据，不记机构
		p.setTaskTemplateId("I4_T2");
		p.setFlowId("I4_F2");
		p.setIsEtlStaus("N");
		// isEtlStaus N skips the ETL check; because I4_F2 has no organs, A3 is now checked too and
		// gets 2, while the April row A4 stays 0.
		assertEquals(true, taskConfService.deploryTask(p));
		assertEquals("[A1=2, A2=1, A3=2, A4=0]", rows("select GB_RECORDNUM||'='||GB_CHECK_STAT from I4_RA order by 1"));
		// No organ rows are recorded for I4_T2, but its one report is.
		assertEquals("[0, 1]", rows("select count(*) from T3R_TASK_ORG_IMP where TASK_TMP_KEY='I4_T2' union all select count(*) from T3R_TASK_REPORT_IMP where TASK_TMP_KEY='I4_T2'"));
	}

	@Test
	public void getTaskInstancesChangeTaskStatusAndDeleteTaskInstance() throws Exception {
		monthly("I4_T1");
		jdbc.update("insert into T3R_TASK_IMP values ('I4_T1','2024-04-30','INPUT'), ('I4_T1','2024-05-31','INPUT')");
		jdbc.update("insert into T3R_TASK_ORG_IMP values ('I4_T1','I4_O1','2024-05-31'), ('I4_T1','I4_O1','2024-04-30')");
		jdbc.update("insert into T3R_TASK_REPORT_IMP values ('I4_T1','I4_RA','2024-05-31')");
		String status = "/changeTaskStatus.ajax", f = "FAL.0501.changeTaskStatus";
		// buocmonth carries the instance's data date; only the 2024-05-31 instance exists of the
		// two tried, so the 2023 call fails.
		assertEquals("操作成功", postJson(status, f, "{\"taskTmpKey\":\"I4_T1\",\"buocmonth\":\"2024-05-31\",\"status\":\"LOCK\"}"));
		assertEquals("操作失败", postJson(status, f, "{\"taskTmpKey\":\"I4_T1\",\"buocmonth\":\"2023-01-31\",\"status\":\"LOCK\"}"));
		Map<String, Object> found = json(call(get("/getTaskInstances.ajax").param("f", "FAL.0501.getTaskInstances").param("start", "0").param("limit", "10")
						.param("taskTemplateId", "I4_T1").param("taskStatus", "LOCK")));
		// taskStatus LOCK leaves the single instance just locked, and its map carries the template
		// name taken from the configuration.
		assertEquals(1, found.get("total"));
		assertEquals("[{taskTmpKey=I4_T1, buocmonth=2024-05-31, status=LOCK, taskTemplateName=I4_T1 name}]", found.get("taskInstances").toString());
		String del = "/deleteTaskInstance.ajax", fd = "FAL.0501.deleteTaskInstance", body = "[{\"taskTmpKey\":\"I4_T1\",\"buocmonth\":\"2024-05-31\"}]";
		// Deleting an instance removes its organ and report rows for that date only, so April's
		// rows remain.
		assertEquals("删除任务及其关联的机构和报表成功", postJson(del, fd, body));
		assertEquals("[2024-04-30, 2024-04-30]", rows("select GB_DATA_DT from T3R_TASK_IMP where TASK_TMP_KEY='I4_T1' union all "
				+ "select GB_DATA_DT from T3R_TASK_ORG_IMP where TASK_TMP_KEY='I4_T1' union all select GB_DATA_DT from T3R_TASK_REPORT_IMP where TASK_TMP_KEY='I4_T1'"));
		// Repeating the delete finds nothing and fails.
		assertEquals("删除任务失败", postJson(del, fd, body));
	}

	@Test
	public void openDataDatesOfAFlowLeaveOutFinishedInstances() throws Exception {
		jdbc.update("insert into T3R_TASK_IMP values ('I4_T','2024-04-30','FINISH'), ('I4_T','2024-05-31','INPUT')");
		jdbc.update("insert into T3R_TASK_ORG_IMP values ('I4_T','I4_O1','2024-04-30'), ('I4_T','I4_O1','2024-05-31')");
		// Both instances hold organ I4_O1, and only the one that is not in FINISH status is
		// listed.
		assertEquals("[2024-05-31]", taskImpService.getListBuocmonthByObjcode("I4_OBJ", "FAL").toString());
	}

	@Test
	public void scheduledTemplatesAreDeployedOncePerPeriod() throws Exception {
		// yesterday is the previous daily period of today, the data date a daily scheduled
		// template is expected to deploy for.
		String today = DateUtil.getToday(), yesterday = Frequence.getInstance(today, FrequenceType.DAY).prev().getDataDate();
		insert("I4_S1", "D", "Y", "S", "N", "1", "00:00", "I4_F1"); // 启动时刻：今天 00:00
		insert("I4_S2", "D", "N", "S", "N", "0", "00:00", "I4_F1"); // 已删除
		insert("I4_S3", "D", "Y", "S", "N", "2", "00:00", "I4_F1"); // 启动时刻：明天
		monthly("I4_T1");
		reports("I4_S1", "I4_RA");
		StringBuilder listed = new StringBuilder();
		// Only active templates with a start time are listed: I4_S2 is inactive and I4_T1's start
		// time is N; task ids carry the FAL-TASK: prefix.
		for (AbstractScheduledTask task : factoryService.list()) {
			listed.append(task.getTaskId().contains("I4") ? task.getTaskId() + "@" + task.getOffsetDay() + "@" + task.getStartTime() + " " : "");
		}
		assertEquals("FAL-TASK:I4_S1@1@00:00 FAL-TASK:I4_S3@2@00:00 ", listed.toString());
		// The second run must not add another instance for the same period, and I4_S3's start lies
		// ahead, so neither run deploys it.
		schedulerTaskRunner.runOnce();
		schedulerTaskRunner.runOnce();
		assertEquals("[I4_S1@" + yesterday + "=INPUT]", rows("select TASK_TMP_KEY||'@'||GB_DATA_DT||'='||STATUS from T3R_TASK_IMP where TASK_TMP_KEY like 'I4%'"));
		// The scheduled instance receives the same leaf organs and assigned report as an HTTP
		// deployment.
		assertEquals("[I4_O1, I4_O2, I4_RA]", rows("select ORG_ID from T3R_TASK_ORG_IMP where TASK_TMP_KEY='I4_S1' union all select REPORTKEYS from T3R_TASK_REPORT_IMP where TASK_TMP_KEY='I4_S1' order by 1"));
	}
}
