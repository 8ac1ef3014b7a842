/*
 * MyBatis mapper that maintains reporting institutions in T3R_ORGAN_SUBMIT, keyed in SQL by
 * OBJCODE, plus their flow links and subsystem lookups. The insert writes all sixteen columns,
 * while the update leaves creation data and ORGANKEY untouched. Deletes go through either a fixed
 * statement or a FalSqlProvider statement. getOrgankey turns an OBJCODE into the ORGANKEY stored
 * beside it.
 */
package jes.ioc.dao.fal;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.fal.T3ROrganSubmit;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;

public interface ReportInstManageDAO {
    /**
     * Maps every column onto T3ROrganSubmit. MyBatis throws when more than one row shares the
     * objcode, and returns null when none does.
     */
    @Select("select * from t3r_organ_submit where objcode=#{objcode,jdbcType=VARCHAR}")
    public T3ROrganSubmit getT3rOrganSubmitByObjcode(String objcode);
    
    @Insert({
            "insert into T3R_ORGAN_SUBMIT(OBJCODE,OBJCODE_NAME,LICENSETYPE,",
            "LICENSECODE,BANKCODE,TRADECODE,",
            "ECONOMYTYPE,OBJCODETYPE,LOCATIONADDRESS,",
            "ADDRESSSITE,CREATEDATE,CREATOR,",
            "MODIFYDATE,MODIFIER,REMARK,ORGANKEY)",
            "values(#{objcode,jdbcType=VARCHAR},#{objcode_name,jdbcType=VARCHAR},#{licensetype,jdbcType=VARCHAR},",
            "#{licensecode,jdbcType=VARCHAR},#{bankcode,jdbcType=VARCHAR},#{tradecode,jdbcType=VARCHAR},",
            "#{economytype,jdbcType=VARCHAR},#{objcodetype,jdbcType=VARCHAR},#{locationaddress,jdbcType=VARCHAR},",
            "#{addresssite,jdbcType=VARCHAR},#{createdate,jdbcType=VARCHAR},#{creator,jdbcType=VARCHAR},",
            "#{modifydate,jdbcType=VARCHAR},#{modifier,jdbcType=VARCHAR},#{remark,jdbcType=VARCHAR},#{organkey,jdbcType=VARCHAR})"
        })
    public int addOrganSubmit(T3ROrganSubmit organSubmit)  throws SQLException;
    
    /**
     * The map must carry flowid and organkey keys.
     */
    @Insert("insert into T3R_ORGAN_FLOW_REL(FLOWID,ORGANKEY) values(#{flowid,jdbcType=VARCHAR},#{organkey,jdbcType=VARCHAR})")
    public int addT3rOrganFlowRel(HashMap<String, String> params)  throws SQLException;
    
    @Delete({
        "delete from T3R_ORGAN_SUBMIT",
        "where objcode=#{objcode,jdbcType=VARCHAR}"
    })
    public int deleteOrganSubmit(String objcode);
	
    /**
     * Leaves OBJCODE, ORGANKEY, CREATEDATE and CREATOR as stored, so creation data survives edits.
     * Returns 0 when no row has the objcode.
     */
    @Update({
        "update T3R_ORGAN_SUBMIT",
        " set OBJCODE_NAME=#{objcode_name,jdbcType=VARCHAR},TRADECODE=#{tradecode,jdbcType=VARCHAR},",
        "LICENSETYPE=#{licensetype,jdbcType=VARCHAR},LICENSECODE=#{licensecode,jdbcType=VARCHAR},BANKCODE=#{bankcode,jdbcType=VARCHAR},",
        "ECONOMYTYPE=#{economytype,jdbcType=VARCHAR},OBJCODETYPE=#{objcodetype,jdbcType=VARCHAR},LOCATIONADDRESS=#{locationaddress,jdbcType=VARCHAR},",
        "ADDRESSSITE=#{addresssite,jdbcType=VARCHAR},MODIFYDATE=#{modifydate,jdbcType=VARCHAR},MODIFIER=#{modifier,jdbcType=VARCHAR},REMARK=#{remark,jdbcType=VARCHAR}",
        "where OBJCODE=#{objcode,jdbcType=VARCHAR}"
    })
    public int updateOrganSubmit(T3ROrganSubmit organSubmit);
    /*机构信息管理——通过MAP传入各参数的值*/
    @SelectProvider(type = FalSqlProvider.class, method = "getT3rOrganSubmit")
    public List<Map<String, Object>> getT3R_ORGAN_SUBMITList(Map<String, String> filterMap);
    /*机构信息管理——根据OBJCODE来进行删除*/
    @DeleteProvider(type = FalSqlProvider.class, method = "deleteT3rOrganSubmit")
    public int deleteT3R_ORGAN_SUBMITList(String objcode);
    
    /**
     * Only three columns are selected, so the other T3ROrganSubmit properties stay unset.
     */
    @Select("select ORGANKEY,OBJCODE,OBJCODE_NAME from t3r_organ_submit")
    public List<T3ROrganSubmit> getT3r_organ_submitList();
    
    /**
     * Null when no row has the objcode.
     */
    @Select("select ORGANKEY from t3r_organ_submit where objcode=#{objcode,jdbcType=VARCHAR} ")
	public String getOrgankey(String objcode);
    /**
     * Driven by T3R_ORGAN_FLOW, so an objcode with flow rows but no submit row still appears, with
     * a null name and organkey. Distinct collapses repeated flow rows for the same objcode.
     */
    @Select("select distinct f.OBJCODE,s.OBJCODE_NAME,s.ORGANKEY from T3R_ORGAN_FLOW f left join T3R_ORGAN_SUBMIT s on f.OBJCODE = s.OBJCODE where f.SS_ID=#{0} ")
    List<Map<String, Object>> getT3rOrganSubmitBySsId(String ssId);
    /**
     * Rows come sorted by SS_ORDER, and the parameter is matched against SS_SUBJECT, not SS_ID.
     */
    @Select("SELECT SS_NAME,SS_ID FROM JES_SUB_SYSTEM WHERE SS_SUBJECT=#{sysId,jdbcType=VARCHAR} order by SS_ORDER")
    public List<Map<String, Object>> getJesSubSystemBySysId(String sysId);
    /*
	 * 获取这条件对应的业务模块及其标识号
	 */
    @Select("select * from jes_sub_system where ss_id=#{ssId,jdbcType=VARCHAR} ")
    List<Map<String, Object>> selectBySsId(String ssId);
}
