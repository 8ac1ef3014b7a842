/*
 * Holds shared constants for FAL messages, report paths and templates, plus a read-only map from a
 * system code to its detail primary-key column, built once in a static block.
 */
package jes.fal.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：FAL公用信息类
 */
public class FalCommon {

	/** 根机构代码 */
	public static final String ORG_ROOT = "000000";

	/** 资源类型为：FAL */
	public static final String FAL_APP_TYPE = "FAL";

	/** 任务类型为：TT */
	public static final String FAL_TT_TYPE = "TT";

	public static final String FAL_TT_TEMPLATE = "TT.vm";
	public static final String FAL_TT_TEMPLATE_PATH = "vm.fal.report";
	/** FAL信息字符编码 */
	public static final String FAL_MSG_CHARACTER_ENCODING = "GB18030";

	/** 接收报文长度 */
	public static final Integer FAL_MSG_SIZE = 5000;
	/**
	 * The escaped backslashes give this relative path Windows-style separators.
	 */
	public static final String FAL_REPORT_SEND_PATH="FALData\\Send\\";
	
	public static final String GENERATE_PATH="REPORTS";
	
	public static final String REPORTS_RECEIPT="RECEIPT";
	
	public static final String DATA_PACKAGE_TYPE="1";
	/*************************************************************************************************
	 * 系统相关信息
	 */
	/** 各系统细节主键 */
	private static Map<String,String> sysPkMap;
	static{
		sysPkMap = new HashMap<String,String>();
		sysPkMap.put("FAL","GB_RECORDNUM");
		sysPkMap.put("CWD", "RPTNO");		
		sysPkMap.put("EXD","NODE_CODE");
		// The field is reassigned to an unmodifiable view after being filled, so callers of
		// sysPKMap cannot alter its three entries.
		sysPkMap = Collections.unmodifiableMap(sysPkMap);
	}
	/** 获得SYSPKMAP */
	public static Map<String, String> sysPKMap() {
		return sysPkMap;
	}
}
