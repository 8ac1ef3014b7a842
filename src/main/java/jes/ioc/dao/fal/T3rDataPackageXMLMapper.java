/*
 * MyBatis mapper for T3R_DATA_PACKAGE_XML, whose PACKAGENUM and ATTACHINFO pairs are inserted or
 * deleted one row at a time and read back in bulk for an array of package numbers.
 */
package jes.ioc.dao.fal;

import java.util.List;

import jes.ioc.entity.fal.T3rDataPackageXML;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;

public interface T3rDataPackageXMLMapper {
    /**
     * Takes a whole T3rDataPackageXML but reads only its packagenum and attachinfo; returns the
     * number of rows removed.
     */
    @Delete({
        "delete from T3R_DATA_PACKAGE_XML",
        "where PACKAGENUM = #{packagenum,jdbcType=VARCHAR}",
        "and ATTACHINFO = #{attachinfo,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(T3rDataPackageXML dataPackageXml);

    @Insert({
        "insert into T3R_DATA_PACKAGE_XML (PACKAGENUM, ATTACHINFO)",
        "values (#{packagenum,jdbcType=VARCHAR}, #{attachinfo,jdbcType=VARCHAR})"
    })
    int insert(T3rDataPackageXML dataPackageXml);

    int insertSelective(T3rDataPackageXML dataPackageXml);
    
    /**
     * [按照包清单获取包中XML内容]
     * @param packagenum 包编号清单
     */
    List<T3rDataPackageXML> getDataPackageXML(String[] packagenum);
}
