/*
 * Carries a device address together with a list of strings for that device. Both references are
 * stored as given.
 */
package com.selvilor.fitzap.event;

import java.util.ArrayList;

public class ConnEvent {
    public String DevAddr;
    public ArrayList<String> deviceInfoList;

    public ConnEvent(String DevAddr, ArrayList<String> deviceInfoList){
        this.DevAddr = DevAddr;
        this.deviceInfoList = deviceInfoList;
    }

}
