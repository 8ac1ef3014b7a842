/*
 * Serves verification configurations and check results: paged lists, a result count, deletion by
 * id, and a preview SQL built for one configuration from its column values.
 */
package jes.ioc.s.fal;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.fal.T30VerifyConfigDAO;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class T30VerifyConfigService {
    private static final Logger logger = Logger.getLogger(T30VerifyConfigService.class);

    @Autowired
    private T30VerifyConfigDAO t30VerifyConfigDAO;

    public List getT30VerifyConfigList(int pageIndex, int pageSize, Map<String, String> params) {
        // pageIndex is passed to RowBounds as a row offset.
        RowBounds rowBounds = new RowBounds(pageIndex, pageSize);
        return t30VerifyConfigDAO.getT30VerifyConfigList(rowBounds, params);
    }

    public int deleteT30VerifyConfig(String verifyId) {
        return t30VerifyConfigDAO.deleteT30VerifyConfig(verifyId);
    }

    public String getVerifySqlView(String verifyId) {
        // Both the configuration and its rule must exist, since their maps are read without a null
        // check.
        Map<String, String> verifyConfig = t30VerifyConfigDAO.getVerifyConfig(verifyId);
        String rule_id = verifyConfig.get("RULE_ID");
        Map<String, String> ruledf = t30VerifyConfigDAO.getRuleDF(rule_id);
        // The first substitution fills the rule's DEMO_SQL with the configuration's values and
        // stores the result as demoSql. The view template is filled next, so ${demoSql} expands to
        // the finished rule condition.
        verifyConfig.put("demoSql", StringUtil.makeTruthString(ruledf.get("DEMO_SQL"), verifyConfig));
        // Each result column is a ${...} placeholder filled from verifyConfig, and KEY_COL_ID and
        // TABLE_NAME are inserted as SQL identifiers rather than quoted literals.
        String verifyViewSql = " select '${SS_ID}' AS SS_ID,'${TABLE_NAME}' as TABLE_NAME,gb_organkey AS ORG_ID,gb_data_dt AS DATA_DT,${KEY_COL_ID} as BUS_ID,'${COL_NAME}' as COL_NAME,'${RULE_IMP_ID}' as RULE_IMP_ID,'${RULE_ID}' as RULE_ID,'${ERROR_LEVEL}' as ERROR_LEVEL,'${RULE_DES}' as RULE_DES  from ${TABLE_NAME}  where (${demoSql}) ";
        verifyViewSql = StringUtil.makeTruthString(verifyViewSql, verifyConfig);
        logger.info(verifyViewSql);
        return verifyViewSql;
    }

    public List<Map<String, String>> getT30CheckResultList(int pageIndex, int pageSize, Map<String, String> params) {
        RowBounds rowBounds = new RowBounds(pageIndex, pageSize);
        return t30VerifyConfigDAO.getT30CheckResultList(rowBounds, params);
    }

    /**
     * Takes the same filter map as getT30CheckResultList and gives the total needed for paging.
     */
    public int getT30CheckResultListCount(Map<String, String> params) {
        return t30VerifyConfigDAO.getT30CheckResultListCount(params);
    }
}
