/*
 * MyBatis mapper for T30_RDEPEND_TYPE, a table keyed by TYPE_DEFINE with one data column, THE_SQL,
 * stored as a VARCHAR. Insert, select, update and delete each work on the single row picked by
 * that key, and the two selective methods are bound to statements by method name.
 */
package jes.ioc.dao.fal;

import jes.ioc.entity.fal.T30rdependType;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface T30rdependTypeMapper {
    @Delete({
        "delete from T30_RDEPEND_TYPE",
        "where TYPE_DEFINE = #{typeDefine,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String typeDefine);

    @Insert({
        "insert into T30_RDEPEND_TYPE (TYPE_DEFINE, THE_SQL)",
        "values (#{typeDefine,jdbcType=VARCHAR}, #{theSql,jdbcType=VARCHAR})"
    })
    int insert(T30rdependType record);

    int insertSelective(T30rdependType record);

    @Select({
        "select",
        "TYPE_DEFINE, THE_SQL",
        "from T30_RDEPEND_TYPE",
        "where TYPE_DEFINE = #{typeDefine,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    T30rdependType selectByPrimaryKey(String typeDefine);

    int updateByPrimaryKeySelective(T30rdependType record);

    /**
     * Only THE_SQL is rewritten, because TYPE_DEFINE appears only in the where clause; a null
     * theSql sets the column to null.
     */
    @Update({
        "update T30_RDEPEND_TYPE",
        "set THE_SQL = #{theSql,jdbcType=VARCHAR}",
        "where TYPE_DEFINE = #{typeDefine,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(T30rdependType record);
}
