/*
 * Reads and writes single rows of t3r_task_conf, the task template table, by TASK_TMP_KEY. The
 * wider listing and lookup queries come from the extended T3rTaskConfMapperDao. Each statement
 * binds T3rTaskConf properties by name, and the two date columns are bound as CHAR text rather
 * than as date types.
 */
package jes.ioc.dao.fal;

import jes.ioc.entity.fal.T3rTaskConf;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface T3rTaskConfMapper extends T3rTaskConfMapperDao{
    /**
     * Removes only the template row. Its report links in T3R_TASK_REPORT remain until
     * T3rTaskReportMapper.deleteByTaskTmpKey is called. Returns the number of affected rows, which
     * is 0 when the key is absent.
     */
    @Delete({
        "delete from t3r_task_conf",
        "where TASK_TMP_KEY = #{taskTmpKey,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String taskTmpKey);

    /**
     * Writes every listed column, so a null property is stored as NULL instead of falling back to
     * a column default.
     */
    @Insert({
        "insert into t3r_task_conf (TASK_TMP_KEY, TASK_TMP_NAME, ",
        "FREQUENCY, FLAG, START_TYPE, ", "DEPEND_ETL, OFFSET_DAY, ", "TASKAUTOMATIC, FLOWID, ",
        "ISANOTHERBACK, SAMELEVELAPPROVAL, ", "UPLEVELAPPROVAL, DES, ", "CREATOR, CREATEDATE, ",
        "MODIFIER, MODIFYDATE)",
        "values (#{taskTmpKey,jdbcType=VARCHAR}, #{taskTmpName,jdbcType=VARCHAR}, ",
        "#{frequency,jdbcType=VARCHAR}, #{flag,jdbcType=CHAR}, #{startType,jdbcType=CHAR}, ",
        "#{dependEtl,jdbcType=VARCHAR}, #{offsetDay,jdbcType=VARCHAR}, ",
        "#{taskautomatic,jdbcType=CHAR}, #{flowid,jdbcType=VARCHAR}, ",
        "#{isanotherback,jdbcType=CHAR}, #{samelevelapproval,jdbcType=CHAR}, ",
        "#{uplevelapproval,jdbcType=CHAR}, #{des,jdbcType=VARCHAR}, ",
        "#{creator,jdbcType=VARCHAR}, #{createdate,jdbcType=CHAR}, ",
        "#{modifier,jdbcType=VARCHAR}, #{modifydate,jdbcType=CHAR})"
    })
    int insert(T3rTaskConf record);

    int insertSelective(T3rTaskConf record);

    /**
     * Columns are mapped through the BaseResultMap result map. When no row has the key, MyBatis
     * returns null.
     */
    @Select({
        "select",
        "TASK_TMP_KEY, TASK_TMP_NAME, FREQUENCY, FLAG, START_TYPE, DEPEND_ETL, OFFSET_DAY, ",
        "TASKAUTOMATIC, FLOWID, ISANOTHERBACK, SAMELEVELAPPROVAL, UPLEVELAPPROVAL, DES, ",
        "CREATOR, CREATEDATE, MODIFIER, MODIFYDATE",
        "from t3r_task_conf",
        "where TASK_TMP_KEY = #{taskTmpKey,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    T3rTaskConf selectByPrimaryKey(String taskTmpKey);

    int updateByPrimaryKeySelective(T3rTaskConf record);

    /**
     * Overwrites every non-key column, including CREATOR and CREATEDATE. The record must therefore
     * carry the stored values for any field it does not mean to change, because a null property
     * clears that column. Returns 0 when no row has the key.
     */
    @Update({
        "update t3r_task_conf",
        "set TASK_TMP_NAME = #{taskTmpName,jdbcType=VARCHAR},",
          "FREQUENCY = #{frequency,jdbcType=VARCHAR},",
          "FLAG = #{flag,jdbcType=CHAR},",
          "START_TYPE = #{startType,jdbcType=CHAR},",
          "DEPEND_ETL = #{dependEtl,jdbcType=VARCHAR},",
          "OFFSET_DAY = #{offsetDay,jdbcType=VARCHAR},",
          "TASKAUTOMATIC = #{taskautomatic,jdbcType=CHAR},",
          "FLOWID = #{flowid,jdbcType=VARCHAR},",
          "ISANOTHERBACK = #{isanotherback,jdbcType=CHAR},",
          "SAMELEVELAPPROVAL = #{samelevelapproval,jdbcType=CHAR},",
          "UPLEVELAPPROVAL = #{uplevelapproval,jdbcType=CHAR},",
          "DES = #{des,jdbcType=VARCHAR},",
          "CREATOR = #{creator,jdbcType=VARCHAR},",
          "CREATEDATE = #{createdate,jdbcType=CHAR},",
          "MODIFIER = #{modifier,jdbcType=VARCHAR},",
          "MODIFYDATE = #{modifydate,jdbcType=CHAR}",
        "where TASK_TMP_KEY = #{taskTmpKey,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(T3rTaskConf record);
}
