package com.lanlerel.px;

/**
 * A component that the activity hosts and looks up by getServiceName().
 */
public abstract class PXService extends PXComponent
{
	public abstract String getServiceName();
}
