// Stand-in for the Play Store licensing service's result callback (ILicenseResultListener).
package com.android.vending.licensing;

import android.os.Binder;
import android.os.RemoteException;

public interface ILicenseResultListener
{
	void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

	public static abstract class Stub extends Binder implements ILicenseResultListener
	{
	}
}
