/*
 * Wraps a key-value map so it can travel as a Transferrable. toDictionary nests the whole map
 * under one "contextmap" entry of a dictionary tagged with this class's name, and fromDictionary
 * replaces the field with whatever map that entry holds.
 */
package com.valrivel.shared;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Transferrable;

public class ContextTransferrable implements Transferrable {
	public Dictionary/*<Object, Object>*/ contextMap = DictionaryFactory.create();

	public ContextTransferrable() {
		
	}

	/**
	 * Builds a context that holds one entry. The field initializer has already created the map
	 * before this body runs, so put has a target.
	 */
	public ContextTransferrable(String key, Object val) {
		contextMap.put(key, val);

	}

	/**
	 * The entry name "contextmap" must match the literal read back in fromDictionary.
	 */
	public final Dictionary toDictionary() {
		Dictionary ctx = DictionaryFactory.create(ContextTransferrable.class.getName());
		ctx.put("contextmap", contextMap);
		return ctx;
	}

	public final void fromDictionary(Dictionary data) {
		contextMap = (Dictionary) data.get("contextmap");
	}

	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((contextMap == null) ? 0 : contextMap.hashCode());
		return result;
	}

	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContextTransferrable other = (ContextTransferrable) obj;
		if (contextMap == null) {
			if (other.contextMap != null)
				return false;
		} else {
			// Walks the keys of this object's map and compares each value with the value the other
			// map returns for the same key. A null value here matches only when the other map's
			// get also yields null.
			Object[] keys = contextMap.keys();
			for (int i = 0; i < keys.length; i++) {
				Object val1 = contextMap.get(keys[i]);
				Object val2 = other.contextMap.get(keys[i]);
				if (val1 != null) {
					if (!val1.equals(val2))
						return false;
				} else if (val2 != null)
					return false;
			}
		}
		return true;
	}
}
