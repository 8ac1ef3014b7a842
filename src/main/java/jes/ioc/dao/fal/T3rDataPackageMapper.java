/*
 * MyBatis mapper for T3R_DATA_PACKAGE, with one row per package keyed by PACKAGENUM that holds
 * branch, dates, record counts, send and receipt status, and SS_ID. The annotated methods insert,
 * select, update and delete a single row by key. The list and count methods without annotations
 * take map parameters and are bound to statements by method name. getFeedbackInfo also takes a
 * RowBounds, which MyBatis applies as an offset and limit on the returned rows.
 */
package jes.ioc.dao.fal;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.fal.T3rDataPackage;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface T3rDataPackageMapper {
    @Delete({
        "delete from T3R_DATA_PACKAGE",
        "where PACKAGENUM = #{packagenum,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String packagenum);

    /**
     * Writes all nineteen columns including SS_ID; any field left null on the record is inserted
     * as null.
     */
    @Insert({
        "insert into T3R_DATA_PACKAGE (PACKAGENUM, PACKAGETYPE, ",
        "BRANCH_CODE, ORGANKEY, ",
        "STATISTIC_DATE, PROD_DATE, ",
        "RECORDNUM, ATTACHINFOTT_NAME, ",
        "ATTACHINFOTT, SEND_STAT, ",
        "RECEIPT_STAT, RECEIPT_DES, ",
        "RECEIPT_SEQ, CREATORS, ",
        "CREATEDATE, REPORTKEY, ",
        "SENDTIME, RETURNFILETIME,SS_ID)",
        "values (#{packagenum,jdbcType=VARCHAR}, #{packagetype,jdbcType=CHAR}, ",
        "#{branchCode,jdbcType=VARCHAR}, #{organkey,jdbcType=VARCHAR}, ",
        "#{statisticDate,jdbcType=VARCHAR}, #{prodDate,jdbcType=VARCHAR}, ",
        "#{recordnum,jdbcType=DECIMAL}, #{attachinfottName,jdbcType=VARCHAR}, ",
        "#{attachinfott,jdbcType=VARCHAR}, #{sendStat,jdbcType=CHAR}, ",
        "#{receiptStat,jdbcType=CHAR}, #{receiptDes,jdbcType=VARCHAR}, ",
        "#{receiptSeq,jdbcType=DECIMAL}, #{creators,jdbcType=VARCHAR}, ",
        "#{createdate,jdbcType=VARCHAR}, #{reportkey,jdbcType=VARCHAR}, ",
        "#{sendtime,jdbcType=VARCHAR}, #{returnfiletime,jdbcType=VARCHAR},#{ssId,jdbcType=VARCHAR})"
    })
    int insert(T3rDataPackage record);

    int insertSelective(T3rDataPackage record);

    /**
     * Maps the nineteen columns through the result map named BaseResultMap; returns null when no
     * row has that PACKAGENUM.
     */
    @Select({
        "select",
        "PACKAGENUM, PACKAGETYPE, BRANCH_CODE, ORGANKEY, STATISTIC_DATE, PROD_DATE, RECORDNUM, ",
        "ATTACHINFOTT_NAME, ATTACHINFOTT, SEND_STAT, RECEIPT_STAT, RECEIPT_DES, RECEIPT_SEQ, ",
        "CREATORS, CREATEDATE, REPORTKEY, SENDTIME, RETURNFILETIME, SS_ID",
        "from T3R_DATA_PACKAGE",
        "where PACKAGENUM = #{packagenum,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    T3rDataPackage selectByPrimaryKey(String packagenum);

    int updateByPrimaryKeySelective(T3rDataPackage record);

    /**
     * Overwrites every non-key column except SS_ID, which is not in the set list and keeps its
     * stored value; null fields on the record clear their columns.
     */
    @Update({
        "update T3R_DATA_PACKAGE",
        "set PACKAGETYPE = #{packagetype,jdbcType=CHAR},",
          "BRANCH_CODE = #{branchCode,jdbcType=VARCHAR},",
          "ORGANKEY = #{organkey,jdbcType=VARCHAR},",
          "STATISTIC_DATE = #{statisticDate,jdbcType=VARCHAR},",
          "PROD_DATE = #{prodDate,jdbcType=VARCHAR},",
          "RECORDNUM = #{recordnum,jdbcType=DECIMAL},",
          "ATTACHINFOTT_NAME = #{attachinfottName,jdbcType=VARCHAR},",
          "ATTACHINFOTT = #{attachinfott,jdbcType=VARCHAR},",
          "SEND_STAT = #{sendStat,jdbcType=CHAR},",
          "RECEIPT_STAT = #{receiptStat,jdbcType=CHAR},",
          "RECEIPT_DES = #{receiptDes,jdbcType=VARCHAR},",
          "RECEIPT_SEQ = #{receiptSeq,jdbcType=DECIMAL},",
          "CREATORS = #{creators,jdbcType=VARCHAR},",
          "CREATEDATE = #{createdate,jdbcType=VARCHAR},",
          "REPORTKEY = #{reportkey,jdbcType=VARCHAR},",
          "SENDTIME = #{sendtime,jdbcType=VARCHAR},",
          "RETURNFILETIME = #{returnfiletime,jdbcType=VARCHAR}",
        "where PACKAGENUM = #{packagenum,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(T3rDataPackage record);
    
    /**
     * Map values may be of any type; the keys that must be present are fixed by the statement
     * bound to this method name.
     */
    List<T3rDataPackage> getDataPackage(Map<String, ?> bodyMap);

	List<T3rDataPackage> getFeedbackInfo(RowBounds rowBounds, Map<String, String> bodyMap);

	int getListFeedbackInfoCount(Map<String, String> bodyMap);

	List<T3rDataPackage> getUnreportDataPackage(Map<String, Object> data);

	List<T3rDataPackage> getUnFeedbackPackage(Map<String, Object> data);

    /**
     * Binds ss to SS_ID as #{0} and depId to BRANCH_CODE as #{1}, and keeps only rows with
     * SEND_STAT '0'. Only nine columns are selected, so this query leaves the other properties of
     * each package unset.
     */
    @Select("select p.PACKAGENUM, p.BRANCH_CODE, p.ATTACHINFOTT, p.ATTACHINFOTT_NAME, p.STATISTIC_DATE,"
            + "p.SEND_STAT, p.PROD_DATE,p.REPORTKEY, p.SS_ID "
            +"from t3r_data_package p where p.ss_id = #{0} and p.branch_code = #{1} and p.send_stat='0'"
    )
    @ResultMap("BaseResultMap")
    List<T3rDataPackage> getDataPackageByOrgan(String ss, String depId);

}
