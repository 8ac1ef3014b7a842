/*
 * Inserts and deletes the organs assigned to a task instance in T3R_TASK_ORG_IMP. The reportDate
 * property is written to GB_DATA_DT.
 */
package jes.ioc.dao.fal;

import jes.ioc.entity.fal.T3rTaskOrgImp;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;

public interface T3rTaskOrgImpMapper {

    @Insert({
        "insert into T3R_TASK_ORG_IMP (TASK_TMP_KEY, ORG_ID, ",
        "GB_DATA_DT)",
        "values (#{taskTmpKey,jdbcType=VARCHAR}, #{orgId,jdbcType=VARCHAR}, ",
        "#{reportDate,jdbcType=VARCHAR})"
    })
    int insert(T3rTaskOrgImp record);

    int insertSelective(T3rTaskOrgImp record);
    
    @Delete({
        "delete from T3R_TASK_ORG_IMP",
        "where TASK_TMP_KEY = #{taskTmpKey,jdbcType=VARCHAR} and ORG_ID=#{orgId,jdbcType=VARCHAR} and GB_DATA_DT=#{reportDate,jdbcType=VARCHAR}"
    })
    void deleteTaskOrgImp(T3rTaskOrgImp record);
    
    /**
     * Clears all organ rows of one instance in a single statement and returns how many were
     * removed. deleteTaskOrgImp, by contrast, removes one organ and returns no count.
     */
    @Delete({
        "delete from T3R_TASK_ORG_IMP",
        "where TASK_TMP_KEY = #{0} and GB_DATA_DT=#{1}"
    })
    int deleteTaskImpOrgs(String taskTmpKey,String buocmonth);
}
