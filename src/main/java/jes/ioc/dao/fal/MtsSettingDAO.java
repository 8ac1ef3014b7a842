/*
 * MyBatis mapper over t3r_fal_mts, which holds one transfer-settings row per objcode and ss_id
 * pair. Reads come back as a raw column map or as an MtsSetting, and writes take an MtsSetting.
 * The insert and the update both key on that same pair, so getMtsCountByOrgankey shows which write
 * fits. Every column is bound as VARCHAR, so ports and dates travel as strings.
 */
package jes.ioc.dao.fal;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import jes.ioc.entity.fal.MtsSetting;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface MtsSettingDAO {
    /**
     * The map must hold objcode and ss_id keys. A missing key binds null, and since = null matches
     * no row, the result is then null.
     */
    @Select("select OBJCODE,IPADDRESS,PORT,SENDPATH,FEEDBACKPATH,ERRORFILESPATH,ERRORFILESPATH_ISUSE,HISTORYSEND,HISTORYSEND_ISUSE,CONNTYPE,CONNMODULE,CONNUSERNAME,CONNPASS,AUTODO_S_DT,AUTODO_E_DT,AUTODOTIME,AUTODOTIME_ISUSE,FILE_PATH,SS_ID from t3r_fal_mts where objcode=#{objcode,jdbcType=VARCHAR} and ss_id=#{ss_id,jdbcType=VARCHAR}")
    public HashMap<String, String> getMtsSetting(HashMap<String, String> params);
    /**
     * The first argument is the objcode and the second the ss_id, bound by position. If more than
     * one row matches, MyBatis throws rather than pick one.
     */
    @Select("select OBJCODE,IPADDRESS,PORT,SENDPATH,FEEDBACKPATH,ERRORFILESPATH,ERRORFILESPATH_ISUSE,HISTORYSEND,HISTORYSEND_ISUSE,CONNTYPE,CONNMODULE,CONNUSERNAME,CONNPASS,AUTODO_S_DT,AUTODO_E_DT,AUTODOTIME,AUTODOTIME_ISUSE,FILE_PATH,SS_ID from t3r_fal_mts where objcode=#{0} and ss_id = #{1}")
    public MtsSetting getMtsSettingByOrg(String organkey,String sysid);
    
	@Insert({
            "insert into t3r_fal_mts(objcode,ipaddress,port,sendpath,",
            "feedbackpath,errorfilespath,errorfilespath_isuse,",
            "historysend,historysend_isuse,conntype,connmodule,",
            "connusername,connpass,autodo_s_dt,",
            "autodo_e_dt,autodotime,autodotime_isuse,file_path,ss_id) ",
            "values(#{objcode,jdbcType=VARCHAR},#{ipaddress,jdbcType=VARCHAR},#{port,jdbcType=VARCHAR},#{sendpath,jdbcType=VARCHAR},",
            "#{feedbackpath,jdbcType=VARCHAR},#{errorfilespath,jdbcType=VARCHAR},#{errorfilespath_isuse,jdbcType=VARCHAR},",
            "#{historysend,jdbcType=VARCHAR},#{historysend_isuse,jdbcType=VARCHAR},#{conntype,jdbcType=VARCHAR},#{connmodule,jdbcType=VARCHAR},",
            "#{connusername,jdbcType=VARCHAR},#{connpass,jdbcType=VARCHAR},#{autodo_s_dt,jdbcType=VARCHAR},",
            "#{autodo_e_dt,jdbcType=VARCHAR},#{autodotime,jdbcType=VARCHAR},#{autodotime_isuse,jdbcType=VARCHAR},#{file_path,jdbcType=VARCHAR},#{ss_id,jdbcType=VARCHAR})"
        })
	public int addMtsSetting(MtsSetting mtsSetting) throws SQLException;
	
	/**
	 * Rewrites every setting column from the object, nulls included, but never objcode or ss_id,
	 * which only select the row. Returns 0 when the pair has no row.
	 */
	@Update({
            "update t3r_fal_mts set ipaddress=#{ipaddress,jdbcType=VARCHAR},port=#{port,jdbcType=VARCHAR},sendpath=#{sendpath,jdbcType=VARCHAR},",
            "feedbackpath=#{feedbackpath,jdbcType=VARCHAR},errorfilespath=#{errorfilespath,jdbcType=VARCHAR},errorfilespath_isuse=#{errorfilespath_isuse,jdbcType=VARCHAR},",
            "historysend=#{historysend,jdbcType=VARCHAR},historysend_isuse=#{historysend_isuse,jdbcType=VARCHAR},conntype=#{conntype,jdbcType=VARCHAR},connmodule=#{connmodule,jdbcType=VARCHAR},",
            "connusername=#{connusername,jdbcType=VARCHAR},connpass=#{connpass,jdbcType=VARCHAR},autodo_s_dt=#{autodo_s_dt,jdbcType=VARCHAR},",
            "autodo_e_dt=#{autodo_e_dt,jdbcType=VARCHAR},autodotime=#{autodotime,jdbcType=VARCHAR},autodotime_isuse=#{autodotime_isuse,jdbcType=VARCHAR},file_path=#{file_path,jdbcType=VARCHAR}",
            "where objcode=#{objcode,jdbcType=VARCHAR} and ss_id=#{ss_id,jdbcType=VARCHAR}"
        })
	public int updateMtsSetting(MtsSetting mtsSetting) throws SQLException;
    
    /**
     * A result of 0 means updateMtsSetting would change nothing and addMtsSetting is the write
     * that creates the pair.
     */
    @Select("select count(*) from t3r_fal_mts where objcode=#{objcode,jdbcType=VARCHAR} and ss_id=#{ss_id,jdbcType=VARCHAR}")
    public int getMtsCountByOrgankey(HashMap<String, String> params);
    
    /**
     * Returns the enabled scheduled settings across every ss_id; select * relies on
     * column-to-property auto-mapping into MtsSetting.
     */
    @Select("select * from t3r_fal_mts where AUTODOTIME_ISUSE = 'Y'")
    public List<MtsSetting> getMtsSettingList();
    
    @Select("select * from t3r_fal_mts where ss_id = #{0}")
    public List<MtsSetting> getMtsSettingListBySsId(String sysID);
    
    /**
     * Null when the pair has no row.
     */
    @Select("select FILE_PATH from t3r_fal_mts where objcode=#{0} and ss_id=#{1}")
    public String getFilePath(String objcode,String ssId);
}
