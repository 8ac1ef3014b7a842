/*
 * Returns one page of rule definitions. The JS_FLAG and PARA_FLAG codes are replaced with display
 * values from the cached YN_DICT dictionary, and RULE_TYPE with values from FAL_RULE_TYPE.
 */
package jes.ioc.s.fal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.fal.T30RuledfDAO;
import jes.subsystem.s.DictionaryService;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class T30RuledfService {
    private static final Logger logger = Logger.getLogger(T30RuledfService.class);

    @Autowired
    private T30RuledfDAO t30RuledfDAO;

    @Autowired
    private DictionaryService dictionaryService;

    public List getT30RuledfList(int pageIndex, int pageSize, Map<String, String> map) {
        // MyBatis RowBounds takes an offset and a limit, so pageIndex is a row offset, not a page
        // number.
        RowBounds rowBounds = new RowBounds(pageIndex, pageSize);
        List s30RuleList = t30RuledfDAO.getT30RuledfList(rowBounds, map);
        Map<String, Object> ynDictMap = dictionaryService.getDictMapFromCache("YN_DICT");
        Map<String, Object> ruleTypeMap = dictionaryService.getDictMapFromCache("FAL_RULE_TYPE");
        List list = new ArrayList();
        for (Object o : s30RuleList) {
            // Each row must be a HashMap and is changed in place. Each code must have a dictionary
            // entry, or the lookup returns null and throws NullPointerException. For example,
            // JS_FLAG "1" becomes the "value" of YN_DICT entry "1".
            HashMap<String, Object> map1 = (HashMap) o;
            map1.put("JS_FLAG", ((Map) ynDictMap.get(map1.get("JS_FLAG"))).get("value"));
            map1.put("PARA_FLAG", ((Map) ynDictMap.get(map1.get("PARA_FLAG"))).get("value"));
            map1.put("RULE_TYPE", ((Map) ruleTypeMap.get(map1.get("RULE_TYPE"))).get("value"));
            list.add(map1);
        }
        return list;
    }
}
