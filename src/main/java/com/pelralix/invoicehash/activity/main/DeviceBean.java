package com.pelralix.invoicehash.activity.main;

/**
 * One Bluetooth printer row on the scan screen: the device name that ScanAdapter shows, its
 * address for connecting, and whether it is the connected printer.
 */
public class DeviceBean {
	private String deviceName;
	private String deviceAddress;
	private boolean connect;

	public DeviceBean(String deviceName, String deviceAddress, boolean connect) {
		this.deviceName = deviceName;
		this.deviceAddress = deviceAddress;
		this.connect = connect;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public boolean isConnect() {
		return connect;
	}

	public void setConnect(boolean connect) {
		this.connect = connect;
	}
}
