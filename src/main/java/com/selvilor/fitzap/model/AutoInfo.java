/*
 * Holds a power string, a frequency and a minute count together.
 */
package com.selvilor.fitzap.model;

public class AutoInfo {

	public String power;
	public int freq;
	public int minute;
	
	public AutoInfo(String _power, int _freq, int _minute) {
		power = _power;
		freq = _freq;
		minute = _minute;
	}
}
