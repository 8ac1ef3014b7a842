/*
 * Static helpers for blank checks, JSON conversion through Jackson 1.x and ${KEY} template
 * filling. One shared mapper does all JSON work, and its checked IOExceptions come back as
 * RuntimeException so callers need no throws clause.
 */
package jes.utils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 字符串及JSON工具
 */
public class StringUtil {

	/**
	 * Shared by every JSON call and never reconfigured here.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** 模板占位符${KEY} */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	/** null或空串 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** null，或toString()为空白 */
	public static boolean isEmpty(Object o) {
		// Unlike isEmpty(String), whitespace-only text counts as empty. Overloads are chosen by
		// static type, so "  " held in a String variable is not empty, but the same value passed
		// as an Object is.
		return o == null || o.toString().trim().length() == 0;
	}

	/** null、空串或只有空白字符 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/** 对象转JSON字符串 */
	public static String jsonFromObject(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (IOException e) {
			throw new RuntimeException("对象转JSON失败", e);
		}
	}

	/** JSON数组转List，对象元素为LinkedHashMap */
	public static List listFromjson(String json) {
		try {
			// The raw List.class lets Jackson pick element types: JSON objects become maps and
			// numbers become boxed values. Input that is not a JSON array fails and is rethrown
			// with the text in the message.
			return MAPPER.readValue(json, List.class);
		} catch (IOException e) {
			throw new RuntimeException("JSON转List失败：" + json, e);
		}
	}

	/** 把模板中的${KEY}替换为values中KEY的值（值为null替换为空串，values中没有的KEY保留原样） */
	public static String makeTruthString(String template, Map values) {
		Matcher m = PLACEHOLDER.matcher(template);
		StringBuffer sb = new StringBuffer();
		// Each match is either replaced or copied back unchanged. For example, "a=${X}, b=${Y}"
		// with values {X=1} gives "a=1, b=${Y}".
		while (m.find()) {
			String key = m.group(1);
			String text = m.group();
			if (values != null && values.containsKey(key)) {
				Object v = values.get(key);
				text = v == null ? "" : v.toString();
			}
			// Quoting keeps a value containing $ or \ from being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(text));
		}
		// Copies the text after the last match. With no placeholders the template comes back
		// unchanged.
		m.appendTail(sb);
		return sb.toString();
	}

	/** 树节点文本：[id]name */
	public static String idNameText(String id, String name) {
		return "[" + id + "]" + name;
	}
}
