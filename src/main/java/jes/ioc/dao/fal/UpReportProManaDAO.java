/*
 * Maintains organ flows. A T3R_ORGAN_FLOW row names a flow for an OBJCODE and ss_id, and
 * T3R_ORGAN_FLOW_REL rows place JES_INST organs in that flow as a tree linked through UPORGANKEY.
 * The queries here list and count flows, insert flows with their root and child links, read both
 * trees, and delete links or flows. Deleting a flow row and deleting its links are separate
 * statements.
 */
package jes.ioc.dao.fal;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.fal.JesInst;
import jes.ioc.entity.fal.T3ROrganFlowRel;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;

public interface UpReportProManaDAO {
	/**
	 * The SQL comes from FalSqlProvider.getT3rOrganFlow, and each row is returned as a map from
	 * column to value.
	 */
	@SelectProvider(type=FalSqlProvider.class,method="getT3rOrganFlow")
	List<HashMap<String,Object>>  getT3r_organ_flow(Map<String, String> params); 
	
	@Select("select count(*) from t3r_organ_flow")
	int getT3r_organ_flowCount();
	
	@Delete("delete from t3r_organ_flow where FLOWID=#{flowid,jdbcType=VARCHAR}")
	int delT3r_organ_flow(String flowid);

	@Select("select INST_ID,INST_NAME,PARENT_INST_ID from jes_inst")
	List<JesInst> getJesInstTree();
	
	/**
	 * Finds one flow by OBJCODE, ss_id and name. MyBatis returns null when no row matches and
	 * throws when more than one row does. getT3rOrganFlow counts rows using the same filter.
	 */
	@Select("select FLOWID from t3r_organ_flow where objcode=#{objcode,jdbcType=VARCHAR} and ss_id=#{ss_id,jdbcType=VARCHAR} and flowname=#{flowName,jdbcType=VARCHAR}")
	String getFlowId(Map<String, ?> params);

	@Insert("insert into T3R_ORGAN_FLOW(FLOWID,FLOWNAME,OBJCODE,CREATEDATE,CREATOR,SS_ID) values(#{flowid,jdbcType=VARCHAR},#{flowName,jdbcType=VARCHAR},#{objcode,jdbcType=VARCHAR},#{createdate,jdbcType=VARCHAR},#{creator,jdbcType=VARCHAR},#{ss_id,jdbcType=VARCHAR})")
	int addT3rOrganFlow(Map<String, String> hashMap) throws SQLException;

	@Select("select t1.ORGANKEY,t1.UPORGANKEY,t2.INST_NAME as ORGANNAME,t1.FLOWID from t3r_organ_flow_rel t1 left join jes_inst t2 on t1.organkey=t2.inst_id where t1.flowid=#{flowid,jdbcType=VARCHAR}")
	List<T3ROrganFlowRel> getT3rOragnFlowTree(String flowid);

	/**
	 * Writes a child link together with its parent UPORGANKEY. addT3rOrganFlowRelRoot below leaves
	 * that column out for the flow's top organ.
	 */
	@Insert("insert into t3r_organ_flow_rel(ORGANKEY,UPORGANKEY,FLOWID,SS_ID) values(#{organkey,jdbcType=VARCHAR},#{uporgankey,jdbcType=VARCHAR},#{flowid,jdbcType=VARCHAR},#{ss_id,jdbcType=VARCHAR})")
	int addT3rOrganFlowRel(Map<String, Object> t3r_organ_flow_rel_Data) throws SQLException;

	@Insert("insert into T3R_ORGAN_FLOW_REL(FLOWID,ORGANKEY,SS_ID) values(#{flowid,jdbcType=VARCHAR},#{organkey,jdbcType=VARCHAR},#{ss_id,jdbcType=VARCHAR})")
	int addT3rOrganFlowRelRoot(Map<String, String> hashMap) throws SQLException;

	/**
	 * Returns the organ itself plus its direct children in JES_INST, with columns aliased to the
	 * flow-relation column names. For example, an organ with two children gives three rows.
	 */
	@Select("select inst_id as ORGANKEY,parent_inst_id as UPORGANKEY from jes_inst where inst_id=#{organkey,jdbcType=VARCHAR} or parent_inst_id = #{organkey,jdbcType=VARCHAR}")
	List<HashMap<String, Object>> getSonOrgankey(String organkey);

	/**
	 * Counts the organ's links in flows of the given name within ss_id, joining T3R_ORGAN_FLOW to
	 * read the flow name.
	 */
	@Select("select count(r.FLOWID) from t3r_organ_flow_rel r join T3R_ORGAN_FLOW f on r.FLOWID = f.FLOWID where r.organkey=#{organkey,jdbcType=VARCHAR} and r.ss_id=#{ss_id,jdbcType=VARCHAR} and f.flowname=#{flowName,jdbcType=VARCHAR}")
	int getT3rOrganFlowRelCount(Map<String, String> params);

	/**
	 * The query is not scoped by flow, so an organ linked in two flows makes this single-value
	 * select fail with too many results.
	 */
	@Select("select FLOWID from t3r_organ_flow_rel where organkey=#{organkey,jdbcType=VARCHAR}")
	String getFlowid(String organkey);

	/**
	 * Deletes the organisation and the organisations directly under it in the flow.
	 */
	@Delete("delete  from t3r_organ_flow_rel where FLOWID=#{0} and (ORGANKEY=#{1} or UPORGANKEY=#{1})")
	int delT3rOrganFlowRel(String flowid, String organkey);

	/**
	 * Removes only the flow row. Its T3R_ORGAN_FLOW_REL links are removed separately by
	 * delT3rOrganFlowRelByFlowId.
	 */
	@Delete("delete from t3r_organ_flow where flowid=#{flowid,jdbcType=VARCHAR}")
	int delT3rOrganFlow(String flowid);

	@Select("select  count(*)  from t3r_organ_flow where  FLOWID=#{flowId,jdbcType=VARCHAR}")
	int getT3rOrganFlowById(@Param("flowId")String flowid);

	@Delete("delete from t3r_organ_flow_rel where FLOWID=#{flowId,jdbcType=VARCHAR}")
	int delT3rOrganFlowRelByFlowId(@Param("flowId")String flowid);

	/**
	 * Returns the organ's parent in the flow. The result is null both for a root link stored
	 * without UPORGANKEY and for an organ that is not in the flow.
	 */
	@Select("select UPORGANKEY from t3r_organ_flow_rel where organkey=#{organkey,jdbcType=VARCHAR} and flowid=#{flowid,jdbcType=VARCHAR}")
	String isRoot(Map<String, ?> hashMap);

	@Select("select OBJCODE_NAME from t3r_organ_submit where objcode=#{objcode,jdbcType=VARCHAR} ")
	String getObjcodeName(String objcode);
	
	@Select("select count(*) from t3r_organ_flow where objcode=#{objcode,jdbcType=VARCHAR} and ss_id=#{ss_id,jdbcType=VARCHAR} and FLOWNAME=#{flowName,jdbcType=VARCHAR}")
	int getT3rOrganFlow(Map<String, String> params);
	
	@Select("select count(*) from t3r_organ_flow_rel where organkey=#{organkey,jdbcType=VARCHAR}")
	int getT3rOrganFlowRel(String organkey);

	@Select("select * from T3R_ORGAN_FLOW where OBJCODE=#{0} and SS_ID=#{1}")
	List<Map<String, Object>> getFlowsByOrganSsid(String objcode, String ssid);
}
