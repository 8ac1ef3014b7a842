/*
 * Builds SQL text for queries over report-processing rows, institutions, submitters, organ flows,
 * verification rules and check results; the rights checks use the subsystem id FAL. Most methods
 * come in pairs: a count(*) query and a list query with the same FROM and WHERE, where the list
 * adds columns and an ORDER BY. A page total matches the rows it pages over only while both halves
 * of a pair stay in step. Every method but deleteT3rOrganSubmit builds a template with #{...}
 * markers, usually a ${condition} marker too, and returns what JdbcUtil.makeSqlCondition makes of
 * that template and the caller's map. No state is kept, so calls can come in any order.
 */
package jes.ioc.dao.fal;

import java.util.Map;

import jes.utils.JdbcUtil;

/**
 * Holds no fields, so one instance can build any of these statements, repeatedly and in any order.
 */
public class FalSqlProvider {
    /**
     * 生成数据报盘的统计总条数
     * 
     * @param params
     * @return
     */
    public String statisticPagecount(Map<String, String> params) {
	// Rows of T3R_TASK_ORG_IMP, T3R_TASK_REPORT_IMP and T3R_TASK_IMP are matched on TASK_TMP_KEY
	// and GB_DATA_DT. VI_FAL_DATA_DEAL is left-joined with no GB_NODE_ID filter, so an
	// institution/report pair is counted once per matching view row, or once with nulls if none
	// match. The inner join on jes_res_authority keeps only reports granted to #{userId} as REPORT
	// in FAL. The WHERE admits institutions the user holds directly, or whose upper organ in
	// t3r_organ_flow_rel the user holds.
	String sql = "SELECT count(*) FROM T3R_TASK_ORG_IMP org join T3R_TASK_REPORT_IMP ri on org.TASK_TMP_KEY = ri.TASK_TMP_KEY "
	        + "and org.GB_DATA_DT =ri.GB_DATA_DT join T3R_TASK_IMP i on org.TASK_TMP_KEY = i.TASK_TMP_KEY "
	        + "and org.GB_DATA_DT= i.GB_DATA_DT left join  VI_FAL_DATA_DEAL vl on org.GB_DATA_DT = vl.GB_DATA_DT "
	        + "and org.ORG_ID= vl.GB_ORGANKEY and ri.REPORTKEYS = vl.REPORTKEY LEFT JOIN JES_INST ist on "
	        + "ist.INST_ID = org.org_id left join T30_REPORT_FORM f on f.REPORT_KEY = ri.REPORTKEYS "
	        + "JOIN jes_res_authority o on o.res_imp_id=ri.REPORTKEYS and o.user_id ="
		+ "#{userId} "
		+ "and o.res_id='REPORT' and o.ss_id='FAL' "
		+ "where (org.ORG_ID IN (SELECT INST_ID FROM JES_INST_AUTHORITY WHERE USER_ID ="
		+ "#{userId} AND SS_ID='FAL') "
		+ "or org.ORG_ID IN (SELECT organkey FROM  t3r_organ_flow_rel w WHERE w.uporgankey IN (SELECT INST_ID "
		+ "FROM JES_INST_AUTHORITY WHERE USER_ID ="
		+ "#{userId} AND SS_ID='FAL')))"
		+ " ${condition}";

	// The template, markers still in it, goes with params to JdbcUtil.makeSqlCondition, and that
	// output is returned; every method below ends this way except deleteT3rOrganSubmit.
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 生成数据报盘的统计信息list
     * 
     * @param params
     * @return
     */
    public String statisticPage(Map<String, String> params) {
	// Same FROM and WHERE as statisticPagecount, so a change to the joins or rights checks here
	// must be made there too, or the count will disagree with the list. Columns from f and vl come
	// from left joins and are null when no report form or view row matches. Rows sort by
	// HEVENT_CHECK descending; since ORDER BY follows ${condition}, the condition text must not
	// carry an ORDER BY of its own.
	String sql = "SELECT f.TABLE_NAME as REPORTTABLE,f.REG_REPORT_ID as REPORTCODE,f.REPORT_NAME as REPORTNAME, "
	        + " vl.CHECK_SUCCESS,vl.HEVENT_CHECK, vl.CHECK_FAILURE,vl.RETURN_ERROR,vl.TOTAL,vl.GB_NODE_ID,org.ORG_ID,ri.GB_DATA_DT,ri.REPORTKEYS AS REPORT_TABLE"
	        + ",ist.INST_NAME organ_name FROM T3R_TASK_ORG_IMP org join T3R_TASK_REPORT_IMP ri on org.TASK_TMP_KEY = ri.TASK_TMP_KEY "
	        + "and org.GB_DATA_DT =ri.GB_DATA_DT join T3R_TASK_IMP i on org.TASK_TMP_KEY = i.TASK_TMP_KEY "
	        + "and org.GB_DATA_DT= i.GB_DATA_DT left join VI_FAL_DATA_DEAL vl on org.GB_DATA_DT = vl.GB_DATA_DT "
	        + "and org.ORG_ID= vl.GB_ORGANKEY and ri.REPORTKEYS = vl.REPORTKEY LEFT JOIN JES_INST ist on "
	        + "ist.INST_ID = org.org_id left join T30_REPORT_FORM f on f.REPORT_KEY = ri.REPORTKEYS "
	        + "JOIN jes_res_authority o on o.res_imp_id=ri.REPORTKEYS and o.user_id ="
		+ "#{userId} "
		+ "and o.res_id='REPORT' and o.ss_id='FAL' "
		+ "where (org.ORG_ID IN (SELECT INST_ID FROM JES_INST_AUTHORITY WHERE USER_ID ="
		+ "#{userId} AND SS_ID='FAL') "
		+ "or org.ORG_ID IN (SELECT organkey FROM  t3r_organ_flow_rel w WHERE w.uporgankey IN (SELECT INST_ID "
		+ "FROM JES_INST_AUTHORITY WHERE USER_ID ="
		+ "#{userId} AND SS_ID='FAL')))"
		+ " ${condition}"
		+ " order by vl.HEVENT_CHECK desc";

	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 数据审核（复核）的统计总条数
     * 
     * @param params
     * @return
     */
    public String dataReviewPagecount(Map<String, String> params) {
	// Unlike the statistic pair, the view is narrowed to the node given as #{GB_NODE_ID} before
	// the left join, so each institution/report pair meets only that node's rows. Only
	// institutions the user holds directly pass, as there is no organ-flow branch. i.status
	// !='LOCK' also drops rows whose status is null, because a comparison with null is never true
	// in SQL.
	String sql = "SELECT count(*) FROM " + "T3R_TASK_ORG_IMP org join T3R_TASK_REPORT_IMP ri on "
	        + "org.TASK_TMP_KEY = ri.TASK_TMP_KEY and org.GB_DATA_DT =ri.GB_DATA_DT join "
	        + "T3R_TASK_IMP i on org.TASK_TMP_KEY = i.TASK_TMP_KEY and org.GB_DATA_DT= i.GB_DATA_DT "
	        + "left join  " + "(SELECT * FROM VI_FAL_DATA_DEAL WHERE  GB_NODE_ID =#{GB_NODE_ID}) "
	        + "vl on org.GB_DATA_DT = vl.GB_DATA_DT and org.ORG_ID= vl.GB_ORGANKEY "
	        + "and ri.REPORTKEYS = vl.REPORTKEY LEFT JOIN JES_INST ist on ist.INST_ID = org.org_id left join "
	        + "T30_REPORT_FORM f on f.REPORT_KEY = ri.REPORTKEYS "
	        + "JOIN jes_res_authority o ON o.res_imp_id=ri.REPORTKEYS AND o.user_id=#{userId} "
	        + "AND o.res_id='REPORT' AND o.ss_id='FAL' "
	        + "where  org.ORG_ID in(select INST_ID from JES_INST_AUTHORITY WHERE USER_ID =#{userId}"
	        + " AND SS_ID='FAL' ) and i.status !='LOCK' ${condition}";

	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 数据审核（复核）的信息list
     * 
     * @param params
     * @return
     */
    public String dataReviewPage(Map<String, String> params) {
	// Mirrors dataReviewPagecount's FROM and WHERE. Pairs with no view row for the node still
	// appear with null counts, and rows sort by CHECK_FAILURE descending.
	String sql = "SELECT f.TABLE_NAME as REPORTTABLE,f.REG_REPORT_ID as REPORTCODE,f.REPORT_NAME as REPORTNAME, "
	        + " vl.CHECK_SUCCESS,vl.HEVENT_CHECK, vl.CHECK_FAILURE,vl.RETURN_ERROR,vl.TOTAL,vl.GB_NODE_ID,"
	        + "org.ORG_ID,ri.GB_DATA_DT,ri.REPORTKEYS AS REPORT_TABLE,ist.INST_NAME organ_name "
	        + "FROM T3R_TASK_ORG_IMP org join T3R_TASK_REPORT_IMP ri on org.TASK_TMP_KEY "
	        + "= ri.TASK_TMP_KEY and org.GB_DATA_DT =ri.GB_DATA_DT join T3R_TASK_IMP i on "
	        + "org.TASK_TMP_KEY = i.TASK_TMP_KEY and org.GB_DATA_DT= i.GB_DATA_DT left join "
	        + "(SELECT * FROM VI_FAL_DATA_DEAL WHERE  GB_NODE_ID =#{GB_NODE_ID}) "
	        + " vl on org.GB_DATA_DT = vl.GB_DATA_DT and org.ORG_ID= vl.GB_ORGANKEY "
	        + "and ri.REPORTKEYS = vl.REPORTKEY LEFT JOIN JES_INST ist on ist.INST_ID = org.org_id "
	        + "left join T30_REPORT_FORM f on f.REPORT_KEY = ri.REPORTKEYS "
	        + "JOIN jes_res_authority o ON o.res_imp_id=ri.REPORTKEYS AND o.user_id=#{userId} "
	        + "AND o.res_id='REPORT' AND o.ss_id='FAL' "
	        + "where  org.ORG_ID in(select INST_ID from JES_INST_AUTHORITY WHERE USER_ID =#{userId}"
	        + " AND SS_ID='FAL') and i.status !='LOCK' ${condition} order by vl.CHECK_FAILURE desc";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 上级机构审核（复核）的统计总条数
     * 
     * @param params
     * @return
     */
    public String supAuditDataPagecount(Map<String, String> params) {
	// The view is fixed to node 'N03' rather than taken from params. Institutions qualify only
	// through t3r_organ_flow_rel: the institution must be the organkey of a relation whose
	// uporgankey the user holds in FAL, so the user's own institutions appear only if related that
	// way. Both cf and w are inner joins, so an institution with several such relation rows, or a
	// task with several t3r_task_conf rows, is counted once per match. cf adds no columns and only
	// drops tasks that lack a configuration row.
	String sql = "SELECT count(*) FROM " + "T3R_TASK_ORG_IMP org "
	        + "JOIN T3R_TASK_REPORT_IMP ri ON org.TASK_TMP_KEY = ri.TASK_TMP_KEY AND "
	        + "org.GB_DATA_DT =ri.GB_DATA_DT JOIN T3R_TASK_IMP i ON "
	        + "org.TASK_TMP_KEY = i.TASK_TMP_KEY AND org.GB_DATA_DT = i.GB_DATA_DT "
	        + "LEFT JOIN (SELECT * FROM VI_FAL_DATA_DEAL WHERE GB_NODE_ID ='N03') vl "
	        + "ON org.GB_DATA_DT = vl.GB_DATA_DT AND org.ORG_ID= vl.GB_ORGANKEY AND "
	        + "ri.REPORTKEYS  = vl.REPORTKEY " + "LEFT JOIN JES_INST ist ON ist.INST_ID = org.org_id "
	        + "LEFT JOIN T30_REPORT_FORM f ON f.REPORT_KEY   = ri.REPORTKEYS "
	        + "join t3r_task_conf cf on cf.task_tmp_key=org.task_tmp_key"
	        + " join t3r_organ_flow_rel w on w.organkey=org.org_id and "
	        + "w.uporgankey in (SELECT INST_ID FROM JES_INST_AUTHORITY WHERE "
	        + "USER_ID =#{userId} AND SS_ID='FAL')" + "JOIN jes_res_authority o ON "
	        + "o.res_imp_id=ri.REPORTKEYS AND o.user_id=#{userId} "
	        + "AND o.res_id='REPORT' AND o.ss_id='FAL' " + "WHERE i.status !='LOCK' ${condition} ";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 上级机构审核（复核）查询信息
     * 
     * @param params
     * @return
     */
    public String supAuditDataPage(Map<String, String> params) {
	// Same joins and WHERE as supAuditDataPagecount; keep them equal so the count matches. Rows
	// with no N03 view row are still listed with null check counts, ordered by CHECK_FAILURE
	// descending.
	String sql = "SELECT f.TABLE_NAME AS REPORTTABLE,f.REG_REPORT_ID AS REPORTCODE,f.REPORT_NAME AS REPORTNAME, "
	        + "vl.CHECK_SUCCESS,vl.HEVENT_CHECK, vl.CHECK_FAILURE,vl.RETURN_ERROR,vl.TOTAL,vl.GB_NODE_ID,org.ORG_ID,ri.GB_DATA_DT"
	        + ",ri.REPORTKEYS AS REPORT_TABLE,ist.INST_NAME organ_name " + "FROM T3R_TASK_ORG_IMP org "
	        + "JOIN T3R_TASK_REPORT_IMP ri ON org.TASK_TMP_KEY = ri.TASK_TMP_KEY AND "
	        + "org.GB_DATA_DT =ri.GB_DATA_DT JOIN T3R_TASK_IMP i ON "
	        + "org.TASK_TMP_KEY = i.TASK_TMP_KEY AND org.GB_DATA_DT = i.GB_DATA_DT "
	        + "LEFT JOIN (SELECT * FROM VI_FAL_DATA_DEAL WHERE GB_NODE_ID ='N03') vl "
	        + "ON org.GB_DATA_DT = vl.GB_DATA_DT AND org.ORG_ID= vl.GB_ORGANKEY AND "
	        + "ri.REPORTKEYS  = vl.REPORTKEY " + "LEFT JOIN JES_INST ist ON ist.INST_ID = org.org_id "
	        + "LEFT JOIN T30_REPORT_FORM f ON f.REPORT_KEY   = ri.REPORTKEYS "
	        + "join t3r_task_conf cf on cf.task_tmp_key=org.task_tmp_key "
	        + "join t3r_organ_flow_rel w on w.organkey=org.org_id and "
	        + "w.uporgankey in (SELECT INST_ID FROM JES_INST_AUTHORITY WHERE "
	        + "USER_ID =#{userId} AND SS_ID='FAL')" + "JOIN jes_res_authority o ON "
	        + "o.res_imp_id=ri.REPORTKEYS AND o.user_id=#{userId} "
	        + "AND o.res_id='REPORT' AND o.ss_id='FAL' " + "WHERE  i.status !='LOCK' ${condition} "
	        + "ORDER BY vl.CHECK_FAILURE DESC";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 数据采集的统计总条数
     * 
     * @param params
     * @return
     */
    public String collectionPagecount(Map<String, String> params) {
	// Same shape as dataReviewPagecount, with the view fixed to node 'N01': only the user's own
	// FAL institutions, and LOCK tasks (and null statuses) are excluded.
	String sql = "SELECT count(*) FROM T3R_TASK_ORG_IMP org join T3R_TASK_REPORT_IMP ri on org.TASK_TMP_KEY = ri.TASK_TMP_KEY "
	        + "and org.GB_DATA_DT =ri.GB_DATA_DT join T3R_TASK_IMP i on org.TASK_TMP_KEY = i.TASK_TMP_KEY "
	        + "and org.GB_DATA_DT= i.GB_DATA_DT left join (SELECT * FROM VI_FAL_DATA_DEAL WHERE  "
	        + "GB_NODE_ID ='N01') vl on org.GB_DATA_DT = vl.GB_DATA_DT and org.ORG_ID= vl.GB_ORGANKEY "
	        + "and ri.REPORTKEYS = vl.REPORTKEY LEFT JOIN JES_INST ist on ist.INST_ID = org.org_id "
	        + "left join T30_REPORT_FORM f on f.REPORT_KEY = ri.REPORTKEYS "
	        + "JOIN jes_res_authority o on o.res_imp_id=ri.REPORTKEYS and o.user_id ="
		+ "#{userId} "
		+ "and o.res_id='REPORT' and o.ss_id='FAL' "
		+ "where org.ORG_ID in(select INST_ID from JES_INST_AUTHORITY WHERE USER_ID ="
		+ "#{userId} AND SS_ID='FAL') " + "and i.status !='LOCK' ${condition}";

	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 数据采集的查询信息
     * 
     * @param params
     * @return
     */
    public String collectionPage(Map<String, String> params) {
	// List half of collectionPagecount, with identical FROM and WHERE plus the result columns and
	// a CHECK_FAILURE descending order.
	String sql = "SELECT f.TABLE_NAME as REPORTTABLE,f.REG_REPORT_ID as REPORTCODE,f.REPORT_NAME as REPORTNAME, "
	        + " vl.CHECK_SUCCESS,vl.HEVENT_CHECK, vl.CHECK_FAILURE,vl.RETURN_ERROR,vl.TOTAL,vl.GB_NODE_ID,org.ORG_ID,ri.GB_DATA_DT,"
	        + "ri.REPORTKEYS AS REPORT_TABLE,ist.INST_NAME organ_name "
	        + "FROM T3R_TASK_ORG_IMP org join T3R_TASK_REPORT_IMP ri on org.TASK_TMP_KEY "
	        + "= ri.TASK_TMP_KEY and org.GB_DATA_DT =ri.GB_DATA_DT join T3R_TASK_IMP i on "
	        + "org.TASK_TMP_KEY = i.TASK_TMP_KEY and org.GB_DATA_DT= i.GB_DATA_DT left join "
	        + "(SELECT * FROM VI_FAL_DATA_DEAL WHERE  GB_NODE_ID ='N01') vl on "
	        + "org.GB_DATA_DT = vl.GB_DATA_DT and org.ORG_ID= vl.GB_ORGANKEY "
	        + "and ri.REPORTKEYS = vl.REPORTKEY LEFT JOIN JES_INST ist on ist.INST_ID = org.org_id "
	        + "left join T30_REPORT_FORM f on f.REPORT_KEY = ri.REPORTKEYS "
	        + "JOIN jes_res_authority o on o.res_imp_id=ri.REPORTKEYS and o.user_id ="
		+ "#{userId} "
		+ "and o.res_id='REPORT' and o.ss_id='FAL' "
		+ "where org.ORG_ID in(select INST_ID from JES_INST_AUTHORITY WHERE USER_ID ="
		+ "#{userId} AND SS_ID='FAL') " + "and i.status !='LOCK' ${condition} "
		+ "order by vl.CHECK_FAILURE desc";

	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 报文提交机构维护查询信息
     * 
     * @param params
     * @return
     */
    public String getT3rOrganSubmit(Map<String, String> params) {
	// Each submit row gets two dictionary texts: licensetype looked up under FAL_PAPERSTYPE and
	// tradecode under FAL_FINANCIALIN. Left joins keep rows with no match, giving null texts, and
	// a key listed twice under one type repeats the row. where 1=1 keeps the statement valid when
	// the condition is empty and lets a non-empty one start with AND.
	String sql = "select t.*,t1.DICT_VALUE as LICENSETYPEVALUE,t2.DICT_VALUE as TRADECODEVALUE "
	        + "from T3R_ORGAN_SUBMIT t left join jes_dictionary t1 on (t.licensetype=t1.DICT_KEY and t1.DICT_TYPE='FAL_PAPERSTYPE') "
	        + "left join jes_dictionary t2 on (t.tradecode=t2.DICT_KEY and t2.DICT_TYPE='FAL_FINANCIALIN') where 1=1 ${condition} ";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 直接返回传入的删除语句
     * 
     * @param sql
     * @return
     */
    public String deleteT3rOrganSubmit(String sql) {
	return sql;
    }

    /**
     * 机构转报流程查询信息
     * 
     * @param params
     * @return
     */
    public String getT3rOrganFlow(Map<String, String> params) {
	// ${condition} sits inside subquery a, so filters must name the inner aliases t
	// (t3r_organ_flow) and t1 (t3r_organ_submit), not a, b or b1. Each flow takes its submit
	// fields through objcode, then licensetype and tradecode are resolved in the dictionary. Here
	// tradecode uses the FAL_TRADECODE type, not the FAL_FINANCIALIN type used by
	// getT3rOrganSubmit.
	String sql = "select a.*,b.dict_value as LICENSETYPEVALUE,b1.dict_value as TRADECODEVALUE from "
	        + "(select t.flowid,t.flowname,t.objcode,t.createdate,t.creator,t.modifydate,t.modifier,t.remark,t1.objcode_name,t1.licensetype,"
	        + "t1.licensecode,t1.bankcode,t1.tradecode from t3r_organ_flow t left join t3r_organ_submit t1 on t.objcode=t1.objcode where 1=1 ${condition}) a "
	        + "left join jes_dictionary b on (a.licensetype=b.dict_key and b.dict_type='FAL_PAPERSTYPE') "
	        + "left join jes_dictionary b1 on (a.tradecode=b1.dict_key and b1.dict_type='FAL_TRADECODE') ";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 数据重报的统计总条数
     * 
     * @param params
     * @return
     */
    public String dataModifyCount(Map<String, String> params) {
	// Uses node 'N99' and has no jes_res_authority join and no institution or status filter, so
	// the rows counted depend only on what the condition supplies.
	String sql = "SELECT count(*) FROM T3R_TASK_ORG_IMP org join T3R_TASK_REPORT_IMP ri on org.TASK_TMP_KEY = ri.TASK_TMP_KEY "
	        + "and org.GB_DATA_DT =ri.GB_DATA_DT join T3R_TASK_IMP i on org.TASK_TMP_KEY = i.TASK_TMP_KEY "
	        + "and org.GB_DATA_DT= i.GB_DATA_DT left join  (SELECT * FROM VI_FAL_DATA_DEAL WHERE "
	        + " GB_NODE_ID ='N99')  vl on org.GB_DATA_DT = vl.GB_DATA_DT and org.ORG_ID= "
	        + "vl.GB_ORGANKEY and ri.REPORTKEYS = vl.REPORTKEY LEFT JOIN JES_INST ist on "
	        + "ist.INST_ID = org.org_id left join T30_REPORT_FORM f on f.REPORT_KEY = "
	        + "ri.REPORTKEYS  where 1=1 ${condition}";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 数据重报的查询信息
     * 
     * @param params
     * @return
     */
    public String dataModifyList(Map<String, String> params) {
	// Same FROM and WHERE as dataModifyCount. It adds ri.TASK_TMP_KEY and f.ISROWFIXUP to the
	// usual columns and orders by CHECK_FAILURE descending.
	String sql = "SELECT ri.TASK_TMP_KEY,f.ISROWFIXUP as ISROWFIXUP,f.TABLE_NAME as REPORTTABLE,f.REG_REPORT_ID as REPORTCODE,"
	        + "f.REPORT_NAME as REPORTNAME,  vl.CHECK_SUCCESS,vl.HEVENT_CHECK, vl.CHECK_FAILURE,vl.RETURN_ERROR,vl.TOTAL,"
	        + "vl.GB_NODE_ID,org.ORG_ID,ri.GB_DATA_DT,ri.REPORTKEYS AS REPORT_TABLE,ist.INST_NAME organ_name "
	        + "FROM T3R_TASK_ORG_IMP org join T3R_TASK_REPORT_IMP ri on org.TASK_TMP_KEY = "
	        + "ri.TASK_TMP_KEY and org.GB_DATA_DT =ri.GB_DATA_DT join T3R_TASK_IMP i "
	        + "on org.TASK_TMP_KEY = i.TASK_TMP_KEY and org.GB_DATA_DT= i.GB_DATA_DT "
	        + "left join (SELECT * FROM VI_FAL_DATA_DEAL WHERE  GB_NODE_ID ='N99')   vl "
	        + "on org.GB_DATA_DT = vl.GB_DATA_DT and org.ORG_ID= vl.GB_ORGANKEY "
	        + "and ri.REPORTKEYS = vl.REPORTKEY LEFT JOIN JES_INST ist on "
	        + "ist.INST_ID = org.org_id left join T30_REPORT_FORM f on f.REPORT_KEY = "
	        + "ri.REPORTKEYS where 1=1 ${condition} order by vl.CHECK_FAILURE desc";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 监管查询的统计总条数
     * 
     * @param params
     * @return
     */
    public String selectDataCheckCount(Map<String, String> params) {
	// Same joins and rights checks as statisticPagecount: view rows from all nodes, institutions
	// held directly or as lower organs of held ones, and no LOCK filter.
	String sql = "SELECT count(*) FROM T3R_TASK_ORG_IMP org join T3R_TASK_REPORT_IMP ri on "
	        + "org.TASK_TMP_KEY = ri.TASK_TMP_KEY and org.GB_DATA_DT =ri.GB_DATA_DT "
	        + "join T3R_TASK_IMP i on org.TASK_TMP_KEY = i.TASK_TMP_KEY and org.GB_DATA_DT= i.GB_DATA_DT "
	        + "left join VI_FAL_DATA_DEAL vl on org.GB_DATA_DT = vl.GB_DATA_DT and org.ORG_ID= "
	        + "vl.GB_ORGANKEY and ri.REPORTKEYS = vl.REPORTKEY LEFT JOIN JES_INST ist on "
	        + "ist.INST_ID = org.org_id left join T30_REPORT_FORM f on f.REPORT_KEY = ri.REPORTKEYS "
	        + "JOIN jes_res_authority o ON o.res_imp_id=ri.REPORTKEYS AND o.user_id=#{userId} "
	        + "AND o.res_id='REPORT' AND o.ss_id='FAL' "
	        + "where (org.ORG_ID in(select INST_ID from JES_INST_AUTHORITY WHERE USER_ID ="
	        + "#{userId} AND SS_ID='FAL') " + "or org.ORG_ID IN (SELECT organkey FROM  "
	        + "t3r_organ_flow_rel w WHERE w.uporgankey IN (SELECT INST_ID FROM JES_INST_AUTHORITY WHERE USER_ID ="
	        + "#{userId} AND SS_ID='FAL')))" + " ${condition}";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 监管查询的查询信息
     * 
     * @param params
     * @return
     */
    public String selectDataCheckList(Map<String, String> params) {
	// List half of selectDataCheckCount; it differs from statisticPage only in sorting by
	// CHECK_FAILURE instead of HEVENT_CHECK.
	String sql = "SELECT f.TABLE_NAME as REPORTTABLE,f.REG_REPORT_ID as REPORTCODE,f.REPORT_NAME as REPORTNAME,"
	        + "  vl.CHECK_SUCCESS,vl.HEVENT_CHECK, vl.CHECK_FAILURE,vl.RETURN_ERROR,vl.TOTAL,vl.GB_NODE_ID,"
	        + "org.ORG_ID,ri.GB_DATA_DT,ri.REPORTKEYS AS REPORT_TABLE,ist.INST_NAME organ_name "
	        + "FROM T3R_TASK_ORG_IMP org join T3R_TASK_REPORT_IMP ri on org.TASK_TMP_KEY "
	        + "= ri.TASK_TMP_KEY and org.GB_DATA_DT =ri.GB_DATA_DT join T3R_TASK_IMP i on "
	        + "org.TASK_TMP_KEY = i.TASK_TMP_KEY and org.GB_DATA_DT= i.GB_DATA_DT "
	        + "left join  VI_FAL_DATA_DEAL vl on org.GB_DATA_DT = vl.GB_DATA_DT and "
	        + "org.ORG_ID= vl.GB_ORGANKEY and ri.REPORTKEYS = vl.REPORTKEY LEFT JOIN "
	        + "JES_INST ist on ist.INST_ID = org.org_id left join T30_REPORT_FORM f on "
	        + "f.REPORT_KEY = ri.REPORTKEYS JOIN jes_res_authority o ON o.res_imp_id=ri.REPORTKEYS "
	        + "AND o.user_id=#{userId} AND o.res_id='REPORT' AND o.ss_id='FAL' "
	        + "where (org.ORG_ID in(select INST_ID from JES_INST_AUTHORITY WHERE USER_ID ="
	        + "#{userId} AND SS_ID='FAL') " + "or org.ORG_ID IN "
	        + "(SELECT organkey FROM  t3r_organ_flow_rel w WHERE w.uporgankey IN "
	        + "(SELECT INST_ID FROM JES_INST_AUTHORITY WHERE USER_ID =#{userId}"
	        + " AND SS_ID='FAL'))) " + "${condition} order by vl.CHECK_FAILURE desc";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 校验配置的总条数
     * 
     * @param params
     * @return
     */
    public String t30VerifyConfigPagecount(Map<String, String> params) {
	// The inner joins drop any configuration whose TABLE_NAME has no T30_REPORT_FORM row with that
	// REPORT_KEY, whose ss_id has no JES_SUB_SYSTEM row, or whose RULE_ID has no T30_RULE_DF row.
	// The list query repeats the same joins so both agree.
	String sql = "select count(*) from t30_verify_config t inner join T30_REPORT_FORM f on f.REPORT_KEY=t.TABLE_NAME "
	        + "inner join JES_SUB_SYSTEM s on s.ss_id=t.ss_id inner join T30_RULE_DF d on d.RULE_ID=t.RULE_ID "
	        + "where 1=1 ${condition}";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 校验配置的查询信息
     * 
     * @param params
     * @return
     */
    public String t30VerifyConfigList(Map<String, String> params) {
	// Adds the report name, subsystem name and rule name to each configuration row, newest
	// rule_imp_id first.
	String sql = "select t.*,f.REPORT_NAME,s.ss_name,d.RULE_NAME from t30_verify_config t "
	        + "inner join T30_REPORT_FORM f on f.REPORT_KEY=t.TABLE_NAME "
	        + "inner join JES_SUB_SYSTEM s on s.ss_id=t.ss_id "
	        + "inner join T30_RULE_DF d on d.RULE_ID=t.RULE_ID where 1=1 ${condition} "
	        + "order by t.rule_imp_id desc";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 主检表的查询总条数
     * 
     * @param params
     * @return
     */
    public String t30RuledfListPagecount(Map<String, String> params) {
	// The alias t lets one condition string with t. prefixes serve both this count and
	// t30RuledfList.
	String sql = "select count(*) from t30_rule_df t where 1=1 ${condition}";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 主检表的查询信息
     * 
     * @param params
     * @return
     */
    public String t30RuledfList(Map<String, String> params) {
	// Same filter as the count, ordered by rule_id descending.
	String sql = "select * from t30_rule_df t where 1=1 ${condition} order by t.rule_id desc";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 违规查询的查询信息
     * 
     * @param params
     * @return
     */
    public String getT30CheckResultList(Map<String, String> params) {
	// The column name text comes from t30_report_cols matched on table and column id, and the
	// report name from t30_report_form matched on table and ss_id. Both are left joins, so
	// unmatched results keep null texts. There is no ORDER BY, so the row order is left to the
	// database.
	String sql = "select t.SS_ID,t.TABLE_NAME,t.ORG_ID,t.DATA_DT,t.BUS_ID,t.COL_NAME,t.RULE_IMP_ID,"
	        + "t.RULE_ID,t.ERROR_LEVEL,t.ERROR_DES,t1.col_name as col_name2,t2.REPORT_NAME as REPORT_NAME"
	        + " from t30_check_result t left join t30_report_cols t1 on "
	        + "(t.table_name=t1.report_key and t.col_name=t1.col_id)  " + "left join t30_report_form t2 on "
	        + "(t.table_name=t2.report_key and t.ss_id=t2.ss_id)  " + "where 1=1 ${condition} ";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 违规查询的查询信息的总条数
     * 
     * @param params
     * @return
     */
    public String getT30CheckResultListCount(Map<String, String> params) {
	// Only the t30_report_cols join is repeated here, so a condition shared with
	// getT30CheckResultList may name t and t1 but not t2.
	String sql = "select count(*) from t30_check_result t left join t30_report_cols t1 on "
	        + "(t.table_name=t1.report_key and t.col_name=t1.col_id) where 1=1 ${condition}";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * TRR表结构动态获取数据直接修改数据主键ID
     * 
     * @param params
     * @return
     */
    public String getTrrPK(Map<String, String> params) {

	// The column from the "pk" entry and the table from "tableName" become part of the text as is,
	// while the data date and organ key stay as #{dataDt} and #{orgId}. A key missing from the map
	// is concatenated as the word null, and a null map throws NullPointerException here before
	// makeSqlCondition runs.
	String sql = "select " + params.get("pk") + " from " + params.get("tableName") + " where gb_data_dt="
	        + "#{dataDt} and gb_organkey=#{orgId}";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * TRR表结构动态获取数据直接修改数据主键ID
     * 
     * @param params
     * @return
     */
    public String getTrrPKForUpdate(Map<String, String> params) {

	// getTrrPK with GB_NODE_ID='N01' added, so only keys of rows at that node come back.
	String sql = "select " + params.get("pk") + " from " + params.get("tableName") + " where gb_data_dt="
	        + "#{dataDt} and gb_organkey=#{orgId} and GB_NODE_ID='N01'";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * TRS表&TRT表数据主键ID获取
     * 
     * @param params
     * @return
     */
    public String getTrsOrTrtPK(Map<String, String> params) {

	// Filters only on #{orgId}; unlike getTrrPK there is no data date condition.
	String sql = "select " + params.get("pk") + " from " + params.get("tableName") + " where gb_organkey="
	        + "#{orgId}";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * TRS表&TRT表数据主键ID获取
     * 
     * @param params
     * @return
     */
    public String getTrsOrTrtForUpdate(Map<String, String> params) {

	// getTrsOrTrtPK with GB_NODE_ID='N01' added.
	String sql = "select " + params.get("pk") + " from " + params.get("tableName") + " where gb_organkey="
	        + "#{orgId} and GB_NODE_ID='N01'";
	return JdbcUtil.makeSqlCondition(params, sql);
    }

    /**
     * 动态获取明细表主键ID
     * 
     * @param params
     * @return
     */
    public String getSonTabPK(Map<String, String> params) {

	// The column comes from sonPK and the table from sonTabName. The text has no WHERE and no
	// ${condition} marker, so as written it selects that column from every row of the table.
	String sql = "select " + params.get("sonPK") + " from " + params.get("sonTabName");
	return JdbcUtil.makeSqlCondition(params, sql);
    }
}
