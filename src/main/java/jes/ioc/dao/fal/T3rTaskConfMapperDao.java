/*
 * Read queries for the task template screens: a paged, provider-built template list with its
 * count, report pick lists flagged as checked for one template, organ-flow lookups, and the leaf
 * organs of a flow. Paging is done with MyBatis RowBounds. Positional #{0} and #{1} bind the first
 * and second method arguments.
 */
package jes.ioc.dao.fal;

import java.util.List;
import java.util.Map;

import jes.fal.common.SqlProvider;
import jes.ioc.entity.fal.T3rTaskConf;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface T3rTaskConfMapperDao {
	/**
	 * The SQL text is produced by SqlProvider.getTaskConfigs at call time. RowBounds sets the
	 * offset and limit of the rows returned, and each row is mapped through MapWithName.
	 */
	@SelectProvider(type=SqlProvider.class , method = "getTaskConfigs")
	@ResultMap(value="MapWithName")
    List<T3rTaskConf> getTaskConfigs(RowBounds rb , Map<String, String> params);

	@SelectProvider(type=SqlProvider.class , method = "getTaskConfigCount")
    int getTaskConfigCount(Map<String, String> params);
    
    /**
     * Lists every active FAL main business report. The left join keeps reports that have no link,
     * so checked is '1' for reports linked to template #{0} and '0' otherwise. For example, two
     * active reports with only one linked give one row flagged 1 and one flagged 0.
     */
    @Select("select r.REPORT_KEY,r.REPORT_NAME,r.TABLE_NAME,r.REG_REPORT_ID,r.frequency,"
    		+ "case when t.reportkeys is null then '0' else '1' end as checked from t30_report_form r "
    		+ "left join t3r_task_report t on t.task_tmp_key=#{0} "
    		+ "AND t.reportkeys = r.REPORT_KEY where r.ss_id='FAL' AND r.MAIN_TABLE_FLAG='Y' and r.BUSS_FLAG='Y' AND r.flag='Y'")
    List<Map<String, String>> getTemplateCheckReport(String taskTmpKey);
    
    
    /**
     * Same as getTemplateCheckReport, but it leaves out reports already tied to any template on
     * flow #{1}, except this template's own links. If any tr.reportkeys is NULL, NOT IN matches
     * no rows at all.
     */
    @Select("select r.REPORT_KEY,r.REPORT_NAME,r.TABLE_NAME,r.REG_REPORT_ID,r.FREQUENCY,"
    		+ "case when t.reportkeys is null then '0' else '1' end as CHECKED from t30_report_form r "
    		+ "left join t3r_task_report t on t.task_tmp_key=#{0} AND t.reportkeys = r.REPORT_KEY where r.ss_id='FAL' "
    		+ "AND r.MAIN_TABLE_FLAG='Y' and r.BUSS_FLAG='Y' AND r.flag='Y' and r.report_key NOT IN(select tr.reportkeys from "
    		+ "t3r_task_report tr where exists (select c.* from t3r_task_conf c where c.flowid=#{1} and c.task_tmp_key=tr.task_tmp_key and c.task_tmp_key<>#{0}))")
	List<Map<String, String>> getNotDeployCheckReport(String taskTmpKey, String flowId);
    
    
    @Select("select FLOWID,FLOWNAME from T3R_ORGAN_FLOW where ss_id=#{0}")
    List<Map<String, String>> getflowids(String ss_id);

    @Select("select TASK_TMP_KEY,TASK_TMP_NAME,FREQUENCY from T3R_TASK_CONF where flag='Y'")
    List<Map<String, String>> getTaskTemplatesForCombo();

	/**
	 * Returns the organs of flow #{0} that are no organ's parent, which are the leaves of the flow
	 * tree. The IS NOT NULL filter keeps the root rows' null UPORGANKEY out of the NOT IN list;
	 * with a NULL in that list, NOT IN would match nothing.
	 */
	@Select("SELECT ORGANKEY FROM t3r_organ_flow_rel WHERE flowid =#{0} AND organkey NOT IN (SELECT DISTINCT UPORGANKEY FROM "
			+ "t3r_organ_flow_rel WHERE flowid=#{0} AND uporgankey IS NOT NULL)  ")
	List<String> getfowidAboutOrgIds(String flowid);
	
	/**
	 * Uses the same leaf test, but finds the flow through its OBJCODE and limits the result to
	 * ss_id #{1}. An OBJCODE with several flows yields the leaves of each of them.
	 */
	@Select("SELECT r.ORGANKEY FROM t3r_organ_flow_rel r inner join t3r_organ_flow f on f.objcode=#{0} WHERE r.flowid =f.flowid AND r.organkey NOT IN  "
			+ "(SELECT DISTINCT UPORGANKEY FROM t3r_organ_flow_rel WHERE flowid=f.flowid AND uporgankey IS NOT NULL) and r.ss_id=#{1}")
	List<String> getSubmitOrgAboutOrgIds(String objcode, String ss_id);
	
	@Select("select * from t3r_task_conf")
	@ResultMap("BaseResultMap")
	List<T3rTaskConf> getAllTaskTemplate();
	
	@Delete({
        "delete from t3r_task_conf",
        "where TASK_TMP_KEY = #{taskTmpKey,jdbcType=VARCHAR}"
    })
	int deleteTaskByTaskTmpKey(String taskTmpKey);
	
	/**
	 * Because this is a left join, an OBJCODE whose organ has no JES_INST row still appears, with
	 * a null LEGAL_PERSON_CODE.
	 */
	@Select("select s.OBJCODE,i.LEGAL_PERSON_CODE from T3R_ORGAN_SUBMIT s left join FEX.JES_INST i on s.ORGANKEY = i.INST_ID")
	List<Map<String, String>> getOrgankeyBankAccount();

	/**
	 * Unlike the leaf queries, this returns every organ in the OBJCODE's flows. distinct removes
	 * duplicates for organs that belong to more than one flow.
	 */
	@Select("SELECT distinct w.ORGANKEY FROM t3r_organ_flow_rel w " + 
			"inner join t3r_organ_flow f on f.objcode=#{0} WHERE w.flowid =f.flowid AND w.SS_ID=#{1}")
	List<String> getSubmitAllBySsidObjcode(String objcode, String ssid);
}
