/*
 * Builds short key=value command strings and parses version and alarm strings into values and
 * TimerInfo objects. Numeric fields are zero-padded to a fixed width by the formatInt overloads,
 * and the power, light and random strings use two-digit fields. parseTimerInfos splits an alarm
 * string on "|", checks that the first token is "alarm", turns each later token into a TimerInfo
 * with a regular expression, and sorts the result by sn.
 */
package com.selvilor.fitzap.helper;

import com.selvilor.fitzap.model.ModeInfo;
import com.selvilor.fitzap.model.RandInfo;
import com.selvilor.fitzap.model.TimerInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProtoHelper {
	
	/**
	 * Formats as 14 digits (year, month, day, hour, minute, second) using the JVM default time
	 * zone.
	 */
	public static String setDeviceDate(Date date){
		String gmtStr = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
		
		return "tset=" + gmtStr;
	}
	
	public static String setDeviceDate(String str){
		return "tset=" + str;
	}
	
	/**
	 * Keeps the last two characters after padding: "5" becomes "005" and gives "power=05", while
	 * "123" gives "power=23".
	 */
	public static String power(String level){
		String str = "00" + level;		
		return "power=" + str.substring(str.length() - 2, str.length());
	}

	/**
	 * 生成随机模式的命令字符串
	 * 
	 * @param hour		小时
	 * @param minute	分钟
	 * @param times		次数
	 * @param power		灯光功率
	 * @param auto 		为true时次数超过两位也不截断
	 * @return 			返回相应的字符串
	 */
	public static String random(int hour, int minute, int times, String power, boolean auto){
    	
    	// Example: random(7, 30, 5, "40", false) gives "rantimes=05h=07m=30p=40"; times 150
    	// becomes "50" with auto false and stays "150" with auto true.
    	StringBuffer sb = new StringBuffer();
    	sb.append("ran").append("times=").append(formatInt(times, 2, auto))
    	.append("h=").append(formatInt(hour, 2)).append("m=").append(formatInt(minute, 2))
    	.append("p=").append(formatInt(power, 2));
    	
    	return sb.toString();
    	
    }
	public static String random(int hour, int minute, int times, String power){
		return random(hour, minute, times, power, false);
	}
	
	public static String random(RandInfo info){
        if(info.auto)
        	return ProtoHelper.random(info.hour, info.minute, info.times, info.power, true);
        else
        	return ProtoHelper.random(info.hour, info.minute, info.times, info.power);
	}
	
	/**
	 * The untruncated path needs both info.auto and a non-empty action; otherwise times above 99
	 * are clamped on the caller's info object, so 150 is sent as 99 instead of being cut to 50.
	 */
	public static String random(RandInfo info, String action){
        if(info.auto && null != action && !"".equals(action)){ // 为自动模式
        	return ProtoHelper.random(info.hour, info.minute, info.times, info.power, true);
        }else{
        	if(info.times > 99) info.times = 99;        	 
        	return ProtoHelper.random(info.hour, info.minute, info.times, info.power);

        }
	}
	
	public static String light(String level){
        String str = "00" + level;
        return "light=" + str.substring(str.length() - 2, str.length());
	}
	
	/**
	 * Without auto the value is padded with ten zeros and the last charnum characters kept; with
	 * auto a value already at least charnum digits long is returned whole. A width longer than the
	 * padded string gives "".
	 */
	private static String formatInt(int val, int charnum, boolean auto){
		if(!auto){
			String str = "0000000000" + String.valueOf(val);
			if(charnum > str.length()) return "";
			return str.substring(str.length() - charnum, str.length());
		}
		

		String str = String.valueOf(val);
		if(str.length() >= charnum)
			return str;
		
		str = "0000000000" + str;
		if(charnum > str.length()) return "";
		return str.substring(str.length() - charnum, str.length());
	}
	private static String formatInt(int val, int charnum){
		return formatInt(val, charnum, false);
	}
	private static String formatInt(String val, int charnum, boolean auto){
    	
    	if(!auto){
        	String str = "0000000000" + val;
        	if(charnum > str.length()) return "";
        	return str.substring(str.length() - charnum, str.length());
    	}
    	
    	if(val.length() >= charnum)
    		return val;
    	
    	String str = "0000000000" + val;
    	if(charnum > str.length()) return "";
    	return str.substring(str.length() - charnum, str.length());
	}
	private static String formatInt(String val, int charnum){
		return formatInt(val, charnum, false);
	}	


	/**
	 * Example: mode "driver", enable "on", power "7" gives "driveron=07", while enable "off" gives
	 * "driveroff" with no power part; a null or empty mode gives "".
	 */
	public static String modeStr(ModeInfo info){
		if(null == info)
			return "";
		
		if(null == info.mode || "".equals(info.mode))
			return "";

		StringBuilder sb = new StringBuilder();
		sb.append(info.mode).append(info.enable);
		
		if("on".equals(info.enable))
			sb.append("=").append(formatInt(info.power, 2));
		
		return sb.toString();
	}
	
	/**
	 * 获取版本信息
	 */
	public static String version(){
		return "version=?";
	}
	
	/**
	 * 解析版本信息
	 * @param verStr 形如 key=value 的字符串
	 * @return 等号之后去掉首尾空白的内容
	 */
	public static String parseVersion(String verStr){
		if(null == verStr || "".equals(verStr))
			return "";
		
		// Only the first "=" splits, so "version= 1.2=3 " yields "1.2=3".
		int pos = verStr.indexOf("=");
		if(pos < 0) return "";
		
		return verStr.substring(pos + 1).trim();
	}
		
	
	public static String reset(){
		return "reset";
	}
	public static String light(){
		return "light";
	}
	public static String enableAlarm(boolean isOn){
		return isOn ? "alarmon" : "alarmoff";
	}
	public static String enableRandom(boolean isOn){
		return isOn ? "randomon" : "randomoff";
	}
	
	public static String alarm(){
		return "alarm=?";
	}
	
	public static List<TimerInfo> parseTimerInfos(String alarmStr){
		
		List<TimerInfo> infos = new ArrayList<TimerInfo>();
		if(null == alarmStr || "".equals(alarmStr)) 
			return infos;
		
		// split drops trailing empty strings, so a final "|" adds no token.
		String[] strs = alarmStr.split("[|]");
        
		if( strs.length < 1 )
                return infos;

        int startPos = 0;
        // A string starting with "|" has an empty first token, skips this block and returns an
        // empty list.
        if( strs[startPos] != null && !"".equals(strs[startPos]) ){
                if( !"alarm".equals(strs[startPos].toLowerCase()) )
                        return infos;
                
                // Tokens that do not match the timer pattern are skipped, not reported.
                for (int i = 1; i < strs.length; i++) {
                	TimerInfo info = parseTimerInfo(strs[i]);                	
                	if(null != info)
                		infos.add(info);
				}
                
                Collections.sort(infos, new Comparator<TimerInfo>(){
					@Override
					public int compare(TimerInfo obj1, TimerInfo obj2) {
						if(obj1.sn == obj2.sn)
							return 0;
						else if(obj1.sn > obj2.sn)
							return 1;
						else 
							return -1;
					}
                	
                });
        }
    
		return infos;
    }
	
	/**
	 * find searches anywhere in the token, so leading text is allowed. Groups map to times, hh,
	 * mm, sn, mode, power and enable; power stays a string, so "04" keeps its zero, and a digit
	 * run too long for an int makes parseInt throw.
	 */
	public static TimerInfo parseTimerInfo(String timer){
		TimerInfo info = null;
		if(null == timer || "".equals(timer))
			return info;
		
		//altimes=3h=10m=30n=0m=2p=34on=1 
		Pattern p = Pattern.compile("altimes=(\\d+)h=(\\d+)m=(\\d+)n=(\\d+)m=(\\d+)p=(\\d+)on=(\\d+)");
		Matcher m = p.matcher(timer);
		if(m.find()){
			info = new TimerInfo(Integer.parseInt(m.group(1)), 
            		Integer.parseInt(m.group(2)), 
            		Integer.parseInt(m.group(3)),
                    Integer.parseInt(m.group(4)),
                    Integer.parseInt(m.group(5)),
                    m.group(6),
                    Integer.parseInt(m.group(7)));
		}
		
		return info;
	}
	
}
