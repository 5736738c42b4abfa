package com.lanlerel.px;

/**
 * A component that native code reaches by getTypeName(). It also hears when the game's startup has
 * finished.
 */
public abstract class PXInterface extends PXComponent
{
	public abstract String getTypeName();

	public void onStartupFinished() {}
}
