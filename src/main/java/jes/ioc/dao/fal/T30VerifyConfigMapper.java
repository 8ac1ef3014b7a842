/*
 * MyBatis mapper doing primary-key CRUD on T30_VERIFY_CONFIG, where RULE_IMP_ID identifies a row.
 * The full insert writes all eighteen columns and the full update the other seventeen, nulls
 * included. Both bind ENABLE and ERROR_LEVEL as CHAR and the rest as VARCHAR. The selective
 * variants carry no SQL annotation.
 */
package jes.ioc.dao.fal;

import jes.ioc.entity.fal.T30VerifyConfig;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface T30VerifyConfigMapper {
    /**
     * Returns the number of rows removed, which is 0 when the id is absent.
     */
    @Delete({
        "delete from T30_VERIFY_CONFIG",
        "where RULE_IMP_ID = #{ruleImpId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String ruleImpId);

    /**
     * Null properties are written as nulls; the jdbcType on each placeholder lets MyBatis bind
     * them.
     */
    @Insert({
        "insert into T30_VERIFY_CONFIG (RULE_IMP_ID, SS_ID, ",
        "TABLE_NAME, KEY_COL_ID, ",
        "COL_ID, RULE_ID, RULE_DES, ",
        "PARA1, FILTER_SQL, ",
        "REG_TYPE, ENABLE, PARA2, ",
        "PARA3, RULE_GROUP_ID, ",
        "COL_NAME, ERROR_LEVEL, ",
        "PARA4, PARA5)",
        "values (#{ruleImpId,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, ",
        "#{tableName,jdbcType=VARCHAR}, #{keyColId,jdbcType=VARCHAR}, ",
        "#{colId,jdbcType=VARCHAR}, #{ruleId,jdbcType=VARCHAR}, #{ruleDes,jdbcType=VARCHAR}, ",
        "#{para1,jdbcType=VARCHAR}, #{filterSql,jdbcType=VARCHAR}, ",
        "#{regType,jdbcType=VARCHAR}, #{enable,jdbcType=CHAR}, #{para2,jdbcType=VARCHAR}, ",
        "#{para3,jdbcType=VARCHAR}, #{ruleGroupId,jdbcType=VARCHAR}, ",
        "#{colName,jdbcType=VARCHAR}, #{errorLevel,jdbcType=CHAR}, ",
        "#{para4,jdbcType=VARCHAR}, #{para5,jdbcType=VARCHAR})"
    })
    int insert(T30VerifyConfig record);

    /**
     * With no SQL annotation, MyBatis resolves this to the mapped statement whose id is this
     * interface's name plus insertSelective.
     */
    int insertSelective(T30VerifyConfig record);

    /**
     * Columns map through the result map named BaseResultMap, not through auto-mapping. Null when
     * the id is absent.
     */
    @Select({
        "select",
        "RULE_IMP_ID, SS_ID, TABLE_NAME, KEY_COL_ID, COL_ID, RULE_ID, RULE_DES, PARA1, ",
        "FILTER_SQL, REG_TYPE, ENABLE, PARA2, PARA3, RULE_GROUP_ID, COL_NAME, ERROR_LEVEL, ",
        "PARA4, PARA5",
        "from T30_VERIFY_CONFIG",
        "where RULE_IMP_ID = #{ruleImpId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    T30VerifyConfig selectByPrimaryKey(String ruleImpId);

    /**
     * Like insertSelective, this is bound by method id to a mapped statement rather than an
     * annotation.
     */
    int updateByPrimaryKeySelective(T30VerifyConfig record);

    /**
     * Overwrites every column except RULE_IMP_ID, so a property left null clears the stored value.
     * Returns 0 when the id is absent.
     */
    @Update({
        "update T30_VERIFY_CONFIG",
        "set SS_ID = #{ssId,jdbcType=VARCHAR},",
          "TABLE_NAME = #{tableName,jdbcType=VARCHAR},",
          "KEY_COL_ID = #{keyColId,jdbcType=VARCHAR},",
          "COL_ID = #{colId,jdbcType=VARCHAR},",
          "RULE_ID = #{ruleId,jdbcType=VARCHAR},",
          "RULE_DES = #{ruleDes,jdbcType=VARCHAR},",
          "PARA1 = #{para1,jdbcType=VARCHAR},",
          "FILTER_SQL = #{filterSql,jdbcType=VARCHAR},",
          "REG_TYPE = #{regType,jdbcType=VARCHAR},",
          "ENABLE = #{enable,jdbcType=CHAR},",
          "PARA2 = #{para2,jdbcType=VARCHAR},",
          "PARA3 = #{para3,jdbcType=VARCHAR},",
          "RULE_GROUP_ID = #{ruleGroupId,jdbcType=VARCHAR},",
          "COL_NAME = #{colName,jdbcType=VARCHAR},",
          "ERROR_LEVEL = #{errorLevel,jdbcType=CHAR},",
          "PARA4 = #{para4,jdbcType=VARCHAR},",
          "PARA5 = #{para5,jdbcType=VARCHAR}",
        "where RULE_IMP_ID = #{ruleImpId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(T30VerifyConfig record);
}
