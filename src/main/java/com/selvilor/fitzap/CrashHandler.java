package com.selvilor.fitzap;

import android.content.Context;
import android.util.Log;

import com.selvilor.fitzap.util.DeviceUtil;
import com.selvilor.fitzap.util.FormatUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Default handler of uncaught exceptions: writes the stack trace to a file in the crash folder,
 * then hands the throwable on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // Installed once, so a second init does not take this handler as the previous one.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String dir = DeviceUtil.getAppBaseDir(mContext, "crash");
            String name = "crash_" + FormatUtil.formatDate(new Date(), "yyyyMMddHHmmss") + ".log";
            PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, name)));
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            Log.e("FitZap", "CrashHandler ... " + e.getMessage());
        }
        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(thread, ex);
    }
}
