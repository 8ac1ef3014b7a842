/*
 * Inserts and deletes the reports attached to a task instance in T3R_TASK_REPORT_IMP, keyed by
 * template, report key and data date. The reportDate property fills GB_DATA_DT.
 */
package jes.ioc.dao.fal;

import jes.ioc.entity.fal.T3rTaskReportImp;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;

public interface T3rTaskReportImpMapper {

	@Insert({
        "insert into T3R_TASK_REPORT_IMP (TASK_TMP_KEY, REPORTKEYS, ",
        "GB_DATA_DT)",
        "values (#{taskTmpKey,jdbcType=VARCHAR}, #{reportkeys,jdbcType=VARCHAR}, ",
        "#{reportDate,jdbcType=VARCHAR})"
    })
    int insert(T3rTaskReportImp record);

    int insertSelective(T3rTaskReportImp record);
    
    @Delete({
        "delete from T3R_TASK_REPORT_IMP",
        "where TASK_TMP_KEY = #{taskTmpKey,jdbcType=VARCHAR} and REPORTKEYS=#{reportkeys,jdbcType=VARCHAR} and GB_DATA_DT=#{reportDate,jdbcType=VARCHAR}"
    })
    void deleteTaskReportImp(T3rTaskReportImp record);
    
    /**
     * Removes every report row of one instance (template #{0}, date #{1}) and returns the count.
     * deleteTaskReportImp instead needs all three key values and returns nothing.
     */
    @Delete({
        "delete from T3R_TASK_REPORT_IMP",
        "where TASK_TMP_KEY = #{0} and GB_DATA_DT=#{1}"
    })
    int deleteTaskImpReports(String taskTmpKey,String buocmonth);
    

}
