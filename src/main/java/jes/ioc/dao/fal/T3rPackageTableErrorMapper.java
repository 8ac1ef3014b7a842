/*
 * MyBatis mapper for T3R_PACKAGE_TABLE_ERROR, with one row per REPORTKEY, VERSION and
 * STATISTIC_DATE. Each row holds a package's error type, description and the counts TOTALRECORDS,
 * FORMATERRS, SUCRECORDS and FALRECORDS. PACKAGENUM is an ordinary column rather than part of the
 * key, so updateByPrimaryKey can change it. Besides the key-based methods, the mapper offers a
 * count and a RowBounds-paged list that both take a Map of String values, plus
 * getPackageErrorFile, which takes a HashMap.
 */
package jes.ioc.dao.fal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.fal.T3rPackageTableError;
import jes.ioc.entity.fal.T3rPackageTableErrorKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface T3rPackageTableErrorMapper {
    /**
     * The key is these three columns; if the key's version is null, the DECIMAL comparison matches
     * nothing and no row is deleted.
     */
    @Delete({
            "delete from T3R_PACKAGE_TABLE_ERROR",
            "where REPORTKEY = #{reportkey,jdbcType=VARCHAR}",
            "and VERSION = #{version,jdbcType=DECIMAL}",
            "and STATISTIC_DATE = #{statisticDate,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(T3rPackageTableErrorKey key);

    /**
     * Writes fourteen columns; the four counts and VERSION are bound as DECIMAL, ERRORTYPE as CHAR
     * and the rest as VARCHAR.
     */
    @Insert({
            "insert into T3R_PACKAGE_TABLE_ERROR (REPORTKEY, VERSION, ",
            "STATISTIC_DATE, PACKAGENUM, ",
            "ATTACHINFOTT, ATTACHINFO, ",
            "ERRORTYPE, DES, CREATORS, ",
            "CREATEDATE, TOTALRECORDS, ",
            "FORMATERRS, SUCRECORDS, ",
            "FALRECORDS)",
            "values (#{reportkey,jdbcType=VARCHAR}, #{version,jdbcType=DECIMAL}, ",
            "#{statisticDate,jdbcType=VARCHAR}, #{packagenum,jdbcType=VARCHAR}, ",
            "#{attachinfott,jdbcType=VARCHAR}, #{attachinfo,jdbcType=VARCHAR}, ",
            "#{errortype,jdbcType=CHAR}, #{des,jdbcType=VARCHAR}, #{creators,jdbcType=VARCHAR}, ",
            "#{createdate,jdbcType=VARCHAR}, #{totalrecords,jdbcType=DECIMAL}, ",
            "#{formaterrs,jdbcType=DECIMAL}, #{sucrecords,jdbcType=DECIMAL}, ",
            "#{falrecords,jdbcType=DECIMAL})"
    })
    int insert(T3rPackageTableError record);

    int insertSelective(T3rPackageTableError record);

    @Select({
            "select",
            "REPORTKEY, VERSION, STATISTIC_DATE, PACKAGENUM, ATTACHINFOTT, ATTACHINFO, ERRORTYPE, ",
            "DES, CREATORS, CREATEDATE, TOTALRECORDS, FORMATERRS, SUCRECORDS, FALRECORDS",
            "from T3R_PACKAGE_TABLE_ERROR",
            "where REPORTKEY = #{reportkey,jdbcType=VARCHAR}",
            "and VERSION = #{version,jdbcType=DECIMAL}",
            "and STATISTIC_DATE = #{statisticDate,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    T3rPackageTableError selectByPrimaryKey(T3rPackageTableErrorKey key);

    int updateByPrimaryKeySelective(T3rPackageTableError record);

    /**
     * Rewrites all eleven non-key columns from the record, including PACKAGENUM and the four
     * counts; a null field sets its column to null.
     */
    @Update({
            "update T3R_PACKAGE_TABLE_ERROR",
            "set PACKAGENUM = #{packagenum,jdbcType=VARCHAR},",
            "ATTACHINFOTT = #{attachinfott,jdbcType=VARCHAR},",
            "ATTACHINFO = #{attachinfo,jdbcType=VARCHAR},",
            "ERRORTYPE = #{errortype,jdbcType=CHAR},",
            "DES = #{des,jdbcType=VARCHAR},",
            "CREATORS = #{creators,jdbcType=VARCHAR},",
            "CREATEDATE = #{createdate,jdbcType=VARCHAR},",
            "TOTALRECORDS = #{totalrecords,jdbcType=DECIMAL},",
            "FORMATERRS = #{formaterrs,jdbcType=DECIMAL},",
            "SUCRECORDS = #{sucrecords,jdbcType=DECIMAL},",
            "FALRECORDS = #{falrecords,jdbcType=DECIMAL}",
            "where REPORTKEY = #{reportkey,jdbcType=VARCHAR}",
            "and VERSION = #{version,jdbcType=DECIMAL}",
            "and STATISTIC_DATE = #{statisticDate,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(T3rPackageTableError record);

    /**
     * Returns the number of matching rows as an int; the map keys it reads are fixed by the
     * statement bound to this name.
     */
    int getCountPackageError(Map<String, String> params);

    /**
     * RowBounds makes MyBatis skip offset rows and return at most limit rows, so an offset of 20
     * with a limit of 10 returns rows 21 to 30 of the result.
     */
    List<T3rPackageTableError> getListPackageError(RowBounds rowBounds, Map<String, String> params);

    List<T3rPackageTableError> getPackageErrorFile(HashMap<String, String> paramMap);
}
