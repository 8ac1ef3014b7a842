/*
 * MyBatis mapper for the verification-config screen. It covers filtered counts paired with
 * RowBounds pages of configs and check results, removal by rule id, toggling enable, and
 * single-row reads of a config and its rule definition.
 */
package jes.ioc.dao.fal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.fal.T30VerifyConfig;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface T30VerifyConfigDAO {
	
	@SelectProvider(type = FalSqlProvider.class, method = "t30VerifyConfigPagecount")
	public int selectCount(Map<String, String> filterMap);
	
	@SelectProvider(type = FalSqlProvider.class, method = "t30VerifyConfigList")
	public List<HashMap<String, String>> getT30VerifyConfigList(RowBounds rd,Map<String, String> filterMap);
	
	/**
	 * The single String binds to the placeholder regardless of its name.
	 */
	@Delete({
        "delete from t30_verify_config",
        "where RULE_IMP_ID=#{RULE_IMP_ID,jdbcType=VARCHAR}"
    })
	public int deleteT30VerifyConfig(String VerifyConfigId);
	/**
	 * Changes only enable; every other column of the config keeps its value.
	 */
	@Update({
        "update t30_verify_config",
        "set enable = #{enable,jdbcType=VARCHAR}",
        "where rule_imp_id = #{ruleImpId,jdbcType=VARCHAR}"
    })
	public int updateT30VerifyConfig(T30VerifyConfig verifyConfig);
	
	@Select("select RULE_ID,RULE_NAME,RULE_TYPE,JS_FLAG,PARA_FLAG,DEMO_SQL from t30_rule_df where rule_id=#{rule_id,jdbcType=VARCHAR}")
	public Map<String, String> getRuleDF(String rule_id);
	/**
	 * A null FILTER_SQL comes back as the always-true condition 1=1, so that column is never null
	 * in the result.
	 */
	@Select({"SELECT RULE_IMP_ID,SS_ID,TABLE_NAME,KEY_COL_ID,COL_ID,RULE_ID,RULE_DES,PARA1,",
			"case when FILTER_SQL is null then '1=1' else FILTER_SQL end as FILTER_SQL,",
			"REG_TYPE,ENABLE,PARA2,PARA3,RULE_GROUP_ID,COL_NAME,ERROR_LEVEL,PARA4,PARA5",
			" from T30_VERIFY_CONFIG WHERE rule_imp_id=#{rule_imp_id,jdbcType=VARCHAR}"})
	public Map<String, String> getVerifyConfig(String rule_imp_id);
	/**
	 * Pair this with getT30CheckResultListCount on the same filter map to get the total behind a
	 * page.
	 */
	@SelectProvider(type = FalSqlProvider.class, method = "getT30CheckResultList")
	public List<Map<String, String>> getT30CheckResultList(RowBounds rd, Map<String, String> filerMap);
	@SelectProvider(type = FalSqlProvider.class, method = "getT30CheckResultListCount")
	public int getT30CheckResultListCount(Map<String, String> filerMap);
}
