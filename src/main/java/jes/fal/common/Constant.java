/*
 * Builds, once at class load, an unmodifiable list of id/name maps with one entry per
 * FrequenceType from getAll, and declares a flow-id key constant.
 */
package jes.fal.common;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.tools.EasyMap;
import jes.tools.frequence.FrequenceType;

/**
 * 功能：常量信息类
 */
public class Constant {

	/** 频度类型模型 */
	public static final List<Map<String, String>> FREQUENCE_MODLE;

	static {
		List<Map<String, String>> modle = new LinkedList<Map<String, String>>();

		for (FrequenceType ft : FrequenceType.getAll()) {
			modle.add(new EasyMap().putValue("id", ft.getValueString())
					.putValue("name", ft.getCnName()));
		}
		// The list is wrapped read-only, so callers sharing this static field cannot add or remove
		// entries.
		FREQUENCE_MODLE = Collections.unmodifiableList(modle);
	}

	public static final String FAL_FLOW_ID="FAL_FLOW_ID";
}
