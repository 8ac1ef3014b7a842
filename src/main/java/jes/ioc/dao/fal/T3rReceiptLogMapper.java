/*
 * MyBatis mapper for T3R_RECEIPT_LOG, with one row per receipt keyed by the string RECEIPTSEQ.
 * Each row carries REPORTKEY, PTYPE, receipt number, description, status, creator, creation date
 * and ATTACHINFO. The mapper offers insert, select, update and delete by that key, plus a
 * selective insert and update bound by method name.
 */
package jes.ioc.dao.fal;

import jes.ioc.entity.fal.T3rReceiptLog;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface T3rReceiptLogMapper {
    /**
     * Deletes by RECEIPTSEQ alone and returns the number of rows removed, which is 0 when the key
     * is absent or null.
     */
    @Delete({
        "delete from T3R_RECEIPT_LOG",
        "where RECEIPTSEQ = #{receiptseq,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String receiptseq);

    /**
     * Writes all nine columns; RECEIPTSEQ must already be set on the record, since this statement
     * does not generate it.
     */
    @Insert({
        "insert into T3R_RECEIPT_LOG (RECEIPTSEQ, REPORTKEY, ",
        "PTYPE, RECEIPT_NUM, ",
        "RECEIPT_DES, RECEIPT_STAT, ",
        "CREATORS, CREATEDATE, ",
        "ATTACHINFO)",
        "values (#{receiptseq,jdbcType=VARCHAR}, #{reportkey,jdbcType=VARCHAR}, ",
        "#{ptype,jdbcType=CHAR}, #{receiptNum,jdbcType=VARCHAR}, ",
        "#{receiptDes,jdbcType=VARCHAR}, #{receiptStat,jdbcType=VARCHAR}, ",
        "#{creators,jdbcType=VARCHAR}, #{createdate,jdbcType=VARCHAR}, ",
        "#{attachinfo,jdbcType=VARCHAR})"
    })
    int insert(T3rReceiptLog record);

    int insertSelective(T3rReceiptLog record);

    @Select({
        "select",
        "RECEIPTSEQ, REPORTKEY, PTYPE, RECEIPT_NUM, RECEIPT_DES, RECEIPT_STAT, CREATORS, ",
        "CREATEDATE, ATTACHINFO",
        "from T3R_RECEIPT_LOG",
        "where RECEIPTSEQ = #{receiptseq,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    T3rReceiptLog selectByPrimaryKey(String receiptseq);

    int updateByPrimaryKeySelective(T3rReceiptLog record);

    /**
     * Replaces all eight non-key columns from the record, so any null field clears its column.
     */
    @Update({
        "update T3R_RECEIPT_LOG",
        "set REPORTKEY = #{reportkey,jdbcType=VARCHAR},",
          "PTYPE = #{ptype,jdbcType=CHAR},",
          "RECEIPT_NUM = #{receiptNum,jdbcType=VARCHAR},",
          "RECEIPT_DES = #{receiptDes,jdbcType=VARCHAR},",
          "RECEIPT_STAT = #{receiptStat,jdbcType=VARCHAR},",
          "CREATORS = #{creators,jdbcType=VARCHAR},",
          "CREATEDATE = #{createdate,jdbcType=VARCHAR},",
          "ATTACHINFO = #{attachinfo,jdbcType=VARCHAR}",
        "where RECEIPTSEQ = #{receiptseq,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(T3rReceiptLog record);
}
