/*
 * Builds JavaScript snippets that pages embed. getTabCreatorScript serializes a subsystem's main
 * reports as a JSON reportTabs array. It then adds a script that creates one span per report
 * inside a new div appended to the body. getDataCheckNotPassResultScript returns a constant
 * JavaScript literal.
 */
package jes.ioc.s.uform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.uform.CommonDao;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 页面脚本中嵌入的JS片段
 */
@Service
public class ContentProvider {

	@Autowired
	private CommonDao commonDao;

	/**
	 * 子系统报表页签：reportTabs为[{id:REPORT_KEY,title:REPORT_NAME}]，每个报表在页面上生成一个页签
	 * （div#reportTabs中的span.report-tab，id为reportTab_加REPORT_KEY）
	 */
	public String getTabCreatorScript(String ssId) {
		List<Map<String, Object>> tabs = new ArrayList<Map<String, Object>>();
		// Tabs keep the query's REPORT_KEY order. An empty result gives an empty array and an
		// empty tab bar.
		for (Map<String, Object> report : commonDao.getReportNamesBySsId(ssId)) {
			Map<String, Object> tab = new HashMap<String, Object>();
			tab.put("id", report.get("REPORT_KEY"));
			tab.put("title", report.get("REPORT_NAME"));
			tabs.add(tab);
		}
		// The report name is added with createTextNode, so it is shown as text and any markup in
		// it is not parsed.
		return "var reportTabs = " + StringUtil.jsonFromObject(tabs) + ";\n"
				+ "(function (tabs) {\n"
				+ "\tvar bar = document.createElement('div');\n"
				+ "\tbar.id = 'reportTabs';\n"
				+ "\tfor (var i = 0; i < tabs.length; i++) {\n"
				+ "\t\tvar tab = document.createElement('span');\n"
				+ "\t\ttab.id = 'reportTab_' + tabs[i].id;\n"
				+ "\t\ttab.className = 'report-tab';\n"
				+ "\t\ttab.appendChild(document.createTextNode(tabs[i].title));\n"
				+ "\t\tbar.appendChild(tab);\n"
				+ "\t}\n"
				+ "\tdocument.body.appendChild(bar);\n"
				+ "})(reportTabs);\n";
	}

	/**
	 * 数据校验页的“校验不通过原因”开关表达式；其他页面传入的是'N'
	 */
	public String getDataCheckNotPassResultScript() {
		return "'Y'";
	}
}
