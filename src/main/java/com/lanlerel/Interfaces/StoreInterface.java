package com.lanlerel.Interfaces;

import com.lanlerel.px.PXInterface;

/** The store the game was bought from; this version registers none. */
public abstract class StoreInterface extends PXInterface
{
	@Override
	public String getTypeName()
	{
		return "Store";
	}

	public abstract boolean isAmazonStore();
}
