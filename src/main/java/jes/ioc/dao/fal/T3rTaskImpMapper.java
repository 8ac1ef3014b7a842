/*
 * Row-level access to T3R_TASK_IMP, which holds one task instance per template key and data date.
 * GB_DATA_DT is carried in the buocmonth property. The extended T3rTaskImpMapperDao adds the
 * listing and counting queries.
 */
package jes.ioc.dao.fal;

import jes.ioc.entity.fal.T3rTaskImp;
import jes.ioc.entity.fal.T3rTaskImpKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface T3rTaskImpMapper extends T3rTaskImpMapperDao{
    /**
     * Both key parts must match, so only the single instance for that template and date is
     * removed.
     */
    @Delete({
        "delete from T3R_TASK_IMP",
        "where TASK_TMP_KEY = #{taskTmpKey,jdbcType=VARCHAR}",
          "and GB_DATA_DT = #{buocmonth,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(T3rTaskImpKey key);

    @Insert({
        "insert into T3R_TASK_IMP (TASK_TMP_KEY, GB_DATA_DT, ",
        "STATUS)",
        "values (#{taskTmpKey,jdbcType=VARCHAR}, #{buocmonth,jdbcType=VARCHAR}, ",
        "#{status,jdbcType=VARCHAR})"
    })
    int insert(T3rTaskImp record);

    int insertSelective(T3rTaskImp record);

    @Select({
        "select",
        "TASK_TMP_KEY, GB_DATA_DT, STATUS",
        "from T3R_TASK_IMP",
        "where TASK_TMP_KEY = #{taskTmpKey,jdbcType=VARCHAR}",
          "and GB_DATA_DT = #{buocmonth,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    T3rTaskImp selectByPrimaryKey(T3rTaskImpKey key);

    int updateByPrimaryKeySelective(T3rTaskImp record);

    /**
     * STATUS is the only non-key column, so this statement changes nothing but an instance's
     * status. The two key columns select the row to update.
     */
    @Update({
        "update T3R_TASK_IMP",
        "set STATUS = #{status,jdbcType=VARCHAR}",
        "where TASK_TMP_KEY = #{taskTmpKey,jdbcType=VARCHAR}",
          "and GB_DATA_DT = #{buocmonth,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(T3rTaskImp record);
}
