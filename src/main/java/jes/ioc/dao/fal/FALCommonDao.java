/*
 * MyBatis mapper for lookups used across the module: the institution list, the distinct data
 * dates, the main report forms, and the next value of a database sequence.
 */
package jes.ioc.dao.fal;

import java.util.HashMap;
import java.util.List;

import org.apache.ibatis.annotations.Select;

public interface FALCommonDao {
    @Select("select distinct r.ORG_ID,i.INST_NAME from T3R_TASK_ORG_IMP r JOIN JES_INST i ON r.ORG_ID = i.INST_ID")
    public List<HashMap<String,String>> getInstList();
    @Select("select distinct GB_DATA_DT,'a' from T3R_TASK_IMP order by GB_DATA_DT desc")
    public List<HashMap<String,String>> getBuocmonth();
    @Select("select  REPORT_KEY,REPORT_NAME,SS_ID from T30_REPORT_FORM where MAIN_TABLE_FLAG='Y'  and flag='Y' ")
    public List<HashMap<String, String>> getReportNameList();
    /**
     * Each call advances the sequence, so a value is used up even if the caller throws it away.
     */
    @Select("SELECT FAL_SNCODE.NEXTVAL FROM DUAL")
    public String getNextSquence();


}
