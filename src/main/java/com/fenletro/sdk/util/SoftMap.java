/*
 * Stores each value behind a SoftReference in refs, so get, containsKey and remove report a value
 * the collector has cleared as missing.
 */
package com.fenletro.sdk.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 值用软引用保存的Map: 内存不足时值可被回收,回收后读作不存在
 */
public class SoftMap<K, V> extends HashMap<K, V> {

	private final HashMap<K, SoftReference<V>> refs = new HashMap<K, SoftReference<V>>();

	@Override
	public V put(K key, V value) {
		SoftReference<V> old = refs.put(key, new SoftReference<V>(value));
		// Returns the previous value if it is still reachable, otherwise null.
		return old == null ? null : old.get();
	}

	@Override
	public V get(Object key) {
		SoftReference<V> ref = refs.get(key);
		return ref == null ? null : ref.get();
	}

	@Override
	public boolean containsKey(Object key) {
		// Goes through get, so a key whose value was cleared, or was stored as null, counts as
		// absent.
		return get(key) != null;
	}

	@Override
	public V remove(Object key) {
		SoftReference<V> ref = refs.remove(key);
		return ref == null ? null : ref.get();
	}

	@Override
	public void clear() {
		refs.clear();
	}
}
