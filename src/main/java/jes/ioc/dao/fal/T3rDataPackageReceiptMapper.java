/*
 * MyBatis mapper for T3R_DATA_PACKAGE_RECEIPT, whose rows hold only the PACKAGENUM and ATTACHINFO
 * pair that forms their key; rows can be added or removed but not read or changed here.
 */
package jes.ioc.dao.fal;

import jes.ioc.entity.fal.T3rDataPackageReceiptKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;

public interface T3rDataPackageReceiptMapper {
    /**
     * Both columns must match, so a null in either key field deletes nothing and returns 0.
     */
    @Delete({
        "delete from T3R_DATA_PACKAGE_RECEIPT",
        "where PACKAGENUM = #{packagenum,jdbcType=VARCHAR}",
          "and ATTACHINFO = #{attachinfo,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(T3rDataPackageReceiptKey key);

    @Insert({
        "insert into T3R_DATA_PACKAGE_RECEIPT (PACKAGENUM, ATTACHINFO)",
        "values (#{packagenum,jdbcType=VARCHAR}, #{attachinfo,jdbcType=VARCHAR})"
    })
    int insert(T3rDataPackageReceiptKey record);

    int insertSelective(T3rDataPackageReceiptKey record);
}
