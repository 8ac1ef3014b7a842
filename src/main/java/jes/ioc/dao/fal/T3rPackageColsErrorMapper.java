/*
 * MyBatis mapper for T3R_PACKAGE_COLS_ERROR, where each row records an error on one column
 * (COLENAME, with COLCNAME and ERRDES) of one record. The key has five parts: RECORDNUM,
 * REPORTKEY, VERSION, STATISTIC_DATE and COLENAME. Because of this, the same column of the same
 * record can have separate rows for each version and statistic date. The key-based methods read
 * those five values from a key or record object, and getListPackageColsError takes a HashMap and
 * is bound by method name.
 */
package jes.ioc.dao.fal;

import java.util.HashMap;
import java.util.List;

import jes.ioc.entity.fal.T3rPackageColsError;
import jes.ioc.entity.fal.T3rPackageColsErrorKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface T3rPackageColsErrorMapper {
    /**
     * Every one of the five key columns must equal its field; VERSION is compared as a DECIMAL and
     * the other four as strings.
     */
    @Delete({
            "delete from T3R_PACKAGE_COLS_ERROR",
            "where RECORDNUM = #{recordnum,jdbcType=VARCHAR}",
            "and REPORTKEY = #{reportkey,jdbcType=VARCHAR}",
            "and VERSION = #{version,jdbcType=DECIMAL}",
            "and STATISTIC_DATE = #{statisticDate,jdbcType=VARCHAR}",
            "and COLENAME = #{colename,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(T3rPackageColsErrorKey key);

    @Insert({
            "insert into T3R_PACKAGE_COLS_ERROR (RECORDNUM, REPORTKEY, ",
            "VERSION, STATISTIC_DATE, ",
            "COLENAME, COLCNAME, ",
            "ERRDES, CREATORS, ",
            "CREATEDATE)",
            "values (#{recordnum,jdbcType=VARCHAR}, #{reportkey,jdbcType=VARCHAR}, ",
            "#{version,jdbcType=DECIMAL}, #{statisticDate,jdbcType=VARCHAR}, ",
            "#{colename,jdbcType=VARCHAR}, #{colcname,jdbcType=VARCHAR}, ",
            "#{errdes,jdbcType=VARCHAR}, #{creators,jdbcType=VARCHAR}, ",
            "#{createdate,jdbcType=VARCHAR})"
    })
    int insert(T3rPackageColsError record);

    int insertSelective(T3rPackageColsError record);

    @Select({
            "select",
            "RECORDNUM, REPORTKEY, VERSION, STATISTIC_DATE, COLENAME, COLCNAME, ERRDES, CREATORS, ",
            "CREATEDATE",
            "from T3R_PACKAGE_COLS_ERROR",
            "where RECORDNUM = #{recordnum,jdbcType=VARCHAR}",
            "and REPORTKEY = #{reportkey,jdbcType=VARCHAR}",
            "and VERSION = #{version,jdbcType=DECIMAL}",
            "and STATISTIC_DATE = #{statisticDate,jdbcType=VARCHAR}",
            "and COLENAME = #{colename,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    T3rPackageColsError selectByPrimaryKey(T3rPackageColsErrorKey key);

    int updateByPrimaryKeySelective(T3rPackageColsError record);

    /**
     * Sets the four non-key columns; the key columns appear only in the where clause, so this
     * method cannot change them.
     */
    @Update({
            "update T3R_PACKAGE_COLS_ERROR",
            "set COLCNAME = #{colcname,jdbcType=VARCHAR},",
            "ERRDES = #{errdes,jdbcType=VARCHAR},",
            "CREATORS = #{creators,jdbcType=VARCHAR},",
            "CREATEDATE = #{createdate,jdbcType=VARCHAR}",
            "where RECORDNUM = #{recordnum,jdbcType=VARCHAR}",
            "and REPORTKEY = #{reportkey,jdbcType=VARCHAR}",
            "and VERSION = #{version,jdbcType=DECIMAL}",
            "and STATISTIC_DATE = #{statisticDate,jdbcType=VARCHAR}",
            "and COLENAME = #{colename,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(T3rPackageColsError record);

    /**
     * The HashMap maps String keys to values of any type; as with any MyBatis list result, no
     * match gives an empty list rather than null.
     */
    List<T3rPackageColsError> getListPackageColsError(HashMap<String, Object> param);

}
