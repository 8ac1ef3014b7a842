/*
 * Builds SQL by string concatenation and runs it through JdbcSupportDAO to feed report-submission
 * screens. These cover counts and pages of reports per task, organ and data date with their check,
 * workflow-node and send status totals; data check results; and dropdown lists of reports,
 * institutions and dates. Several queries are scoped to the LoginManager user through authority
 * tables. Count methods pair with list methods over the same tables and ${condition} placeholder,
 * which is filled from params by JdbcUtil.makeSqlCondition. Lists are paged by
 * JdbcUtil.getPagingSQL for the current database type.
 */
package jes.ioc.s.fal;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.FuncJdbcUtil;
import jes.utils.JdbcUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 上报数据操作过滤sql组装类(TMP)
 */
@Service
public class FalDataOperateTmpService{
	@Autowired
	private JdbcSupportDAO jdbcSupportDAO;
	private static final Logger logger = Logger.getLogger(FalDataOperateTmpService.class);
	
	/**
	 * 查询报文Cnt
	 * @param params
	 * @return
	 */
	public int getReportDataCount(Map<String, String> params){
		// Reads the current user once; the id is spliced into all three permission fragments
		// below.
		String userId=LoginManager.getLogin().getUserId();//用户id
        String cond = params.get("f.tak.GB_DATA_DT:like");//取日期
        String conditionSql="";
        // With no date filter, rows are limited to data dates from DateUtil.getLastMonthDay()
        // onward. A non-empty value under this key turns that bound off.
        if(null == cond|| "".equals(cond)){//若无日期过滤，取前30天
        	conditionSql=" " +
        		" and tak.GB_DATA_DT >= '"+DateUtil.getLastMonthDay()+"'";
        }
		
        // Fragment A is a WHERE predicate, not a join. It keeps organs whose flow relation points,
        // through uporgankey or else organkey itself, to an institution the user holds FAL
        // authority on.
        String sqlSwitch_A = " and exists(select w.organkey from t3r_organ_flow_rel w where  " +
   				"w.organkey =org.org_id "+
	    		//如果organ没有填upOragnkey,取organkey
	    		"AND "+FuncJdbcUtil.nvl("w.uporgankey", "w.organkey")+  
	    		//机构权限
	    		" IN (SELECT INST_ID FROM jes_inst_authority WHERE USER_ID ='" +userId
	    		+ "'" +
	    		" " +
	    		" AND SS_ID='FAL'))" +
	    		" ";
        // Fragment B is a join that keeps only organs the user holds FAL institution authority on.
        String sqlSwitch_B = "join jes_inst_authority ins " +
        		"on ins.inst_id=org.org_id and " +
        		"ins.USER_ID ='" +userId+
        		"' AND ins.SS_ID ='FAL' " +
        		" ";
        // Fragment C is a join that keeps only reports the user holds FAL REPORT resource
        // authority on.
        String sqlSwitch_C = "JOIN jes_res_authority o " +
        		"ON o.res_imp_id=rep.REPORTKEYs " +
        		"AND o.user_id='" +userId+
        		"' AND o.res_id='REPORT' AND o.ss_id='FAL'";
       
		// Base joins: each task fans out to its reports and organs for the same data date, plus
		// the report form and the institution row.
		StringBuilder buf = new StringBuilder();
		buf.append("select count(rep.reportkeys) ");
		buf.append("from  t3r_task_imp tak ");
		buf.append("inner join t3r_task_report_imp rep ");
		buf.append("on rep.task_tmp_key=tak.task_tmp_key ");
		buf.append("and rep.gb_data_dt=tak.gb_data_dt ");
		buf.append("inner join t3r_task_org_imp org ");
		buf.append("on org.task_tmp_key=tak.task_tmp_key ");
		buf.append("and org.gb_data_dt=tak.gb_data_dt ");
		buf.append("inner join t30_report_form f ");
		buf.append("ON f.REPORT_KEY = rep.reportkeys ");
		buf.append("inner join jes_inst inst ");
		buf.append("on inst.inst_id=org.org_id ");
		
		/*左关联报文数据*/
		StringBuilder checkBuf = new StringBuilder();
		// A left join lets a report/organ pair with no rows in the view still count. The subquery
		// collapses the view to one row per report key, data date and organ.
		checkBuf.append("left join");
		checkBuf.append("(select r.REPORTKEY, r.GB_DATA_DT,r.GB_ORGANKEY, ");
		/*生成校验总数*/
		checkBuf.append("SUM(CASE WHEN r.GB_CHECK_STAT='0'  THEN 1 ELSE 0 END) notCheck, ");
		checkBuf.append("sum(CASE WHEN r.GB_CHECK_STAT='1'  THEN 1 ELSE 0 END) successCheck, ");
		checkBuf.append("sum(CASE WHEN r.GB_CHECK_STAT='2'  THEN 1 ELSE 0 END) failCheck, ");
		// total counts only rows whose check status is 0, 1 or 2. For example, statuses 0, 1, 2
		// and null give total 3.
		checkBuf.append("sum(CASE WHEN r.GB_CHECK_STAT='0' or r.GB_CHECK_STAT='1' or r.GB_CHECK_STAT='2'  THEN 1 ELSE 0 END) total,  ");
		
		/*列校验*/
		checkBuf.append("sum(CASE WHEN r.G_COLS_CHECK_STAT='2'  THEN 1 ELSE 0 END) colsCheckFail, ");

		/*处理节点授权*/
		checkBuf.append("sum(CASE WHEN r.GB_NODE_ID='N01'  THEN 1 ELSE 0 END) dataFill, ");
		checkBuf.append("sum(CASE WHEN r.GB_NODE_ID='N02'  THEN 1 ELSE 0 END) dataReview, ");
		checkBuf.append("sum(CASE WHEN r.GB_NODE_ID='N03'  THEN 1 ELSE 0 END) dataAudit, ");
		checkBuf.append("sum(CASE WHEN r.GB_NODE_ID='N99'  THEN 1 ELSE 0 END) dataFinish, ");
		
		/*上报传输*/
		checkBuf.append("sum(CASE WHEN r.GB_SEND_STAT='0'  THEN 1 ELSE 0 END) notPack, ");
		// Send totals count rows by send status 0 and 21 to 24. A row with any other send status
		// lands in none of them.
		checkBuf.append("sum(CASE WHEN r.GB_SEND_STAT='21'  THEN 1 ELSE 0 END) hadPack, ");
		checkBuf.append("sum(CASE WHEN r.GB_SEND_STAT='22'  THEN 1 ELSE 0 END) hadSend, ");
		checkBuf.append("sum(CASE WHEN r.GB_SEND_STAT='23'  THEN 1 ELSE 0 END) backSuccess, ");
		checkBuf.append("sum(CASE WHEN r.GB_SEND_STAT='24'  THEN 1 ELSE 0 END) backFail ");

		checkBuf.append("from vi_fal_trr_common_field r  ");
		checkBuf.append("group by r.REPORTKEY,r.GB_DATA_DT,r.GB_ORGANKEY");
		checkBuf.append(") dat ");
		checkBuf.append("on tak.GB_DATA_DT = dat.GB_DATA_DT ");
		checkBuf.append("AND org.ORG_ID=dat.GB_ORGANKEY ");
		checkBuf.append("AND rep.REPORTKEYS=dat.REPORTKEY ");
		// Tasks with status FINISH or LOCK are excluded; the optional date bound and the
		// ${condition} placeholder follow.
		checkBuf.append("where tak.status not in('FINISH','LOCK') "+conditionSql+" ${condition}");
		String checkJdbcSql = checkBuf.toString();
		String sql = null;
		/*机构权限切换*/
		boolean isUpAudit = false;
		boolean isHighAuth = false;
		// Only the exact string Y turns a flag on; null or any other value leaves it off.
		if("Y".equals(params.get("isUpAudit"))){
			isUpAudit = true;
		}
		if("Y".equals(params.get("isHighAuth"))){
			isHighAuth = true;
		}
		// Upper audit wins when both flags are Y. Fragment A goes after the WHERE text because it
		// starts with and. Fragment C is a join, so it must come before the left join.
		if(isUpAudit){
			sql = buf.toString()+sqlSwitch_C+checkJdbcSql+sqlSwitch_A;//上级审核
		}else if(isHighAuth){
			// High authority adds no permission fragment, so no user-based filter applies.
			sql = buf.toString()+checkJdbcSql;//管理员
		}else{
			// The default path narrows by both report authority and institution authority.
			sql = buf.toString()+sqlSwitch_C+sqlSwitch_B+checkJdbcSql;
		}
		sql = JdbcUtil.makeSqlCondition(params, sql);
		// No bind parameters are passed, because every value is already inside the SQL text.
		return jdbcSupportDAO.queryForObject(sql, new Object[0]);
	}
	
	/**
	 * 查询报文Store union
	 * @param params
	 * @return
	 */
	public List<Map<String, Object>> getReportDataStore(int start,int limit,Map<String, String> params){
		// Mirrors getReportDataCount with the same fragments and switch but selects per-row
		// columns. Keep both in step so the grid total matches its pages.
		String userId=LoginManager.getLogin().getUserId();//用户id
        String cond = params.get("f.tak.GB_DATA_DT:like");//取日期
        String conditionSql="";
        if(null == cond|| "".equals(cond)){//若无日期过滤，取前30天
        	conditionSql=" " +
        		" and tak.GB_DATA_DT >= '"+DateUtil.getLastMonthDay()+"'";
        }
       
        String sqlSwitch_A = " and exists(select w.organkey from t3r_organ_flow_rel w where  " +
				"w.organkey =org.org_id "+
	    		//如果organ没有填upOragnkey,取organkey
	    		"AND "+FuncJdbcUtil.nvl("w.uporgankey", "w.organkey")+  
	    		//机构权限
	    		" IN (SELECT INST_ID FROM JES_INST_AUTHORITY WHERE USER_ID ='" +userId
	    		+ "'" +
	    		" " +
	    		" AND SS_ID='FAL'))" +
	    		"  ";
        String sqlSwitch_B = " join JES_INST_AUTHORITY ins " +
        		"on ins.inst_id=org.org_id and " +
        		"ins.USER_ID ='" +userId+
        		"' AND ins.SS_ID ='FAL' " +
        		" ";
        String sqlSwitch_C = " JOIN jes_res_authority o " +
        		"ON o.res_imp_id=rep.REPORTKEYs " +
        		"AND o.user_id='" +userId+
        		"' AND o.res_id='REPORT' AND o.ss_id='FAL'" ;
        
		StringBuilder buf = new StringBuilder();
		// Per-row columns are the report name and key, data date, organ id and name, then the
		// status totals from dat.
		buf.append(" select f.REPORT_NAME,rep.REPORTKEYS,tak.GB_DATA_DT," +
				"org.ORG_ID,inst.INST_NAME, " +//其他次要信息
				
				//判空，空则为0
				"CASE WHEN dat.notCheck is null THEN 0 ELSE dat.notCheck END NOTCHECK, " +
				"CASE WHEN dat.successCheck is null THEN 0 ELSE dat.successCheck END SUCCESSCHECK, " +
				"CASE WHEN dat.failCheck is null THEN 0 ELSE dat.failCheck END FAILCHECK, " +
				"CASE WHEN dat.total is null THEN 0 ELSE dat.total END TOTAL, " +
				
				//列校验
				"CASE WHEN dat.colsCheckFail is null THEN 0 ELSE dat.colsCheckFail END COLSCHECKFAIL, " +
				
				"CASE WHEN dat.dataFill is null THEN 0 ELSE dat.dataFill END DATAFILL, " +
				"CASE WHEN dat.dataReview is null THEN 0 ELSE dat.dataReview END DATAREVIEW, " +
				"CASE WHEN dat.dataAudit is null THEN 0 ELSE dat.dataAudit END DATAAUDIT, " +
				"CASE WHEN dat.dataFinish is null THEN 0 ELSE dat.dataFinish END DATAFINISH, " +
				
				"CASE WHEN dat.notPack is null THEN 0 ELSE dat.notPack END NOTPACK, " +
				"CASE WHEN dat.hadPack is null THEN 0 ELSE dat.hadPack END HADPACK, " +
				"CASE WHEN dat.hadSend is null THEN 0 ELSE dat.hadSend END HADSEND, " +
				"CASE WHEN dat.backSuccess is null THEN 0 ELSE dat.backSuccess END BACKSUCCESS, " +
				"CASE WHEN dat.backFail is null THEN 0 ELSE dat.backFail END BACKFAIL " +
				
				"from  T3R_TASK_IMP tak " +
				"inner join T3R_TASK_REPORT_IMP rep " +
				"on rep.task_tmp_key=tak.task_tmp_key " +
				"and rep.gb_data_dt=tak.gb_data_dt " +
				"inner join T3R_TASK_ORG_IMP org " +
				"on org.task_tmp_key=tak.task_tmp_key " +
				"and org.gb_data_dt=tak.gb_data_dt " +
				"inner join T30_REPORT_FORM f " +
				"ON f.REPORT_KEY = rep.reportkeys " +
				"inner join jes_inst inst " +
				"on inst.inst_id=org.org_id ");
		
		/*左关联报文数据*/
		StringBuilder checkBuf = new StringBuilder();
		checkBuf.append(" left join(");
		checkBuf.append("select r.REPORTKEY, r.GB_DATA_DT,r.GB_ORGANKEY, ");
		/*生成校验总数*/
		checkBuf.append("SUM(CASE WHEN r.GB_CHECK_STAT='0'  THEN 1 ELSE 0 END) NOTCHECK, ");
		checkBuf.append("sum(CASE WHEN r.GB_CHECK_STAT='1'  THEN 1 ELSE 0 END) SUCCESSCHECK, ");
		checkBuf.append("sum(CASE WHEN r.GB_CHECK_STAT='2'  THEN 1 ELSE 0 END) FAILCHECK, ");
		checkBuf.append("sum(CASE WHEN r.GB_CHECK_STAT='0' or r.GB_CHECK_STAT='1' or r.GB_CHECK_STAT='2'  THEN 1 ELSE 0 END) TOTAL,  ");
		
		/*列校验*/
		checkBuf.append("sum(CASE WHEN r.G_COLS_CHECK_STAT='2'  THEN 1 ELSE 0 END) colsCheckFail, ");
		
		/*处理节点授权*/
		checkBuf.append("sum(CASE WHEN r.GB_NODE_ID='N01'  THEN 1 ELSE 0 END) DATAFILL, ");
		checkBuf.append("sum(CASE WHEN r.GB_NODE_ID='N02'  THEN 1 ELSE 0 END) dataReview, ");
		checkBuf.append("sum(CASE WHEN r.GB_NODE_ID='N03'  THEN 1 ELSE 0 END) DATAAUDIT, ");
		checkBuf.append("sum(CASE WHEN r.GB_NODE_ID='N99'  THEN 1 ELSE 0 END) dataFinish, ");
		
		/*上报传输*/
		checkBuf.append("sum(CASE WHEN r.GB_SEND_STAT='0'  THEN 1 ELSE 0 END) NOTPACK, ");
		checkBuf.append("sum(CASE WHEN r.GB_SEND_STAT='21'  THEN 1 ELSE 0 END) hadPack, ");
		checkBuf.append("sum(CASE WHEN r.GB_SEND_STAT='22'  THEN 1 ELSE 0 END) HADSEND, ");
		checkBuf.append("sum(CASE WHEN r.GB_SEND_STAT='23'  THEN 1 ELSE 0 END) backSuccess, ");
		checkBuf.append("sum(CASE WHEN r.GB_SEND_STAT='24'  THEN 1 ELSE 0 END) BACKFAIL ");
		
		checkBuf.append("from VI_FAL_TRR_COMMON_FIELD r ");
		checkBuf.append("group by r.REPORTKEY,r.GB_DATA_DT,r.GB_ORGANKEY");
		checkBuf.append(") dat ");
		checkBuf.append("on tak.GB_DATA_DT = dat.GB_DATA_DT ");
		checkBuf.append("AND org.ORG_ID=dat.GB_ORGANKEY ");
		checkBuf.append("AND rep.REPORTKEYS=dat.REPORTKEY ");
		checkBuf.append("where tak.status not in('FINISH','LOCK') "+conditionSql+" ${condition} ");
		String checkJdbcSql = checkBuf.toString();
		String sql = null;
		/*机构权限切换*/
		boolean isUpAudit = false;
		boolean isHighAuth = false;
		if("Y".equals(params.get("isUpAudit"))){isUpAudit = true;}
		if("Y".equals(params.get("isHighAuth"))){isHighAuth = true;}
		// Same precedence and fragment placement as the count method: upper audit first, then high
		// authority, then both authority joins.
		if(isUpAudit){
			sql = buf.toString()+sqlSwitch_C+checkJdbcSql+sqlSwitch_A;//上级审核
		}else if(isHighAuth){
			sql = buf.toString()+checkJdbcSql;//管理员
		}else{
			sql = buf.toString()+sqlSwitch_C+sqlSwitch_B+checkJdbcSql;
		}
		// Sorts newest data date first, then by report key and organ, before the text is wrapped
		// for paging.
		sql = JdbcUtil.makeSqlCondition(params, sql+" order by tak.gb_data_dt desc,rep.REPORTKEYS,org.ORG_ID");
		// start is the row offset and limit the page size, handed to the paging wrapper for the
		// current database type.
		sql = JdbcUtil.getPagingSQL(JdbcSupportDAO.getDbType(), sql, start, limit);
		return jdbcSupportDAO.queryForList(sql);
	}
	
	
	
	
	/**
	 * 查询数据校验结果Cnt
	 * @param params
	 * @return
	 */
	public int getCheckResultListCount(Map<String, String> params){
		
		// Counts check results joined to their column rows. where 1=1 gives ${condition} a clause
		// to attach to.
		String sql = JdbcUtil.makeSqlCondition(params,"select count(*) from t30_check_result t left join t30_report_cols t1 on (t.table_name=t1.report_key and t.col_name=t1.col_id) where 1=1 ${condition}");
		return jdbcSupportDAO.queryForObject(sql, new Object[0]);
	}
	
	/**
	 * 查询数据校验结果Store union
	 * @param params
	 * @return
	 */
	public List<Map<String, Object>> getCheckResultList(int start,int limit,Map<String, String> params){
		// The left joins keep a check result even when its column, report form or institution is
		// not found, leaving those name columns null. COL_NAME is the raw column id and COL_NAME2
		// the name from t30_report_cols.
		String sql = JdbcUtil.makeSqlCondition(params,
				"select t.SS_ID,t.TABLE_NAME,t.ORG_ID,t3.INST_NAME as ORG_NAME,t.DATA_DT,t.BUS_ID,t.COL_NAME,t.RULE_IMP_ID,"
				+"t.RULE_ID,t.ERROR_LEVEL,t.ERROR_DES,t1.col_name as COL_NAME2,t2.REPORT_NAME as REPORT_NAME "
				+ "from t30_check_result t left join t30_report_cols t1 on (t.table_name=t1.report_key and t.col_name=t1.col_id) "
				+ " left join t30_report_form t2 on (t.table_name=t2.report_key and t.ss_id=t2.ss_id) "
				+ " left join jes_inst t3 on t.org_id=t3.inst_id "
				+ " where 1=1 ${condition} ");
		sql = JdbcUtil.getPagingSQL(JdbcSupportDAO.getDbType(), sql, start, limit);
		return jdbcSupportDAO.queryForList(sql);
	}
	
	/**
	 * 获取报表名称
	 * @return
	 */
	public List<Map<String, Object>> getReportNameList(){
		// Lists main-table, enabled, business FAL reports that the current user holds a resource
		// authority row for, ordered by report key.
		String sql = "select  f.REPORT_KEY ,f.REPORT_NAME from t30_report_form f join " +
				"jes_res_authority o on f.REPORT_KEY=o.RES_IMP_ID " +
				"where f.MAIN_TABLE_FLAG='Y' and f.FLAG='Y' and" +
				" f.SS_ID ='FAL' and f.BUSS_FLAG='Y' and " +
				"o.user_id='"+LoginManager.getUserId()+"' order by f.REPORT_KEY";
		return jdbcSupportDAO.queryForList(sql);
	}
	
	/**
	 * 获取机构信息List，
	 * @see 主要下拉选择框/查询条件使用
	 * @return
	 */
	public List<Map<String, Object>> getInstList(){
		
		// Returns only organs that appear on some task and that the user holds institution
		// authority on in any system; distinct drops repeats across tasks.
		String sql="select distinct r.ORG_ID,i.INST_NAME from t3r_task_org_imp r " +
				"JOIN jes_inst i ON r.ORG_ID = i.INST_ID " +
				"where EXISTS(select INST_ID from jes_inst_authority where USER_ID='"+LoginManager.getLogin().getUserId()+"' and INST_ID=i.INST_ID )";
		return jdbcSupportDAO.queryForList(sql);
	}
	
	/**
	 * 获取指定ssId的机构信息list
	 * @see 主要下拉框选择使用
	 * @param ssId
	 * @return
	 */
	public List<Map<String, Object>> getInstList(String ssId){
		// Unlike the no-argument version, lists every institution the user holds authority on for
		// ssId, whether or not it appears on a task. INST_ID is aliased ORG_ID so both versions
		// yield the same keys.
		String sql="select distinct i.INST_ID ORG_ID,i.INST_NAME from jes_inst i " +
				" where EXISTS(select INST_ID from jes_inst_authority where " +
				"USER_ID='"+LoginManager.getLogin().getUserId()+"' and INST_ID=i.INST_ID and SS_ID='"+ssId+
				"' )";
		return jdbcSupportDAO.queryForList(sql);
	}
	
	/**
	 * 根据报文任务表获取任务时间list
	 * @return
	 */
	public List<Map<String, Object>> getDataDateList(){
		// Returns every distinct task data date, newest first, with no user scoping.
		String sql = "select distinct GB_DATA_DT from t3r_task_imp order by GB_DATA_DT desc";
		return jdbcSupportDAO.queryForList(sql);
	}
	
	/**
	 * 获取<span style="color:red;">10</span>个任务时间
	 * @see 主要下拉选择框/查询条件使用
	 * @return
	 */
	public List<Map<String, Object>> getPre10DataDateList(){
		// Builds the list in memory without any query: ten maps, each holding
		// DateUtil.getOffsetDay(i) for i = 1 to 10 under GB_DATA_DT. That is the same key the rows
		// of getDataDateList use.
		List<Map<String,Object>> filters = new LinkedList<Map<String,Object>>();
		for(int i=1;i<=10;i++){
			filters.add(new EasyMap().putValue("GB_DATA_DT", DateUtil.getOffsetDay(i)));
 		}
 		return filters;
	}
	
	/**
	 * 获取指定机构修改报文数量
	 * @param params
	 * @return
	 */
	public int getUpReportModifyCount(HashMap<String, String> params){
		// Maps ssId to its view, and null or an unlisted id falls back to the FAL view.
		// getUpReportModifys holds the same mapping, so both must change together.
		String ssId = params.get("ssId");
		String tableName = "VI_FAL_TRR_COMMON_FIELD";//默认FAL
		if("CWD".equals(ssId)){
			tableName = "VI_CWD_TRS";
		}else if("EXD".equals(ssId)){
			tableName = "VI_EXD_TRT";
		}else if("ACC".equals(ssId)){
			tableName = "VI_ACC_TRB";
		}else if("JSH".equals(ssId)){
			tableName = "VI_JSH_TRE";
		}else if("BOP".equals(ssId)){
			tableName = "VI_BOP_TRD";
		}else if("CFA".equals(ssId)){
			tableName = "VI_CFA_TRC";
		}else if("ZJJC".equals(ssId)){
			tableName = "VI_ZJJC_REPORTS";
		}else if("COT".equals(ssId)){
			tableName = "VI_COT_TRS";
		}
		String sql = null;
		// Any order other than Second, null included, counts distinct report/organ/date groups;
		// Second counts raw rows. For example, five rows for one report, organ and date count as 1
		// and 5.
		if(!"Second".equals(params.get("order"))){
			sql = "SELECT count(*) from(select f.REPORT_NAME,m.reportkey,m.gb_organkey,m.gb_data_dt from "+ tableName +" m " +
					"inner join t30_report_form f on f.report_key=m.reportkey where (1=1) ${condition} " +
					"group by f.report_name, m.reportkey,m.gb_organkey,m.gb_data_dt) t";
		}else{
			sql = "select count(*) from " +
					tableName + " m inner join t30_report_form f on f.report_key=m.reportkey " +
					"where (1=1) ${condition}";
		}
		sql = JdbcUtil.makeSqlCondition(params,sql);
		return jdbcSupportDAO.queryForObject(sql, new Object[0]);
	}
	
	
	
	
	/**
	 * 查询指定机构修改报文信息list
	 * @param rowBounds
	 * @param params
	 * @return
	 */
	public List<Map<String, Object>> getUpReportModifys(RowBounds rowBounds,HashMap<String, String> params){
		String ssId = params.get("ssId");
		String tableName = "VI_FAL_TRR_COMMON_FIELD";//默认FAL
		// Every listed system clears this, so only the default FAL view returns SNOCODE in the
		// Second listing.
		String snoCol = "m.SNOCODE,";
		if("CWD".equals(ssId)){
			tableName = "VI_CWD_TRS";
			snoCol = "";
		}else if("EXD".equals(ssId)){
			tableName = "VI_EXD_TRT";
			snoCol = "";
		}else if("ACC".equals(ssId)){
			tableName = "VI_ACC_TRB";
			snoCol = "";
		}else if("JSH".equals(ssId)){
			tableName = "VI_JSH_TRE";
			snoCol = "";
		}else if("BOP".equals(ssId)){
			tableName = "VI_BOP_TRD";
			snoCol = "";
		}else if("CFA".equals(ssId)){
			tableName = "VI_CFA_TRC";
			snoCol = "";
		}else if("ZJJC".equals(ssId)){
			tableName = "VI_ZJJC_REPORTS";
			snoCol = "";
		}else if("COT".equals(ssId)){
			tableName = "VI_COT_TRS";
			snoCol = "";
		}
		String sql = null;
		// Same branch as the count: one grouped row per report, organ and date, or with order
		// Second the individual rows with feedback date, send status and check status.
		if(!"Second".equals(params.get("order"))){
		sql = "select f.REPORT_NAME,m.REPORTKEY,m.GB_ORGANKEY,m.GB_DATA_DT from " +
				tableName + " m "+
				"inner join t30_report_form f on f.report_key=m.reportkey where (1=1) ${condition} "+
				"group by f.report_name, m.reportkey,m.gb_organkey,m.gb_data_dt";
		}else{
			sql = "select f.REPORT_NAME,m.REPORTKEY,m.GB_ORGANKEY,m.GB_DATA_DT,"+
					snoCol+"m.G_FEEDBACK_DATE,m.GB_SEND_STAT,m.GB_CHECK_STAT "+
					"from " +tableName + " m inner join t30_report_form f on f.report_key=m.reportkey where (1=1) ${condition}";
		}
		sql = JdbcUtil.makeSqlCondition(params,sql);
		// RowBounds supplies the offset and page size. No ORDER BY is added, so row order is left
		// to the database.
		sql = JdbcUtil.getPagingSQL(JdbcSupportDAO.getDbType(), sql, rowBounds.getOffset(), rowBounds.getLimit());
		return jdbcSupportDAO.queryForList(sql);
	}
}
