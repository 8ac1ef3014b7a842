/*
 * Exercises the report-flow controller end to end by posting MockMvc requests and then checking
 * both the response text and the rows left in the flow tables through `jdbc`. It seeds five
 * institutions, nested T5P > T5B1 > (T5S1, T5S2) and T5P > T5B2, together with two submit objects
 * for T5P and T5B2. Every test first creates a flow with its own name, and most also use their own
 * subsystem, so `flowId` can find the flow by name. `shape` reduces a returned tree to a compact
 * `id(child,...)` string so that a nesting can be asserted in one comparison.
 */
package jes.ioc.web.c.fal;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.util.List;
import java.util.Map;

import jes.AppTestSupport;
import jes.utils.DateUtil;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Report flows (f=FAL.0608*) on the institutions P > B1 > (S1, S2), P > B2 through the dispatcher. */
public class UPReportProManaControllerTest extends AppTestSupport {
	/**
	 * Must be static because JUnit builds a fresh instance for each test method, and the seed rows
	 * should be inserted only once for the class.
	 */
	private static boolean seeded;

	@Before
	public void seed() {
		if (seeded) {
			return;
		}
		// Set before the inserts run, so if an insert fails, later tests do not retry seeding.
		seeded = true;
		jdbc.update("insert into JES_INST (INST_ID, INST_NAME, PARENT_INST_ID) values ('T5P', '总行', null), ('T5B1', '分行1', 'T5P'),"
				+ " ('T5B2', '分行2', 'T5P'), ('T5S1', '支行1', 'T5B1'), ('T5S2', '支行2', 'T5B1')");
		jdbc.update("insert into T3R_ORGAN_SUBMIT (OBJCODE, OBJCODE_NAME, ORGANKEY) values ('T5F_P', '总行报送', 'T5P'), ('T5F_B2', '分行2报送', 'T5B2')");
	}

	/**
	 * Posts to "/" + url with `f` always set, then adds `nameValues` as name/value pairs; an odd
	 * count throws on `nameValues[i + 1]`. For example, `call("a.ajax", "X", "k", "v")` posts
	 * /a.ajax with f=X and k=v.
	 */
	private ResultActions call(String url, String f, String... nameValues) throws Exception {
		MockHttpServletRequestBuilder req = post("/" + url).param("f", f);
		for (int i = 0; i < nameValues.length; i += 2) {
			req.param(nameValues[i], nameValues[i + 1]);
		}
		return mvc.perform(req);
	}

	private String flowId(String name) {
		// `queryForObject` needs exactly one matching row, so a missing or repeated flow name
		// throws instead of returning null.
		return jdbc.queryForObject("select FLOWID from T3R_ORGAN_FLOW where FLOWNAME=?", String.class, name);
	}

	/** The subtree of node id in a TreeModel answer, written id(child,child...). */
	private static String shape(String json, String id) throws Exception {
		// The JSON root must be an object; it is read as a plain Map and searched from the top.
		return find(new ObjectMapper().readValue(json, Map.class), id);
	}

	/**
	 * Depth-first search for the node whose "id" equals `id`, returning null when it is absent.
	 * Every visited node must carry a "children" list, or the calls on `children` fail. Once the
	 * node is found, each child is rendered by recursing with that child's own id, so it matches
	 * at once; the seeded tree renders T5B1 as "T5B1(T5S1,T5S2)".
	 */
	private static String find(Map<String, Object> node, String id) {
		List<Map<String, Object>> children = (List<Map<String, Object>>) node.get("children");
		if (id.equals(node.get("id"))) {
			StringBuilder s = new StringBuilder(id);
			for (int i = 0; i < children.size(); i++) {
				s.append(i == 0 ? "(" : ",").append(find(children.get(i), (String) children.get(i).get("id")));
			}
			// A leaf gets no parentheses, so a childless node renders as its bare id.
			return children.isEmpty() ? s.toString() : s.append(")").toString();
		}
		for (Map<String, Object> child : children) {
			String found = find(child, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void pageListsSubSystemsAndOrgans() throws Exception {
		mvc.perform(get("/upReportProMana.do").param("f", "FAL.0608").param("ssId", "FAL").param("pageId", "1"))
				.andExpect(content().string(containsString("{SS_ID: \"FAL\", SS_NAME: \"金融机构对外资产负债\"}")))
				.andExpect(content().string(containsString("{organkey: \"T5P\", objcode: \"T5F_P\", objcode_name: \"总行报送\"}")));
	}

	@Test
	public void addFlowStoresCreatorAndDateAndRefusesASecondOfTheSameName() throws Exception {
		// Adding a second flow with the same name is refused with "failure1", and the second call
		// writes nothing.
		call("addT3rReportFlow.ajax", "FAL.0608.add", "objcode", "T5F_P", "ss_id", "FAL", "flowName", "T5 新流程").andExpect(content().string("success"));
		call("addT3rReportFlow.ajax", "FAL.0608.add", "objcode", "T5F_P", "ss_id", "FAL", "flowName", "T5 新流程").andExpect(content().string("failure1"));
		Map<String, Object> flow = jdbc.queryForMap("select * from T3R_ORGAN_FLOW where FLOWNAME='T5 新流程'");
		// Joins the stored columns into one string so that object code, subsystem, creator and
		// creation date (today, from `DateUtil.getToday`) are checked together.
		assertEquals("T5F_P|FAL|admin|" + DateUtil.getToday(), flow.get("OBJCODE") + "|" + flow.get("SS_ID") + "|" + flow.get("CREATOR") + "|" + flow.get("CREATEDATE"));
		// Creating a flow also writes one relation row for the submit object's organ, T5P, with no
		// upper organ.
		assertEquals("T5P|null", jdbc.queryForObject("select ORGANKEY || '|' || coalesce(UPORGANKEY, 'null') from T3R_ORGAN_FLOW_REL where FLOWID=?", String.class, flow.get("FLOWID")));
	}

	@Test
	public void flowListIsFilteredAndFlowsComeByOrganAndSubSystem() throws Exception {
		call("addT3rReportFlow.ajax", "FAL.0608.add", "objcode", "T5F_B2", "ss_id", "FAL", "flowName", "T5 列表A");
		call("addT3rReportFlow.ajax", "FAL.0608.add", "objcode", "T5F_B2", "ss_id", "BOP", "flowName", "T5 列表B");
		// The list filter uses the f.<alias>.<column>:<op> convention. The like filter matches
		// both new flows, and the eq filter on SS_ID narrows the result to the BOP one. The rows
		// also carry the submit object's name.
		call("getUpReportProMana.ajax", "FAL.0608.list", "f.t.FLOWNAME:like", "T5 列表", "f.t.SS_ID:eq", "BOP")
				.andExpect(content().string(containsString("\"FLOWNAME\":\"T5 列表B\""))).andExpect(content().string(not(containsString("T5 列表A"))))
				.andExpect(content().string(containsString("\"OBJCODE_NAME\":\"分行2报送\"")));
		// Flows are fetched by object code and subsystem, so only the FAL flow of T5F_B2 comes
		// back.
		call("getFlowsByOranSsid.ajax", "FAL.0608", "objcode", "T5F_B2", "ssId", "FAL")
				.andExpect(content().string(containsString("\"FLOWNAME\":\"T5 列表A\""))).andExpect(content().string(not(containsString("T5 列表B"))));
	}

	@Test
	public void institutionTreeIsNestedAndSelectionsListTheOrgans() throws Exception {
		// Tree node text is the institution id in brackets followed by its name.
		String json = call("getJesInstTree.ajax", "FAL.0608.organtree").andExpect(content().string(containsString("\"text\":\"[T5B1]分行1\"")))
				.andReturn().getResponse().getContentAsString();
		assertEquals("T5P(T5B1(T5S1,T5S2),T5B2)", shape(json, "T5P"));
		// The selection list is built from the submit objects, not from the institutions.
		call("getJesInstSelections.ajax", "FAL.0608.jeslist").andExpect(content().string(containsString("{\"objcode\":\"T5F_B2\",\"objcode_name\":\"分行2报送\"")));
	}

	@Test
	public void organsAddedToAFlowNestUnderTheirUpperOrgan() throws Exception {
		call("addT3rReportFlow.ajax", "FAL.0608.add", "objcode", "T5F_P", "ss_id", "FAL", "flowName", "T5 树");
		String[] flow = { "objcode", "T5F_P", "ss_id", "FAL", "flowName", "T5 树" };
		// Adding T5B1 brings its sub-organs along. The five rows counted below are T5P, T5B1,
		// T5S1, T5S2 and T5B2, which is why adding T5S1 afterwards is refused with "failure3".
		call("addUpReportPro.ajax", "FAL.0608.save", join(flow, "organkey", "T5B1", "uporgankey", "T5P")).andExpect(content().string("success"));
		call("addUpReportPro.ajax", "FAL.0608.save", join(flow, "organkey", "T5B2", "uporgankey", "T5P")).andExpect(content().string("success"));
		call("addUpReportPro.ajax", "FAL.0608.save", join(flow, "organkey", "T5S1", "uporgankey", "T5B1")).andExpect(content().string("failure3"));
		assertEquals(5, jdbc.queryForInt("select count(*) from T3R_ORGAN_FLOW_REL where FLOWID=?", flowId("T5 树")));
		// Each node of the flow tree carries the flow id in "other" and the object code in
		// "other1".
		String json = call("getT3rOrganFlowTree.ajax", "FAL.0608.organtree", flow).andExpect(content().string(containsString("\"text\":\"支行2\"")))
				.andExpect(content().string(containsString("\"other\":\"" + flowId("T5 树") + "\",\"other1\":\"T5F_P\""))).andReturn().getResponse().getContentAsString();
		assertEquals("T5P(T5B1(T5S1,T5S2),T5B2)", shape(json, "T5P"));
	}

	/**
	 * Returns `a` followed by `b` in a new array, which lets a fixed flow's parameters be extended
	 * with per-call pairs.
	 */
	private static String[] join(String[] a, String... b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	@Test
	public void anOrganRefusedForASubOrganAlreadyInTheFlowAddsNothing() throws Exception {
		call("addT3rReportFlow.ajax", "FAL.0608.add", "objcode", "T5F_P", "ss_id", "EXD", "flowName", "T5 部分");
		String[] flow = { "objcode", "T5F_P", "ss_id", "EXD", "flowName", "T5 部分" };
		// T5S1 is attached straight under T5P, skipping its institutional parent.
		call("addUpReportPro.ajax", "FAL.0608.save", join(flow, "organkey", "T5S1", "uporgankey", "T5P")).andExpect(content().string("success"));
		// T5B1 is refused because its sub-organ T5S1 is already in the flow. The check below shows
		// that neither T5B1 nor T5S2 was partly inserted.
		call("addUpReportPro.ajax", "FAL.0608.save", join(flow, "organkey", "T5B1", "uporgankey", "T5P")).andExpect(content().string("failure3"));
		assertEquals("T5P,T5S1", jdbc.queryForObject("select listagg(ORGANKEY, ',') within group (order by ORGANKEY) from T3R_ORGAN_FLOW_REL where FLOWID=?",
				String.class, flowId("T5 部分")));
	}

	@Test
	public void wholeFlowIsSavedFromJsonAndKeptOnAnEmptyOrBadList() throws Exception {
		call("addT3rReportFlow.ajax", "FAL.0608.add", "objcode", "T5F_B2", "ss_id", "CFA", "flowName", "T5 整体");
		String id = flowId("T5 整体");
		// An empty parentId marks the root, which is stored with a null upper organ and shown as
		// "-" in the query below.
		call("addUpReportProAll.ajax", "FAL.0608.save", "ssId", "CFA", "flowId", id, "upReportFlowInfo",
				"[{\"organKey\":\"T5P\",\"parentId\":\"\"},{\"organKey\":\"T5B2\",\"parentId\":\"T5P\"},{\"organKey\":\"T5S1\",\"parentId\":\"T5B2\"}]")
				.andExpect(content().string("{\"success\":\"保存成功\"}"));
		// An unknown flow id is answered with a message, and no relation rows are written for it.
		call("addUpReportProAll.ajax", "FAL.0608.save", "ssId", "CFA", "flowId", "T5NOFLOW", "upReportFlowInfo", "[{\"organKey\":\"T5P\",\"parentId\":\"\"}]")
				.andExpect(content().string("{\"success\":\"此流程未增加\"}"));
		String relations = "select listagg(ORGANKEY || '>' || coalesce(UPORGANKEY, '-'), ',') within group (order by ORGANKEY) from T3R_ORGAN_FLOW_REL where FLOWID=?";
		assertEquals("T5B2>T5P,T5P>-,T5S1>T5B2", jdbc.queryForObject(relations + " and SS_ID='CFA'", String.class, id));
		// An empty list is rejected with a message and leaves the stored relations as they were.
		call("addUpReportProAll.ajax", "FAL.0608.save", "ssId", "CFA", "flowId", id, "upReportFlowInfo", "[]").andExpect(content().string("{\"success\":\"请添加流程集\"}"));
		// A list element that is not an object makes the response carry a ClassCastException. The
		// recheck below, run without the SS_ID filter, shows that even the valid first element was
		// not saved.
		call("addUpReportProAll.ajax", "FAL.0608.save", "ssId", "CFA", "flowId", id, "upReportFlowInfo", "[{\"organKey\":\"T5P\",\"parentId\":\"\"},1]")
				.andExpect(content().string(containsString("ClassCastException")));
		assertEquals("T5B2>T5P,T5P>-,T5S1>T5B2", jdbc.queryForObject(relations, String.class, id));
	}

	@Test
	public void deletingAnOrganDeletesItsSubtreeAndTheRootDeletesTheFlow() throws Exception {
		call("addT3rReportFlow.ajax", "FAL.0608.add", "objcode", "T5F_P", "ss_id", "JSH", "flowName", "T5 删除");
		String id = flowId("T5 删除");
		String[] flow = { "objcode", "T5F_P", "ss_id", "JSH", "flowName", "T5 删除" };
		// As in the nesting test, adding T5B1 also brings T5S1 and T5S2 into the flow.
		call("addUpReportPro.ajax", "FAL.0608.save", join(flow, "organkey", "T5B1", "uporgankey", "T5P"));
		call("addUpReportPro.ajax", "FAL.0608.save", join(flow, "organkey", "T5B2", "uporgankey", "T5P"));
		call("delUpReportProOrgan.ajax", "FAL.0608.save", join(flow, "organkey", "T5S2")).andExpect(content().string("success"));
		call("delUpReportProOrgan.ajax", "FAL.0608.save", join(flow, "organkey", "T5B2")).andExpect(content().string("success"));
		String json = call("getT3rOrganFlowTree.ajax", "FAL.0608.organtree", flow).andReturn().getResponse().getContentAsString();
		// Removing T5S2 and the leaf T5B2 leaves only the T5B1 branch with T5S1.
		assertEquals("T5P(T5B1(T5S1))", shape(json, "T5P"));
		call("delUpReportProOrgan.ajax", "FAL.0608.save", join(flow, "organkey", "T5B1")).andExpect(content().string("success"));
		// Deleting T5B1 also removes T5S1 below it, leaving only the root.
		assertEquals("T5P", jdbc.queryForObject("select listagg(ORGANKEY, ',') from T3R_ORGAN_FLOW_REL where FLOWID=?", String.class, id));
		call("delUpReportProOrgan.ajax", "FAL.0608.save", join(flow, "organkey", "T5P")).andExpect(content().string("success"));
		// Deleting the root removes the flow row and all of its relation rows, so the two counts
		// sum to zero.
		assertEquals(0, jdbc.queryForInt("select count(*) from T3R_ORGAN_FLOW where FLOWID=?", id) + jdbc.queryForInt("select count(*) from T3R_ORGAN_FLOW_REL where FLOWID=?", id));
	}
}
