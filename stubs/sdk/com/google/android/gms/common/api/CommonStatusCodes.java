// Stand-in for Google Play services: the status codes the stand-ins answer with.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int DEVELOPER_ERROR = 10;
}
