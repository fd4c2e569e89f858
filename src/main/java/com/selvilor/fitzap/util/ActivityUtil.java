/*
 * Centers the platform action bar title across the full screen width.
 */
package com.selvilor.fitzap.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 字体显示居中处理
 *
 */
public class ActivityUtil {

	/**
	 * Activity设置title居中
	 * @param activity
	 */
	public static void centerActionBarTitle(Activity activity){
		// TextView: action_bar_title
		int titleId = activity.getResources().getIdentifier("action_bar_title", "id", "android");
		// getIdentifier returns 0 when the platform has no such id, leaving nothing to center.
		if(titleId <= 0){
			return;
		}else{
			TextView title = activity.findViewById(titleId);
			if(title == null){
				Log.e("FitZap", "centerActionBarTitle ... findViewById ... failure ... TitleId: " + titleId);
				return;
			}
			
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			
			// Assumes the title sits in a LinearLayout; any other parent type makes this cast
			// throw ClassCastException.
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) title.getLayoutParams();
			param.gravity = Gravity.CENTER_HORIZONTAL;
			// Stretching the view to the screen width lets CENTER gravity center the text on
			// screen, not within the title's own width.
			param.width = dm.widthPixels;
			title.setLayoutParams(param);
			title.setGravity(Gravity.CENTER);
		}
	}

}
