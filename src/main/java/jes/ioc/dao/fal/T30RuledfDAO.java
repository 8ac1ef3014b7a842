/*
 * MyBatis mapper that pages rule definitions. selectCount gives the total for a filter and
 * getT30RuledfList returns one page; a RowBounds with offset 20 and limit 10 yields rows 21 to 30.
 */
package jes.ioc.dao.fal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface T30RuledfDAO {
	
	@SelectProvider(type = FalSqlProvider.class, method = "t30RuledfListPagecount")
	public int selectCount(Map<String, String> filterMap);
	
	@SelectProvider(type = FalSqlProvider.class, method = "t30RuledfList")
	public List<HashMap<String, String>> getT30RuledfList(RowBounds rd,Map<String, String> filterMap);
}
