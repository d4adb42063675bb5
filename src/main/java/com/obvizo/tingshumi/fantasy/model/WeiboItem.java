/*
 * Plain bean with four independent String properties: MacAddr, IPAddr, VendorName and
 * MicroBlogNameString. Each has a getter and a setter with no checks or defaults, so every
 * property stays null until it is set.
 */
package com.obvizo.tingshumi.fantasy.model;

public class WeiboItem {

	private String MacAddr;

	public void setMacAddr(String macAddr) {
		this.MacAddr = macAddr;
	}

	public String getMacAddr() {
		return MacAddr;
	}

	private String IPAddr;

	public void setIPAddr(String iPAddr) {
		this.IPAddr = iPAddr;
	}

	public String getIPAddr() {
		return IPAddr;
	}

	private String VendorName;

	public void setVendorName(String VendorName) {
		this.VendorName = VendorName;
	}

	public String getVendorName() {
		return VendorName;
	}
	
	private String MicroBlogNameString;
	
	public void setMicroBlogNameString(String MicroBlogNameString) {
		this.MicroBlogNameString = MicroBlogNameString;
	}

	public String getMicroBlogNameString() {
		return MicroBlogNameString;
	}
}
