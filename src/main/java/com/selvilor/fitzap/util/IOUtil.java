/*
 * Reads a whole text stream, from assets, raw resources or any InputStream, into one string using
 * the platform default charset.
 */
package com.selvilor.fitzap.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 输入流读取工具
 * 
 */
public class IOUtil {

	public static String ReadString(InputStream myInput){
		StringBuilder strTmp=new StringBuilder("");  
	    InputStreamReader isr = new InputStreamReader(myInput);  
	    BufferedReader br = new BufferedReader(isr);  
	    String line = null; 
	   
	    try {
	    	// Every line, including the last, gets a newline appended, since readLine strips the
	    	// original terminators.
	    	while ((line = br.readLine()) != null) {  
	           strTmp.append(line);
	           strTmp.append("\n");
		     }  
		     br.close();  
		     isr.close();  
	    }catch (Exception ex) {  
	    } 
	    // Read errors are swallowed, so whatever text was read so far is returned.
	    return strTmp.toString();  
	}

	public static String ReadStringByAssets(Context context, String sName) throws Exception {
		InputStream myInput = null;
		try {
			// 获取assets资源管理器
			AssetManager assetManager = context.getAssets();
			// 通过管理器打开文件并读取
			myInput = assetManager.open(sName);
		} catch (Exception ex) {
			throw ex;
		}

		// Open failures reach the caller, but read failures do not, because ReadString swallows
		// them.
		return ReadString(myInput);
	}
	
	public static String ReadStringByRaw(Context context, int iRsId)
			throws Exception {
		try {
			// 获取资源并打开raw文件
			Resources res =context.getResources();       
			InputStream in = res.openRawResource(iRsId);
			
			return ReadString(in);
		} catch (Exception ex) {
			throw ex;
		}
	}
}
