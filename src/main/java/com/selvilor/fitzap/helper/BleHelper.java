/*
 * Holds BLE constants: a device name, service and characteristic UUID strings, an MTU and a scan
 * timeout. The last two are non-final and can be reassigned.
 */
package com.selvilor.fitzap.helper;

public class BleHelper {

    // 设备
    public static final String DEVICE_NAME = "DIAN-JI";

    public static final String SERVICE_UUID = "0000ff01-0000-1000-8000-00805f9b34fb";
    public static final String CHARACT_UUID = "0000ff02-0000-1000-8000-00805f9b34fb";

    // MTU
    public static int MtuSize = 250;

    // 系统扫描时长，超时退出
    public static int BLESCAN_TIMEOUT = 30;

}
