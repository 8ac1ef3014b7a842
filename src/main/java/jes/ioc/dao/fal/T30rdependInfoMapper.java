/*
 * MyBatis mapper for the T30_RDEPEND_INFO table, whose rows are identified by the four columns
 * SS_ID, REPORT_ID, DEPEND_TYPE and FLAG_ID and carry a single data column, ENABLE_FLAG. The
 * annotated methods hold their SQL inline, and the key-based ones read all four key values from
 * the key or record object. insertSelective and updateByPrimaryKeySelective carry no annotation,
 * so MyBatis binds them to statements registered under their method names.
 */
package jes.ioc.dao.fal;

import java.util.List;

import jes.ioc.entity.fal.T30rdependInfo;
import jes.ioc.entity.fal.T30rdependInfoKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface T30rdependInfoMapper {
    /**
     * All four key columns are compared with =, so a null key field matches no row and the
     * returned count is 0.
     */
    @Delete({
        "delete from T30_RDEPEND_INFO",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and REPORT_ID = #{reportId,jdbcType=VARCHAR}",
          "and DEPEND_TYPE = #{dependType,jdbcType=VARCHAR}",
          "and FLAG_ID = #{flagId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(T30rdependInfoKey key);

    @Insert({
        "insert into T30_RDEPEND_INFO (SS_ID, REPORT_ID, ",
        "DEPEND_TYPE, FLAG_ID, ",
        "ENABLE_FLAG)",
        "values (#{ssId,jdbcType=VARCHAR}, #{reportId,jdbcType=VARCHAR}, ",
        "#{dependType,jdbcType=VARCHAR}, #{flagId,jdbcType=VARCHAR}, ",
        "#{enableFlag,jdbcType=CHAR})"
    })
    int insert(T30rdependInfo record);

    int insertSelective(T30rdependInfo record);

    @Select({
        "select",
        "SS_ID, REPORT_ID, DEPEND_TYPE, FLAG_ID, ENABLE_FLAG",
        "from T30_RDEPEND_INFO",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and REPORT_ID = #{reportId,jdbcType=VARCHAR}",
          "and DEPEND_TYPE = #{dependType,jdbcType=VARCHAR}",
          "and FLAG_ID = #{flagId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    T30rdependInfo selectByPrimaryKey(T30rdependInfoKey key);

    int updateByPrimaryKeySelective(T30rdependInfo record);

    /**
     * ENABLE_FLAG is the only non-key column, so it is all this statement can change; the result
     * is 0 when no row has this key.
     */
    @Update({
        "update T30_RDEPEND_INFO",
        "set ENABLE_FLAG = #{enableFlag,jdbcType=CHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and REPORT_ID = #{reportId,jdbcType=VARCHAR}",
          "and DEPEND_TYPE = #{dependType,jdbcType=VARCHAR}",
          "and FLAG_ID = #{flagId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(T30rdependInfo record);
    /**
     * Arguments bind by position: #{0} is ssId, #{1} is reportId and #{2} is dependType. Only rows
     * with ENABLE_FLAG 'Y' are returned. For example, two matching rows flagged 'Y' and 'N' yield
     * a one-element list, and no match yields an empty list.
     */
    @Select({
            "select",
            "FLAG_ID",
            "from T30_RDEPEND_INFO",
            "where SS_ID = #{0}",
            "and REPORT_ID = #{1}",
            "and DEPEND_TYPE = #{2}",
            "and ENABLE_FLAG = 'Y'"
    })
    List<String> selectFlagIdBy3PrimaryKey(String ssId,String reportId,String dependType);
}
