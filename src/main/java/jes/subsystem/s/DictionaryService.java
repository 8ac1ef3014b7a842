/*
 * Turns dictionary rows into lists of two-key maps and into key-indexed maps, each cached per
 * dictionary type in a ConcurrentHashMap for the life of the service. The map view is built from
 * the list view, so one database read per type feeds both, and once a type is cached later changes
 * to its rows are not read again.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.subsystem.dao.DictionaryMapper;
import jes.tools.Entry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据字典（JES_DICTIONARY）。每个字典类型第一次使用时读库，以后取缓存。
 * 每个字典项是一个 Map，键 "key" 为 DICT_KEY，键 "value" 为 DICT_VALUE。
 */
@Service
public class DictionaryService {

	@Autowired
	private DictionaryMapper dictionaryMapper;

	private final Map<String, List<Map<String, Object>>> listCache = new ConcurrentHashMap<String, List<Map<String, Object>>>();

	private final Map<String, Map<String, Object>> mapCache = new ConcurrentHashMap<String, Map<String, Object>>();

	/**
	 * 字典项列表，按 DICT_KEY 排序。
	 */
	public List<Map<String, Object>> getDictListFromCache(String dictType) {
		List<Map<String, Object>> list = listCache.get(dictType);
		// A type with no rows caches an empty list, so it is not queried again either.
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			for (Entry<String, String> entry : dictionaryMapper.selectByType(dictType)) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("key", entry.getKey());
				item.put("value", entry.getValue());
				list.add(item);
			}
			listCache.put(dictType, list);
		}
		return list;
	}

	/**
	 * 以 DICT_KEY 为键的字典项。
	 */
	public Map<String, Object> getDictMapFromCache(String dictType) {
		Map<String, Object> map = mapCache.get(dictType);
		if (map == null) {
			map = new LinkedHashMap<String, Object>();
			for (Map<String, Object> item : getDictListFromCache(dictType)) {
				// LinkedHashMap keeps the DICT_KEY order of the list; a duplicate DICT_KEY keeps
				// the last item.
				map.put((String) item.get("key"), item);
			}
			mapCache.put(dictType, map);
		}
		return map;
	}
}
