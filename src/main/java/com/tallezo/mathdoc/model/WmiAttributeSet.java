package com.tallezo.mathdoc.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Named attributes of a model.
 */
public class WmiAttributeSet {
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public void addAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/** Returns the attribute's value, or null when it is not set. */
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	void addAttributes(WmiAttributeSet set) {
		attributes.putAll(set.attributes);
	}
}
