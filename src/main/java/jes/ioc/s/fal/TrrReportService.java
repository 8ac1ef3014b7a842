/*
 * Sets GB_STATUS_CD to a status code in a given report table for the rows matching one SNOCODE.
 */
package jes.ioc.s.fal;

import jes.subsystem.s.JdbcSupportDAO;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class TrrReportService {
	private static final Logger logger=Logger.getLogger(TrrReportService.class);
	
	public void changeCheckDesc(String reportTableName,String statuCode,String snocode){
		// The table name and status code are written into the SQL text; only the SNOCODE is a
		// bound parameter.
		String sql="update "+ reportTableName + " set GB_STATUS_CD = "+statuCode+" where SNOCODE = ?";
		JdbcSupportDAO.getJdbcTemplate().update(sql, snocode);
		
	}
	

}
