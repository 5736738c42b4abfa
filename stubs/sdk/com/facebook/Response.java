// Stand-in for the Facebook SDK 3.x: a Graph request's answer, its JSON or its error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response
{
	private final GraphObject m_GraphObject;
	private final FacebookRequestError m_Error;

	Response(GraphObject graphObject, FacebookRequestError error)
	{
		m_GraphObject = graphObject;
		m_Error = error;
	}

	public GraphObject getGraphObject()
	{
		return m_GraphObject;
	}

	public FacebookRequestError getError()
	{
		return m_Error;
	}
}
