/*
 * Resolves a storage root, external storage when mounted and the app cache otherwise, and builds
 * named subdirectories under it; it also reads the telephony device id.
 */
package com.selvilor.fitzap.util;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * 设备信息工具类
 *
 */
public class DeviceUtil {
	/**
	 * 获取根目录下的sub目录 如果不存在则创建
	 * @param app
	 * @param sub
	 * @return
	 */
	public static String getAppBaseDir(Context app, String sub) {
		String strPath = getRootDir(app);
		if (strPath == null)
			return null;
		File ret = new File(strPath + File.separator + sub);
		// mkdir creates only one level and its result is not checked, so the path is returned even
		// if creation failed.
		if (!ret.exists())
			ret.mkdir();
		return ret.getPath();
	}
	
	/**
	 * 判断SD卡是否已挂载
	 * @return 
	 */
    public static boolean sdMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
    
    /**
     * @desc 取得根目录：SD卡已挂载时为外部存储，否则为缓存目录
     * @return
     */
    public static String getRootDir(Context app){
    	if(app==null){
    		return null;
    	}
    	File bfile = sdMounted() ? Environment.getExternalStorageDirectory()
    			: app.getCacheDir();
    	return bfile.getPath();
    }
    
    /**
     * @desc 取得当前设备ID
     */
	public static String getDeviceId(Context context) {
		// A null context returns null before any system service lookup.
		if (context == null) {
			return null;
		}
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
}
