/*
 * Reads and saves per-organ settings keyed by objcode and ss_id through MtsSettingDAO. Only
 * saveMtsSetting has logic of its own: it chooses between update and insert from an existing-row
 * count.
 */
package jes.ioc.s.fal;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import jes.ioc.dao.fal.MtsSettingDAO;
import jes.ioc.entity.fal.MtsSetting;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MtsSettingService {
	
	@Autowired
	private MtsSettingDAO mtsSettingDAO;
	
	public HashMap<String, String> getMtsSetting(HashMap<String, String> param)
	{
		return mtsSettingDAO.getMtsSetting(param);
	}
	
	public MtsSetting getMtsSettingByOrg(String objcode, String ss_id)
	{
		return mtsSettingDAO.getMtsSettingByOrg(objcode, ss_id);
	}
	
	public int saveMtsSetting(MtsSetting bean) throws SQLException
	{
		int count = 0;
		String objcode = bean.getObjcode();
		String ss_id = bean.getSs_id();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("objcode", objcode);
		param.put("ss_id", ss_id);
		int ret = mtsSettingDAO.getMtsCountByOrgankey(param);
		// A count of 1 updates the row and 0 inserts one; any other count writes nothing and
		// returns -1.
		if(ret == 1)
		{	
			count = mtsSettingDAO.updateMtsSetting(bean);
		}
		else if(ret == 0)
		{
			count = mtsSettingDAO.addMtsSetting(bean);
		}
		else
			count = -1;
		return count;
	}
	
	public List<MtsSetting> getMtsSetting()
	{
		return mtsSettingDAO.getMtsSettingList();
	}
	
}
