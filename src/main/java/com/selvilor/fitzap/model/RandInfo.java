/*
 * Holds a random schedule: a time, a repeat count and power, or, in the auto form, only minutes,
 * count and power.
 */
package com.selvilor.fitzap.model;

public class RandInfo {
	public String random;

	public int hour;
	public int minute;
	public int times;
	public String power;
	public boolean auto;
	
	public RandInfo(String sRandom,int nHour, int nMinute, int nTimes){
		// Power defaults to "01".
		this(sRandom, nHour, nMinute, nTimes, "01");
	}
	
	public RandInfo(String sRandom,int nHour, int nMinute, int nTimes, String sPower){
		random = sRandom;
		hour = nHour;
		minute = nMinute;
		times = nTimes;
		power = sPower;
		auto = false;
	}
	
	public RandInfo(int nMinute, int nTimes, String sPower){
		this("", 0, nMinute, nTimes, sPower);
		auto = true;
	}
	
}
