// Stand-in for the Flurry Analytics SDK: what FlurryAgent.logEvent answers.
package com.flurry.android;

public enum FlurryEventRecordStatus
{
	kFlurryEventRecorded,
	kFlurryEventFailed,
	kFlurryEventLogCountExceeded
}
