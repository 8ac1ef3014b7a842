/*
 * Plain mutable key/value pair with a no-arg constructor and setters; DictionaryService reads
 * getKey and getValue from the dictionary query results.
 */
package jes.tools;

/**
 * 键值对（下拉框数据），MyBatis将DICT_KEY映射为key、DICT_VALUE映射为value
 */
public class Entry<K, V> {

	private K key;
	private V value;

	public Entry() {
	}

	public Entry(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public void setKey(K key) {
		this.key = key;
	}

	public V getValue() {
		return value;
	}

	public void setValue(V value) {
		this.value = value;
	}
}
