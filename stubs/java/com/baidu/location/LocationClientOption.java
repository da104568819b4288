// Stand-in for the location service's request options, as LocationClient uses them: whether GPS is
// used besides the network provider, and the update interval.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType = "gcj02";
	int scanSpan;
	String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** 坐标系；本替身原样给出 Android 的坐标 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** 定位间隔，毫秒 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** "all" 时要地址；本替身不做地址解析 */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
