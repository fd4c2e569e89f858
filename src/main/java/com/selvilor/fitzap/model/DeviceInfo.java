/*
 * Pairs a device name with its address as public fields.
 */
package com.selvilor.fitzap.model;

public class DeviceInfo {
	public String Name;
	public String Address;
	
	public DeviceInfo(String name,String address){
		Name = name;
		Address = address;
	}
}
