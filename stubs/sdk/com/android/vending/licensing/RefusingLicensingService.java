// Stand-in for the Play Store licensing service (the licence server): it refuses every check.
// Each check is answered later on the main thread with NOT_LICENSED, signed data in the
// licensing response format ("code|nonce|package") and an empty signature that verifies nothing.
// stub.licensing.silent=true: the check is never answered (the caller's timeout runs).
package com.android.vending.licensing;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class RefusingLicensingService extends ILicensingService.Stub
{
	private static final int NOT_LICENSED = 0x1;

	@Override
	public void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
	{
		if (Boolean.parseBoolean(System.getProperty("stub.licensing.silent")))
			return;
		new Handler(Looper.getMainLooper()).post(() -> {
			try
			{
				listener.verifyLicense(NOT_LICENSED, NOT_LICENSED + "|" + nonce + "|" + packageName, "");
			}
			catch (RemoteException e)
			{
			}
		});
	}
}
