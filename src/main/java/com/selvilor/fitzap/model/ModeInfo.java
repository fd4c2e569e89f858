/*
 * Holds a mode with its on/off flag and power string, either parsed from a mode name plus an extra
 * value or set directly.
 */
package com.selvilor.fitzap.model;

public class ModeInfo {
	
	public String mode;
	public String enable;
	public String power;

	public ModeInfo(String sMode, String sExtra) {
		// Only badh, badhabit, mindf, mindful and driver pass; any other mode returns here,
		// leaving all three fields null.
		if (!"badh".equals(sMode) && !"badhabit".equals(sMode)) {
			if ("mindf".equals(sMode) || "mindful".equals(sMode)) {

			} else if ("driver".equals(sMode)) {

			} else {
				return;
			}
		}
		if ("badhabit".equals(sMode))
			sMode = "badh";
		else if ("mindful".equals(sMode))
			sMode = "mindf";
		// The long names were folded, so badhabit is stored as badh; enable is "on" only for a
		// non-empty extra.
		mode = sMode;
		enable = sExtra != null && !"".equals(sExtra) ? "on" : "off";
		power = sExtra;
	}
	
	public ModeInfo(String sMode,String sEnable, String sPower) {
		mode=sMode;
		enable=sEnable;
		power=sPower;
	}
}
