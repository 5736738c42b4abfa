// Stand-in for the Kiip rewards SDK: the reward offer a saved moment earns.
package me.kiip.sdk;

public class Poptart
{
	final Kiip m_Kiip;
	final String m_Content;
	final int m_Quantity;

	Poptart(Kiip kiip, String content, int quantity)
	{
		m_Kiip = kiip;
		m_Content = content;
		m_Quantity = quantity;
	}
}
