package com.jalvedex.core;

import java.util.HashMap;

/**
 * A DelegateList per key.
 */
public final class DelegateMap<K, V> {
	private final HashMap<K, DelegateList<V>> lists = new HashMap<K, DelegateList<V>>();

	public void put(K key, V delegate) {
		DelegateList<V> list = lists.get(key);
		if (list == null) {
			list = new DelegateList<V>();
			lists.put(key, list);
		}
		if (!list.contains(delegate))
			list.add(delegate);
	}

	public void remove(K key, V delegate) {
		DelegateList<V> list = lists.get(key);
		if (list != null)
			list.remove(delegate);
	}

	public DelegateList<V> getList(K key) {
		return lists.get(key);
	}
}
