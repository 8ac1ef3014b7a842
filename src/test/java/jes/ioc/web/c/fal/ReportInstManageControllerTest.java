/*
 * Covers the submitting-organ endpoints: add and update, the filtered list, single and multiple
 * delete, the paper-type dictionary and the tree view. add() posts the same form fields to
 * whichever URL it is given, so it serves both add and update. organ() inserts a row straight into
 * T3R_ORGAN_SUBMIT with license type 1. Each test uses its own T5O_ key prefix, so its like and
 * listagg queries see only its own rows.
 */
package jes.ioc.web.c.fal;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.util.Map;

import jes.AppTestSupport;
import jes.utils.DateUtil;

import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;

/** Submitting organs (f=FAL.0607*) through the dispatcher. */
public class ReportInstManageControllerTest extends AppTestSupport {

	/**
	 * The form sends creator someone, yet the assertions expect admin, so the stored creator and
	 * modifier come from the logged-in user, not from this field.
	 */
	private ResultActions add(String url, String objcode, String name, String licensetype, String organkey) throws Exception {
		return mvc.perform(post("/" + url).param("f", "FAL.0607.save").param("objcode", objcode).param("objcode_name", name)
				.param("licensetype", licensetype).param("organkey", organkey).param("creator", "someone"));
	}

	private void organ(String objcode, String organkey) {
		jdbc.update("insert into T3R_ORGAN_SUBMIT (OBJCODE, OBJCODE_NAME, LICENSETYPE, ORGANKEY) values (?, ?, '1', ?)", objcode, objcode + " name", organkey);
	}

	@Test
	public void addAndUpdateFillUserAndToday() throws Exception {
		add("addT3ROrganSubmit.ajax", "T5O_ADD", "总行", "1", "T5O_I1").andExpect(content().string("{\"success\":true,\"msg\":\"保存成功！\"}"));
		// A second add with the same objcode fails, and the name check below shows that the first
		// row was kept.
		add("addT3ROrganSubmit.ajax", "T5O_ADD", "again", "1", "T5O_I1").andExpect(content().string(containsString("\"success\":false")));
		Map<String, Object> row = jdbc.queryForMap("select * from T3R_ORGAN_SUBMIT where OBJCODE='T5O_ADD'");
		assertEquals("总行", row.get("OBJCODE_NAME"));
		assertEquals("admin", row.get("CREATOR"));
		assertEquals(DateUtil.getToday(), row.get("CREATEDATE"));

		// The update sends organkey OTHER, but the row keeps T5O_I1; only the name and license
		// type change, while the creator stays admin and the modifier and date are filled.
		add("updateT3ROrganSubmit.ajax", "T5O_ADD", "总行(改)", "2", "OTHER").andExpect(content().string(containsString("\"success\":true")));
		// Updating an objcode that does not exist reports failure.
		add("updateT3ROrganSubmit.ajax", "T5O_NONE", "x", "2", "x").andExpect(content().string(containsString("\"success\":false")));
		row = jdbc.queryForMap("select * from T3R_ORGAN_SUBMIT where OBJCODE='T5O_ADD'");
		assertEquals("总行(改)|2|T5O_I1|admin", row.get("OBJCODE_NAME") + "|" + row.get("LICENSETYPE") + "|" + row.get("ORGANKEY") + "|" + row.get("CREATOR"));
		assertEquals("admin|" + DateUtil.getToday(), row.get("MODIFIER") + "|" + row.get("MODIFYDATE"));
	}

	@Test
	public void listIsFiltered() throws Exception {
		organ("T5O_L1", "T5O_I1");
		jdbc.update("insert into T3R_ORGAN_SUBMIT (OBJCODE, OBJCODE_NAME, LICENSETYPE, ORGANKEY) values ('T5O_L2', 'n', '2', 'T5O_I2')");
		// LICENSETYPE 2 leaves only T5O_L2, and its code also comes back as dictionary text under
		// LICENSETYPEVALUE.
		mvc.perform(get("/getT3R_ORGAN_SUBMITList.ajax").param("f", "FAL.0607.list").param("f.t.OBJCODE:like", "T5O_L").param("f.t.LICENSETYPE:eq", "2"))
				.andExpect(content().string(containsString("\"OBJCODE\":\"T5O_L2\"")))
				.andExpect(content().string(containsString("\"LICENSETYPEVALUE\":\"统一社会信用代码\"")))
				.andExpect(content().string(not(containsString("T5O_L1"))));
	}

	@Test
	public void deleteIsRefusedWhileTheOrganStandsInAFlow() throws Exception {
		organ("T5O_D1", "T5O_IN_FLOW");
		organ("T5O_D2", "T5O_FREE");
		// Only T5O_D1's organ key appears in a flow relation, so only its delete is refused.
		jdbc.update("insert into T3R_ORGAN_FLOW_REL (FLOWID, ORGANKEY, SS_ID) values ('T5O_F', 'T5O_IN_FLOW', 'FAL')");
		mvc.perform(post("/delT3ROrganSubmit.ajax").param("f", "FAL.0607.delete").param("objcode", "T5O_D1")).andExpect(content().string("fail"));
		mvc.perform(post("/delT3ROrganSubmit.ajax").param("f", "FAL.0607.delete").param("objcode", "T5O_D2")).andExpect(content().string("success"));
		assertEquals("T5O_D1", jdbc.queryForObject("select listagg(OBJCODE, ',') from T3R_ORGAN_SUBMIT where OBJCODE like 'T5O_D%'", String.class));
	}

	@Test
	public void deleteSeveral() throws Exception {
		organ("T5O_M1", "x");
		organ("T5O_M2", "y");
		organ("T5O_M3", "z");
		// objcodes is repeated to send two values; T5O_M2 must survive.
		mvc.perform(post("/deleteT3ROrganSubmit.ajax").param("f", "FAL.0607.delete").param("objcodes", "T5O_M1", "T5O_M3"))
				.andExpect(content().string("{\"success\":true,\"msg\":\"删除成功！\"}"));
		// Deleting M1 a second time finds nothing and reports failure.
		mvc.perform(post("/deleteT3ROrganSubmit.ajax").param("f", "FAL.0607.delete").param("objcodes", "T5O_M1"))
				.andExpect(content().string(containsString("\"success\":false")));
		assertEquals("T5O_M2", jdbc.queryForObject("select listagg(OBJCODE, ',') from T3R_ORGAN_SUBMIT where OBJCODE like 'T5O_M%'", String.class));
	}

	@Test
	public void dictionaryByType() throws Exception {
		// The reply must match exactly, so both the order of the entries and the order of the
		// fields inside each entry are fixed.
		mvc.perform(get("/getDictionaryByType.ajax").param("f", "FAL.0607.save").param("type", "FAL_PAPERSTYPE"))
				.andExpect(content().string("[{\"key\":\"1\",\"value\":\"组织机构代码\"},{\"key\":\"2\",\"value\":\"统一社会信用代码\"}]"));
	}

	@Test
	public void treeHangsOrgansUnderOneRoot() throws Exception {
		organ("T5O_T1", "x");
		// Every organ is a leaf under one non-leaf root with id 0, and its text is the stored
		// OBJCODE_NAME.
		mvc.perform(get("/getT3rOrganSubmitTree.ajax").param("f", "FAL.0607.tree"))
				.andExpect(content().string(containsString("{\"children\":[{\"id\":\"0\",\"text\":\"上报机构\",\"leaf\":false")))
				.andExpect(content().string(containsString("{\"id\":\"T5O_T1\",\"text\":\"T5O_T1 name\",\"leaf\":true")));
	}
}
