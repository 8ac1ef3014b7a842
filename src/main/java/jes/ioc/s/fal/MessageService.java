/*
 * Serves report status counts and report rows for a subsystem and organ by building SQL over
 * report views and running it through the shared JdbcTemplate. getReportOfStatistics counts the
 * rows of one view per main business report form. The public getReportData hands a parameter map
 * to its private overload. That overload asks getReportDataSql for a column-specific query over
 * the main form's table, runs it with arguments from getReportDataArgs, and then repeats the same
 * pair per row for the first child form. The two helpers must agree on whether a BUOCMONTH
 * placeholder is present, and both decide it from the same map key.
 */
package jes.ioc.s.fal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.fal.T3rTaskConfMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MessageService {

	private static final Logger logger = Logger.getLogger(MessageService.class);

	@Autowired
	private T3rTaskConfMapper taskConfMapperDao;
	
	/**
	 * Passes straight to the task-config mapper; the argument order here is ssId, then objCode.
	 */
	public List<String> getSubmitOrgAboutOrgIds(String ssId,String objCode){
		return taskConfMapperDao.getSubmitOrgAboutOrgIds(ssId, objCode);
	}
	
	/**
	 * Returns one row per form in t30_report_form with buss_flag and main_table_flag 'Y' for the
	 * subsystem, each row carrying three counts taken from the chosen view for one data date.
	 */
	public List<Map<String, Object>> getReportOfStatistics(String systemCode,String objCode,String statDate){
		String realStatDate = statDate;
		// Only FAL queries the view at the date DateUtil.getLastDay derives from statDate; every
		// other system uses statDate unchanged.
		if("FAL".equals(systemCode)){
			realStatDate = DateUtil.getLastDay(statDate,"yyyy-MM-dd");
		}
		// Codes not matched below, FAL among them, keep this default view.
		String tableName = "VI_FAL_TRR_COMMON_FIELD";
		if("CWD".equals(systemCode)){
			tableName = "VI_CWD_TRS";
		}else if("EXD".equals(systemCode)){
			tableName = "VI_EXD_TRT";
		}else if("ACC".equals(systemCode)){
			tableName = "VI_ACC_TRB";
		}else if("JSH".equals(systemCode)){
			tableName = "VI_JSH_TRE";
		}else if("BOP".equals(systemCode)){
			tableName = "VI_BOP_TRD";
		}else if("CFA".equals(systemCode)){
			tableName = "VI_CFA_TRC";
		}else if("COT".equals(systemCode)){
			tableName = "VI_COT_TRS";
		}
		StringBuilder sb = new StringBuilder();
		// The left join leaves the counts null for a form with no matching view rows, and the CASE
		// turns them into 0, so every qualifying form still appears in the result.
		sb.append("select f.REPORT_KEY,f.REG_REPORT_ID,f.REPORT_NAME, CASE WHEN dat.normalhave is null THEN 0 ELSE dat.normalhave END as NORMALHAVE, CASE WHEN dat.abnormalhave is null THEN 0 ELSE dat.abnormalhave END as ABNORMALHAVE, CASE WHEN dat.nohave is null THEN 0 ELSE dat.nohave END as NOHAVE from t30_report_form f ");
		// A row goes into NORMALHAVE when status is '99', send state '0' and check state '1', into
		// ABNORMALHAVE when the send state is '24' instead, and into NOHAVE when status is not
		// '99' or check state is not '1'.
		sb.append("left join( select  r.REPORTKEY, SUM(CASE WHEN r.GB_STATUS_CD='99' and r.GB_SEND_STAT='0' and r.GB_CHECK_STAT='1' THEN 1 ELSE 0 END) NORMALHAVE, SUM(CASE WHEN r.GB_STATUS_CD='99' and r.GB_SEND_STAT='24' and r.GB_CHECK_STAT='1' THEN 1 ELSE 0 END) ABNORMALHAVE, SUM(CASE WHEN r.GB_STATUS_CD!='99' or r.GB_CHECK_STAT!='1' THEN 1 ELSE 0 END) NOHAVE ");
		sb.append("from ");
		sb.append(tableName);
		sb.append(" r where r.GB_DATA_DT=? and r.gb_organkey in");
		// Limits the view rows to organs linked to the flows of objCode within the subsystem.
		sb.append(" ( SELECT w.organkey FROM t3r_organ_flow_rel w inner join t3r_organ_flow f on f.objcode=? WHERE w.flowid =f.flowid AND w.SS_ID =?)");

		sb.append(" group by r.REPORTKEY ) dat on dat.REPORTKEY=f.report_key where f.buss_flag='Y' AND f.main_table_flag='Y' and f.ss_id=?");
		// Bind order follows the placeholders: data date, objCode, then systemCode twice, once as
		// w.SS_ID and once as f.ss_id.
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sb.toString(), new Object[]{realStatDate,objCode,systemCode,systemCode});
	}
	
	/**
	 * Any exception is logged and turned into a null return, so a caller has to tell null apart
	 * from an empty list. A null buocMonth drops the month filter.
	 */
	public List<Map<String, Object>> getReportData(String organKey,String buocMonth,String regReportId){
		Map<String, String> param = new HashMap<String, String>();
		param.put("gb_organkey", organKey);
		param.put("buocMonth", buocMonth);
		param.put("reg_report_id", regReportId);
		try {
			return getReportData(param);
		} catch (Exception e) {
			logger.error("", e);
			return null;
		}
	}
	
	private List<Map<String, Object>> getReportData(Map<String, String> param){
		String reportDataSql = getReportDataSql(param);
		List<Map<String, Object>> reportList = JdbcSupportDAO.getJdbcTemplate().queryForList(reportDataSql, getReportDataArgs(param));
		if(null != reportList && reportList.size() > 0){
			//查询主表对应的子表
			String sonSql = "select t.REPORT_KEY, t.REPORT_NAME, t.REG_REPORT_ID, t.TABLE_NAME from T30_REPORT_FORM t, T30_REPORT_FORM t2 where t.MAIN_TAB_ID = t2.REPORT_KEY and t2.MAIN_TABLE_FLAG = 'Y' and t2.REG_REPORT_ID = ?";
			// Finds child forms whose MAIN_TAB_ID points at the main-table form with this
			// REG_REPORT_ID.
			List<Map<String, Object>> sonList = JdbcSupportDAO.getJdbcTemplate().queryForList(sonSql, new Object[]{param.get("reg_report_id")});
			if(null != sonList && sonList.size() > 0){
				// Only the first child form is used, even if several are returned.
				Map<String, Object> sonForm = sonList.get(0);
				for(Map<String, Object> row : reportList){
					Map<String, String> sonParam = new HashMap<String, String>();
					sonParam.put("reg_report_id", (String) sonForm.get("REG_REPORT_ID"));
					sonParam.put("gb_organkey", param.get("gb_organkey"));
					// Each child query uses the month of its own parent row; a row without
					// BUOCMONTH gets a child query with no month filter.
					sonParam.put("buocMonth", (String) row.get("BUOCMONTH"));
					String sonDataSql = getReportDataSql(sonParam);
					// A null SQL means the child form has no flagged columns, and the row then
					// gets no reportList2 entry.
					if(null != sonDataSql){
						row.put("reportList2", JdbcSupportDAO.getJdbcTemplate().queryForList(sonDataSql, getReportDataArgs(sonParam)));
					}
				}
			}
		}
		return reportList;
	}
	
	/**
	 * Builds the select from the columns flagged 'Y' in T30_REPORT_COLS for the form, and returns
	 * null when there are none.
	 */
	private String getReportDataSql(Map<String, String> param){
		String colSql = "select t.REPORT_KEY, t.REPORT_NAME, t.REG_REPORT_ID, t.TABLE_NAME ,c.COL_ID from T30_REPORT_FORM t, T30_REPORT_COLS c where t.REPORT_KEY = c.REPORT_KEY and c.REPORT_FLAG = 'Y' and t.REG_REPORT_ID=?";
		List<Map<String, Object>> colList = JdbcSupportDAO.getJdbcTemplate().queryForList(colSql, new Object[]{param.get("reg_report_id")});
		if(null != colList && colList.size() > 0){
			// The table name is taken from the first column row.
			String tableName = (String) colList.get(0).get("TABLE_NAME");
			StringBuffer sql = new StringBuffer();
			StringBuffer cols = new StringBuffer();
			// For columns A and B the buffer holds ", A, B"; replaceFirst strips the first comma,
			// giving " A, B" and so "select  A, B from ...".
			for(Map<String, Object> col : colList){
				cols.append(", ");
				cols.append(col.get("COL_ID"));
			}
			String colStr = cols.toString();
			if(colStr.startsWith(", ")){
				colStr = colStr.replaceFirst(",", "");
			}
			sql.append("select ");
			sql.append(colStr);
			sql.append(" from ");
			sql.append(tableName);
			// The fixed filter matches the NORMALHAVE condition used in getReportOfStatistics.
			sql.append(" WHERE (GB_STATUS_CD='99' and GB_SEND_STAT = '0' and GB_CHECK_STAT = '1')");
			sql.append(" and GB_ORGANKEY = ? ");
			// This check has to match getReportDataArgs, or the number of bound arguments will
			// differ from the number of placeholders.
			if(null != param.get("buocMonth")){
				sql.append(" and BUOCMONTH = ? ");
			}
			return sql.toString();
		}
		return null;
	}
	
	//参数顺序与getReportDataSql生成的占位符一致
	private Object[] getReportDataArgs(Map<String, String> param){
		if(null != param.get("buocMonth")){
			return new Object[]{param.get("gb_organkey"), param.get("buocMonth")};
		}
		return new Object[]{param.get("gb_organkey")};
	}
	
	public void saveReportFile(){
	}
}
