/*
 * Stand-in for the platform's sign-in service: the real service is not part of this project.
 * Every request and every background thread is signed in as the user named by the setting
 * login.userId (jes.properties or System property, read through JesConfig); there is no password,
 * session or permission check here.
 */
package jes.pub.runtime;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.Inst;
import jes.pub.entity.User;
import jes.subsystem.dao.InstMapper;

/**
 * 登录信息。
 */
public class Login {
	/**
	 * volatile so that, with the double-checked lock below, other threads see the map only once it
	 * is fully built.
	 */
	private static volatile Map<String, Inst> cachedBank;

	private final String userId;

	Login(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Returns a new User on each call, with only userId set.
	 */
	public User getUser() {
		User user = new User();
		user.setUserId(userId);
		return user;
	}

	/**
	 * 全部机构（JES_INST），按 INST_ID 取；第一次调用时通过 instMapper 读取，以后使用缓存。
	 */
	public static Map<String, Inst> getCachedBank(InstMapper instMapper) {
		// Built once per JVM. instMapper is used only on the first call, and later changes to
		// JES_INST are not seen.
		if (cachedBank == null) {
			synchronized (Login.class) {
				if (cachedBank == null) {
					List<Inst> insts = instMapper.selectAll();
					Map<String, Inst> banks = new LinkedHashMap<String, Inst>();
					for (Inst inst : insts) {
						// A repeated INST_ID replaces the earlier Inst but keeps its original
						// position.
						banks.put(inst.getInstId(), inst);
					}
					cachedBank = banks;
				}
			}
		}
		return cachedBank;
	}
}
