// Stand-in for the Play Store licensing service's interface (ILicensingService): the members
// GoogleLicenseCheckerInterface calls. The service is bound in the same process.
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface ILicensingService
{
	void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

	public static abstract class Stub extends Binder implements ILicensingService
	{
		public static ILicensingService asInterface(IBinder obj)
		{
			return obj instanceof ILicensingService ? (ILicensingService)obj : null;
		}
	}
}
