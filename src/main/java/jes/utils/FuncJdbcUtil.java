/*
 * Builds SQL function text by plain concatenation, e.g. nvl("A", "0") gives coalesce(A,0).
 */
package jes.utils;

/**
 * SQL函数文本
 */
public class FuncJdbcUtil {

	/** 空值替换：expr为null时取defaultExpr（coalesce，Oracle与H2均支持） */
	public static String nvl(String expr, String defaultExpr) {
		return "coalesce(" + expr + "," + defaultExpr + ")";
	}
}
