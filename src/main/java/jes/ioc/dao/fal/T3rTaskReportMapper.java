/*
 * Maintains the template-to-report links in T3R_TASK_REPORT, one row per report key.
 * getTemplateCheckReport reads these rows to flag reports as checked.
 */
package jes.ioc.dao.fal;

import java.util.List;

import jes.ioc.entity.fal.T3rTaskReport;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;

public interface T3rTaskReportMapper {
    @Insert({
        "insert into T3R_TASK_REPORT (REPORTKEYS, TASK_TMP_KEY)",
        "values (#{reportkeys,jdbcType=VARCHAR}, #{taskTmpKey,jdbcType=VARCHAR})"
    })
    int insert(T3rTaskReport record);

    int insertSelective(T3rTaskReport record);
    
    /**
     * Removes all links of a template at once. A new report set can then be written by calling
     * this and inserting one row per key.
     */
    @Delete({
        "delete from T3R_TASK_REPORT",
        "where TASK_TMP_KEY = #{taskTmpKey,jdbcType=VARCHAR}"
    })
    int deleteByTaskTmpKey(String taskTmpKey);
    
    /**
     * MyBatis returns an empty list when the template has no links.
     */
    @Select({
        "select",
        "REPORTKEYS",
        "from T3R_TASK_REPORT",
        "where TASK_TMP_KEY = #{taskTmpKey,jdbcType=VARCHAR}"
    })
    List<String> selectByTaskTmpKey(String taskTmpKey);
}
