// Stand-in for the Facebook SDK 3.x: how a login may ask the user (the stand-in asks alike for each).
package com.facebook;

public enum SessionLoginBehavior
{
	SSO_WITH_FALLBACK, SSO_ONLY, SUPPRESS_SSO
}
