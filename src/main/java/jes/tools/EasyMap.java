/*
 * A HashMap whose putValue returns the map itself, so several puts chain in one expression.
 */
package jes.tools;

import java.util.HashMap;

/**
 * 可链式赋值的Map：new EasyMap().putValue(k1, v1).putValue(k2, v2)
 */
public class EasyMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/** put后返回自身，便于链式调用 */
	public EasyMap<K, V> putValue(K key, V value) {
		put(key, value);
		return this;
	}
}
