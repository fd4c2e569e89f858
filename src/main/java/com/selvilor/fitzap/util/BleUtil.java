/*
 * Static Bluetooth Low Energy checks, plus the prompt that asks the user to switch Bluetooth on.
 * Both checks reach the adapter through the system BluetoothManager, and they treat a missing
 * manager or adapter as unsupported or off.
 */
package com.selvilor.fitzap.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 蓝牙状态工具类
 *
 */
public class BleUtil {

	private static BluetoothAdapter getAdapter(Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// When the service is absent this gives null instead of throwing.
		return manager == null ? null : manager.getAdapter();
	}

	/**
	 * 判断手机是否支持低功耗蓝牙
	 */
	public static boolean isSupportBle(Context context) {
		// BLE counts as supported only when the feature flag is set and an adapter exists.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
				&& getAdapter(context) != null;
	}

	/**
	 * 判断蓝牙是否已经打开
	 */
	public static boolean isBleEnable(Context context) {
		BluetoothAdapter adapter = getAdapter(context);
		// A null adapter counts as off.
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * Asks the user to turn Bluetooth on; the answer reaches onActivityResult with requestCode.
	 */
	public static void enableBluetooth(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
	}
}
