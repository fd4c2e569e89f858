/*
 * Pairs a type string with a payload. getData always returns a String array: a String[] as it is,
 * a single String wrapped, and anything else as its toString.
 */
package com.selvilor.fitzap.event;

public class MainEvent {

    public String mType;
    public Object mData;

    public MainEvent(String type, Object obj) {
        mType = type;
        mData = obj;
    }
    public MainEvent(String type, String... data) {
        mType = type;
        mData = data;
    }

    public String[] getData() {
        if(mData instanceof String[]) {
            return (String[]) mData;
        }else if (mData instanceof String) {
            return new String[]{(String)mData};
        }
        return new String[]{mData.toString()};
    }
}
