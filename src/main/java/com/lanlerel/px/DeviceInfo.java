package com.lanlerel.px;

/** The OS version and the device's name, handed to the engine together. */
public class DeviceInfo
{
	public String osVersion;
	public String deviceName;

	public DeviceInfo(String osVersion, String deviceName)
	{
		this.osVersion = osVersion;
		this.deviceName = deviceName;
	}
}
