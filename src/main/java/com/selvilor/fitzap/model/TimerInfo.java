/*
 * Holds one timer entry and renders it as a fixed-width command string; that string also drives
 * equals and hashCode, so two timers match exactly when their strings match.
 */
package com.selvilor.fitzap.model;

public class TimerInfo {
	
	public int times;
	public int hh;
	public int mm;
	public int sn;
	public int mode;
	public String power;
	public int enable;

	public TimerInfo(int nTimes, int nHh, int nMm, int nSn, int nMode, String sPower, int iEnable){
		times = nTimes;
		hh = nHh;
		mm = nMm;
		sn = nSn;
		mode = nMode;
		power = sPower;
		enable = iEnable;
	}

	@Override
	public String toString() {
		// Example: times 3, hh 7, mm 5, sn 1, power "1", enable 1 give
		// altimes=03h=07m=05n=01m=0p=01on=1.
		StringBuffer _sb = new StringBuffer("al");
		_sb.append("times=");
		_sb.append(formatStr(times, 2));
		_sb.append("h=");
		_sb.append(formatStr(hh, 2));
		_sb.append("m=");
		_sb.append(formatStr(mm, 2));
		_sb.append("n=");
		_sb.append(formatStr(sn, 2));
		_sb.append("m=0");
		_sb.append("p=");
		_sb.append(formatStr(power, 2));
		_sb.append("on=");
		_sb.append(enable == 1 ? "1" : "0");
		return _sb.toString();
	}

	private String formatStr(String _obj, int nLen) {
		// Pads with ten zeros and keeps the last nLen characters, so "1" becomes "01" and longer
		// values lose their leading digits.
		String _format = "0000000000" + _obj;
		return _format.substring(_format.length() - nLen,_format.length());
	}
	
	private String formatStr(int _obj, int nLen) {
		String _format = "0000000000" + Integer.toString(_obj);
		return _format.substring(_format.length() - nLen,_format.length());
	}
	
	public TimerInfo Clone(){
	 return new TimerInfo(times, hh, mm, sn, mode, power, enable);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
		  return false;
		
		if (this == o)
			return true;
		
		if (!(o instanceof TimerInfo))
			return false;
		
		// Timers differing only in mode compare equal, because mode is not written into the
		// string.
		String sTmp1 = ((TimerInfo) o).toString();
		String sTmp2 = this.toString();
		
		if (sTmp2 == null)
			sTmp2 = "";
		if (sTmp2.equals(sTmp1))
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	
	
}
