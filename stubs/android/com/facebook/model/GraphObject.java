/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a Graph answer's properties.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
	private final JSONObject properties;

	public GraphObject(JSONObject properties) {
		this.properties = properties;
	}

	public Object getProperty(String name) {
		return properties.opt(name);
	}

	@Override
	public String toString() {
		return properties.toString();
	}
}
