/*
 * Application subclass that installs a crash handler at startup and acts as a process-wide holder
 * that activities reach through getApplication(). It holds a DBHelper, a version string and a
 * key-to-object map that is created lazily.
 */
package com.selvilor.fitzap;

import android.app.Application;

import com.selvilor.fitzap.helper.DBHelper;

import java.util.HashMap;

public class MyApp extends Application {

    /**
     * Null until setDBHelper is called. Activities call getDBHelper in onCreate and dereference
     * the result directly, so it must be set before they start.
     */
    private DBHelper mDBHelper = null;
    /**
     * Created on the first addObject call. Until then getObject and removeObject return null, the
     * same result as a missing key.
     */
    private HashMap<String,Object> hashMap = null;
    /**
     * Stays null until setVersion runs. AutoLightActivity treats null or empty as having no
     * version and caps its computed count at 99.
     */
    private String VerInfo = null;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.getInstance().init(this.getApplicationContext());
    }

    public void setDBHelper(DBHelper mDBHelper) {
        this.mDBHelper = mDBHelper;
    }

    public DBHelper getDBHelper() {
        return this.mDBHelper;
    }

    public void addObject(String key, Object obj) {
        if(hashMap == null) {
            hashMap = new HashMap<String,Object>();
        }
        hashMap.put(key,obj);
    }

    public Object getObject(String key) {
        if(hashMap == null) return null;
        return hashMap.get(key);
    }

    public Object removeObject(String key) {
        if(hashMap == null) return null;
        return hashMap.remove(key);
    }

    public void setVersion(String str) {
        VerInfo = str;
    }

    public String getVersion() {
        return VerInfo;
    }

}
