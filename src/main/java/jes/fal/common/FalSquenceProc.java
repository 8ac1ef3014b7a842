/*
 * Assigns business serial numbers to pending rows of one report table ahead of FAL message
 * generation. It reads the highest SNOCODE already stored under the prefix and takes its tail as
 * the last used number. It then collects, in GB_RECORDNUM order, the unnumbered rows of that month
 * that belong to the FAL flow of objCode. Each of those rows is updated with the next six-digit
 * number. All three statements run on the caller's connection, so the caller controls commit.
 */
package jes.fal.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储过程 fal_squence_proc(reportKey, buocmonth, tableName, objCode) 的H2实现（schema.sql 中以
 * CREATE ALIAS FAL_SQUENCE_PROC 登记）。FAL报文生成在读取报表数据前调用它
 * （ReportGenerateThread.getMainReportDataFAL）：为该报送机构所辖机构（FAL报送流程）在该月（yyyyMM）
 * 待报送（GB_STATUS_CD='99'、GB_SEND_STAT='0'、GB_CHECK_STAT='1'）且尚无业务流水号的数据，按 GB_RECORDNUM
 * 顺序填写 SNOCODE = reportKey + objCode + buocmonth + 6位顺序号（接续表中该前缀已用的最大号），并填写
 * OBJCODE、BUOCMONTH。回执按 SNOCODE 回写数据状态。
 */
public class FalSquenceProc {

	public static void falSquenceProc(Connection conn, String reportKey, String buocmonth, String tableName,
			String objCode) throws SQLException {
		// Every number starts with this prefix. For example, reportKey 'R1', objCode 'A01' and
		// buocmonth '202305' give 'R1A01202305'.
		String prefix = reportKey + objCode + buocmonth;
		int seq = 0;
		PreparedStatement ps = conn.prepareStatement("select max(SNOCODE) from " + tableName + " where SNOCODE like ?");
		try {
			ps.setString(1, prefix + "%");
			ResultSet rs = ps.executeQuery();
			if (rs.next() && rs.getString(1) != null) {
				// The tail after the prefix is read as an int. A stored 'R1A01202305000017' yields
				// 17, so the first new row gets 000018; a non-numeric tail throws
				// NumberFormatException.
				seq = Integer.parseInt(rs.getString(1).substring(prefix.length()));
			}
		} finally {
			ps.close();
		}
		// All record numbers are read before any update, so the select's result set is closed
		// before rows change.
		List<Object> recordnums = new ArrayList<Object>();
		ps = conn.prepareStatement("select GB_RECORDNUM from " + tableName
				+ " where GB_STATUS_CD='99' and GB_SEND_STAT='0' and GB_CHECK_STAT='1' and SNOCODE is null"
				+ " and substr(replace(GB_DATA_DT,'-',''),1,6)=? and (GB_ORGANKEY='*' or GB_ORGANKEY in (select w.ORGANKEY"
				+ " from T3R_ORGAN_FLOW_REL w join T3R_ORGAN_FLOW f on f.FLOWID=w.FLOWID where f.OBJCODE=? and w.SS_ID='FAL'))"
				+ " order by GB_RECORDNUM");
		try {
			// GB_DATA_DT is compared with its dashes removed and cut to six characters, so
			// '2023-05-31' matches buocmonth '202305'.
			ps.setString(1, buocmonth);
			ps.setString(2, objCode);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				recordnums.add(rs.getObject(1));
			}
		} finally {
			ps.close();
		}
		ps = conn.prepareStatement("update " + tableName + " set SNOCODE=?, OBJCODE=?, BUOCMONTH=? where GB_RECORDNUM=?");
		try {
			for (Object recordnum : recordnums) {
				// The pre-increment starts at seq + 1, so an empty table gives 000001 first. Past
				// 999999 the number simply gets longer.
				ps.setString(1, prefix + String.format("%06d", ++seq));
				ps.setString(2, objCode);
				ps.setString(3, buocmonth);
				ps.setObject(4, recordnum);
				ps.executeUpdate();
			}
		} finally {
			ps.close();
		}
	}
}
