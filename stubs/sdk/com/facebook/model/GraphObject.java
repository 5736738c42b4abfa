// Stand-in for the Facebook SDK 3.x: the JSON a Graph request answered.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject
{
	private final JSONObject m_Json;

	public GraphObject(JSONObject json)
	{
		m_Json = json;
	}

	public JSONObject getInnerJSONObject()
	{
		return m_Json;
	}
}
