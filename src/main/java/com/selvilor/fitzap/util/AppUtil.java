/*
 * Reports whether a package is installed by asking the package manager for its application info.
 */
package com.selvilor.fitzap.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtil {

	public static boolean IsProgramInstalled(Context context,String packagename) { 
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {   
            // An unknown package throws NameNotFoundException, which ends up as false.
            applicationInfo = packageManager.getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
        	applicationInfo = null; 
        }
		if (applicationInfo == null)
			return false;
			
		return true; 
    }
}
