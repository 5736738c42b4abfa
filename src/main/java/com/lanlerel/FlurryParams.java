/*
 * Collects string key/value event parameters and a timed flag for FlurryInterface.SendEvent; a
 * repeated key in AddParam overwrites the earlier value.
 */
package com.lanlerel;

import java.util.HashMap;
import java.util.Map;

public class FlurryParams
{
	FlurryParams()
	{
		m_Params = new HashMap<String,String>();
		m_Timed  = false;
	}

    public void SetTimed(boolean iTimed)
    {
        m_Timed = iTimed;
    }
    public void AddParam(String iKey, String iValue)
    {
        m_Params.put(iKey, iValue);
    }
    public  Map<String, String> m_Params;
    public  boolean             m_Timed;
}
