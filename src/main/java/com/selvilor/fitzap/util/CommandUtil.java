/*
 * Tracks a batch of sent commands and matches text replies against them. AddCommand loads the
 * pending set and the expected reply count, then each verifyResult call consumes one reply; all of
 * this is static state shared by every caller.
 */
package com.selvilor.fitzap.util;

import java.util.HashSet;
import java.util.Iterator;

/**
 * 命令发送与回复校验工具
 *
 */
public class CommandUtil {
	public static HashSet<String> commSet = new HashSet<String>();
	public static StringBuffer errSb = new StringBuffer("");
	public static boolean execFlag = false;
	public static int CmdNums = 0;

	public static synchronized boolean AddCommand(String[] commands) {
		if (execFlag) {
			return false;
		} else {
			commSet.clear();
			errSb = new StringBuffer("");
			// The count uses the array length, so duplicate commands still expect one reply each
			// though the set keeps them once.
			CmdNums = commands.length;
			for (String s : commands) {
				commSet.add(s);
			}
			return true;
		}
	}
	
	public static void reset(){
		execFlag=false;
		commSet.clear();
	}

	// 只保留开头的空格、小写字母、数字、'=' 和 '?'，遇到其他字符即截断
	public static String formatStr(String s) {
		if (s == null) return "";
		StringBuffer _sb = new StringBuffer("");
		// Bytes use the platform default charset; for example "led is on" followed by a carriage
		// return keeps just "led is on".
		for (byte bte : s.getBytes()) {
			if (bte == 32 || (bte >= 97 && bte <= 122)|| bte == 61 || (bte >= 48 && bte <= 57) || bte == 63) {
				_sb.append((char) bte);
			} else {
				return _sb.toString();
			}
		}
		return _sb.toString();
	}
	
	/**
	 * 校验返回是否通过
	 * @param s
	 * @return
	 */
	public static String verifyResult(String s){
		s = formatStr(s);
		if (s.endsWith("on") || s.endsWith("off")) {
			// "led is on" becomes "ledon", the form looked up in the pending set.
			s = s.replaceAll(" is ", "");
			commSet.remove(s);
		} else if (s.endsWith("error")) {
			errSb.append(s).append(";");
		} else if (s.startsWith("step=")) {
			commSet.remove("step=?");
		} else if (s.endsWith(" is start")) {
			commSet.remove("light");
		} else {
			Iterator<String> it = commSet.iterator();
			while (it.hasNext()) {
				String str = it.next();
				// Removes every pending command starting with the reply, so an empty reply matches
				// them all.
				if (str != null && !"".equals(str) && str.startsWith(s)) {
					it.remove();
				}
			}
		}
		
		// Every reply counts down once, matched or not; null is returned until the count reaches
		// zero, then success or the errors joined by ';'.
		CmdNums -= 1;
		
		if (CmdNums <= 0) {
			String errMsg = errSb.toString();
			if ("".equals(errMsg)) {
				return "执行成功";
			} else {
				return "执行失败！原因：" + errMsg.substring(0, errMsg.length() - 1);
			}
		}else{
			return null;
		}
	}

}
