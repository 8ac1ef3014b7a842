/*
 * Queries over task instances: a provider-built paged list with its count, a count of all
 * instances of a template, and lists of data dates that still have instances not in FINISH status.
 */
package jes.ioc.dao.fal;

import java.util.List;
import java.util.Map;

import jes.fal.common.SqlProvider;
import jes.ioc.entity.fal.T3rTaskImp;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface T3rTaskImpMapperDao {
	@SelectProvider(type=SqlProvider.class , method = "getTaskInstances")
	@ResultMap(value="MapWithName")
    List<T3rTaskImp> getTaskInstances(RowBounds rb , Map<String, String> params);

	@SelectProvider(type=SqlProvider.class , method = "getInstancesCountByTemplateKey")
    int getInstancesCountByTemplateKey(Map<String, String> params);
	
	/**
	 * Counts every instance of the template regardless of STATUS, unlike the provider-built count,
	 * which takes a filter map.
	 */
	@Select({"select count(*)",
        "from T3R_TASK_IMP",
        "where TASK_TMP_KEY = #{0}"	})
	int getAllInstancesCountByTemplateKey(String taskTmpKey);
	
	/**
	 * Data dates of the flow's organs whose instance (same template and GB_DATA_DT) is not finished.
	 * The first parameter is bound to f.OBJCODE and the second to f.SS_ID.
	 */
	@Select("SELECT distinct o.GB_DATA_DT FROM T3R_TASK_ORG_IMP o join T3R_TASK_IMP i on o.TASK_TMP_KEY = i.TASK_TMP_KEY and o.GB_DATA_DT = i.GB_DATA_DT and i.STATUS !='FINISH' WHERE EXISTS "
			+ "( SELECT r.ORGANKEY FROM T3R_ORGAN_FLOW f JOIN T3R_ORGAN_FLOW_REL r ON f.FLOWID = r.FLOWID WHERE f.OBJCODE =#{0} "
			+ "AND f.SS_ID=#{1} AND r.ORGANKEY = o.ORG_ID)")
	List<String> getListBuocmonth(String objcode, String ssId);
	
	/**
	 * Returns one map per distinct date across all templates, newest first. The != test also drops
	 * rows whose STATUS is NULL.
	 */
	@Select({"select distinct t.GB_DATA_DT ",
			 "from t3r_task_imp t ",
			 "where t.status !='FINISH' order by t.GB_DATA_DT desc"})
	List<Map<String, String>> getListBuocmonth2();
}
