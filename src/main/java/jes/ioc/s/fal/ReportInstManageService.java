/*
 * Service layer over ReportInstManageDAO and UpReportProManaDAO for organisation submission
 * records in t3r_organ_submit, with lookups by objcode, ss_id and organkey. Most methods pass
 * straight through, but single deletes check flow relations first and adds convert exceptions into
 * an error code.
 */
package jes.ioc.s.fal;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.fal.ReportInstManageDAO;
import jes.ioc.dao.fal.UpReportProManaDAO;
import jes.ioc.entity.fal.T3ROrganSubmit;
import jes.subsystem.s.JdbcSupportDAO;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportInstManageService{
	@Autowired
	private ReportInstManageDAO reportInstManageDAO;
	@Autowired
	private UpReportProManaDAO upReportProManaDAO;
	private static final Logger logger = Logger.getLogger(ReportInstManageService.class);
	
	public List<Map<String, Object>> getT3r_organ_submitList(Map<String,String> params){
		return reportInstManageDAO.getT3R_ORGAN_SUBMITList(params);
	}
	
	/**
	 * Any exception from the DAO is logged as a warning and turned into -11 instead of being
	 * thrown.
	 */
	public int addT3r_organ_submit(T3ROrganSubmit t3ROrganSubmit){
		int result=0;
		try {
			result = reportInstManageDAO.addOrganSubmit(t3ROrganSubmit);
		} catch (SQLException e) {
			result=-11;
			logger.warn(t3ROrganSubmit,e);
		} catch (Exception e) {
			result=-11;
			logger.warn(t3ROrganSubmit,e);
		}
		return result;
	}
	
	/**
	 * Returns -1 without deleting when the org's organkey has flow relations; otherwise it returns
	 * the DAO delete result.
	 */
	public int deleteT3r_organ_submit(String objcode){
		int result = 0;
		String organkey = reportInstManageDAO.getOrgankey(objcode);
		int count = upReportProManaDAO.getT3rOrganFlowRel(organkey);
		if(count > 0) result = -1;
		else {
			result = reportInstManageDAO.deleteOrganSubmit(objcode);
		}

		return result;
	}
	
	public int updateT3r_organ_submit(T3ROrganSubmit t3ROrganSubmit){
		return reportInstManageDAO.updateOrganSubmit(t3ROrganSubmit);
	}
	
	/**
	 * Builds one placeholder per objcode joined by or, with args in the same order; three codes
	 * give objcode = ? or objcode = ? or objcode = ?.
	 */
	public int deleteT3r_organ_submit(String[] objcodes){
		String sql = " delete from t3r_organ_submit where ";
		Object[] args = new Object[objcodes.length];
		for (int i=0;i<objcodes.length;i++){				
			// 机构代码以绑定参数传入
			args[i] = String.valueOf(objcodes[i]);
			if (i == objcodes.length-1){					
				sql += " objcode = ? ";			
			}else{					
				sql += " objcode = ? or ";				
			}
		}

		return JdbcSupportDAO.getJdbcTemplate().update(sql, args);
	}

    public List<T3ROrganSubmit> getT3rOrganSubmitList(){
        return reportInstManageDAO.getT3r_organ_submitList();
    }

    /**
     * Maps organkey to organisation name; if two records share a key, the later one wins.
     */
    public Map<String, String> getT3rOrganSubmit(){
        List<T3ROrganSubmit> list = reportInstManageDAO.getT3r_organ_submitList();
        Map<String, String> dmap = new HashMap<String, String>();
        for(T3ROrganSubmit e:list){
            dmap.put(e.getOrgankey(), e.getObjcode_name());
        }
        return dmap;
    }
    
    public T3ROrganSubmit getT3rOrganSubmitByObjcode(String objcode) {
    	return reportInstManageDAO.getT3rOrganSubmitByObjcode(objcode);
    }
    
    public List<Map<String, Object>> getT3rOrganSubmitBySsId(String ss_id) {
        return reportInstManageDAO.getT3rOrganSubmitBySsId(ss_id);
    }
}
