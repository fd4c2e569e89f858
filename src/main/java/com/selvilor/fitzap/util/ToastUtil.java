/*
 * Shows short toast messages, either by reusing one shared toast or by posting a fresh toast to
 * the main looper.
 */
package com.selvilor.fitzap.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
	private static Handler mHandler;
	static Toast toast=null;

	public static void showMsg2(Context context,String msg){
		try{
			if(toast != null)
			{
				toast.setText(msg);
			}
			else
			{
				// Built from the application context, so the shared static toast does not keep the
				// caller's context.
				toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
			}
			toast.show();
		}catch(Exception ex){
			// Fallback for threads without a looper: shown from the main looper.
			showMsg(context, msg);
		}
	}

	public static void showMsg(final Context context, final String msg) {
		if (mHandler == null) {
			// Created once and bound to the main looper, so posts run on the UI thread from any
			// calling thread.
			mHandler = new Handler(Looper.getMainLooper());
		}
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		}, 10);
	}
}
