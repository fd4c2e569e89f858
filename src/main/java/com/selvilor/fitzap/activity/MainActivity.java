/*
 * Runs the band's main screen: it finds a device over Bluetooth LE whose name starts with
 * BleHelper.DEVICE_NAME, connects to it and relays text commands. onCreate schedules a
 * single-device scan, where the first match is connected at once; the connect menu item runs a
 * multi-device scan that lists matches through ConnEvent and waits for a "connect" MainEvent
 * carrying the chosen address. After STATE_CONNECTED the chain runs requestMtu, then onMtuChanged,
 * then discoverServices, then onServicesDiscovered, which enables notifications and sends a time
 * sync. Device replies come through onCharacteristicChanged into onBleResult, which asks for the
 * version and then the alarms. mStepFlag and mIsScanning are written from the UI thread, the
 * Handler and GATT callback threads, each under its own lock object.
 */
package com.selvilor.fitzap.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selvilor.fitzap.MyApp;
import com.selvilor.fitzap.R;
import com.selvilor.fitzap.adapter.FuncAdapter;
import com.selvilor.fitzap.event.ConnEvent;
import com.selvilor.fitzap.event.MainEvent;
import com.selvilor.fitzap.event.TimerEvent;
import com.selvilor.fitzap.helper.BleHelper;
import com.selvilor.fitzap.helper.DBHelper;
import com.selvilor.fitzap.helper.ProtoHelper;
import com.selvilor.fitzap.listener.OnClickFuncListener;
import com.selvilor.fitzap.model.FuncDesc;
import com.selvilor.fitzap.model.TimerInfo;
import com.selvilor.fitzap.util.BleUtil;
import com.selvilor.fitzap.util.CommandUtil;
import com.vise.xsnow.permission.OnPermissionCallback;
import com.vise.xsnow.permission.PermissionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {
    final String TAG = "FitZap";
    private Context context;
    private ListView funcList;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mGattCharact;
    private Handler mHandler;
    /**
     * True while an LE scan is meant to be running. The scan timeout, a single-mode match and a
     * "connect" event each clear it under LockScan, so the timeout runnable can tell the scan was
     * already stopped.
     */
    private boolean mIsScanning;
    /**
     * Address of the chosen device. While it is non-null, leScanCallback ignores every result. The
     * disconnect handler clears it only when the dropped link matches it and no retry is due.
     */
    private String mDeviceAddress;
    /**
     * Holds "name(address)" entries from the multi-device scan. Duplicates are skipped, and
     * scanMultiBle clears the list before each scan.
     */
    private ArrayList<String> mDeviceInfoList;
    /**
     * Connection step: 1 waiting to scan, 2 scanning, 3 connecting, 0 connected or idle.
     * enableBluetooth rescans only at 1, and the disconnect handler retries only above 2.
     */
    private int mStepFlag;
    private String LockScan;
    private String LockStep;
    /**
     * Records which scan mode ran last, so enableBluetooth reruns the same mode once Bluetooth is
     * on.
     */
    private boolean mLastMultiFlag;
    /**
     * Starts with no permits. onCharacteristicWrite releases one and sendData waits for it before
     * writing the next chunk.
     */
    private final Semaphore mWriteDone = new Semaphore(0);

    /**
     * Created in onCreate. onBleResult, funcListener and the disconnect handler call it without a
     * null check, so they rely on onCreate having run.
     */
    private DBHelper mDBHelper;

    /**
     * new Handler() binds to the looper of the constructing thread. Activities are built on the
     * main thread, so every runnable posted to mHandler runs there.
     */
    public MainActivity() {
        context = this;
        mBluetoothManager = null;
        mBluetoothAdapter = null;
        mBluetoothGatt = null;
        mGattCharact = null;
        mHandler = new Handler();
        mIsScanning = false;
        mDeviceAddress = null;
        mDeviceInfoList = new ArrayList<>();
        mStepFlag = 0;
        // Two separate monitors: LockScan guards mIsScanning, LockStep guards mStepFlag.
        LockScan = "BLESCANNING";
        LockStep = "BLECONNSTEP";
        mDBHelper = null;
    }

    /**
     * Returns the class name of the top activity in the most recent running task. It assumes
     * getRunningTasks returns at least one entry.
     */
    private String getActiveActivityName() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
        return runningTaskInfo.topActivity.getClassName();
    }

    /**
     * Called on the GATT callback thread for real replies and on the UI thread by the test entry.
     * When CommandUtil.verifyResult returns null, the message is dropped. Otherwise CommandUtil is
     * reset and the message is routed by its prefix. A "tset" reply schedules the version query,
     * and a "version" reply schedules the alarm query. Each step calls CommandUtil.AddCommand
     * before sendData, so the next reply can be checked against it.
     */
    public void onBleResult(String msg) {
        String res = CommandUtil.verifyResult(msg);       //  判断命令是否有效
        if (res != null) {
            CommandUtil.reset();                //  命令验证为有效   ,  清空
        } else return;

        // startsWith("alti") already covers "altimes". A message starting with "alarm" does not
        // match here and falls through to the last branch.
        if (msg.startsWith("altimes") || msg.startsWith("alti"))           //  设置闹钟返回
        {
            showMsg(res);                     //  显示结果

            // Replies longer than 10 characters carry a timer id in characters 20 and 21. Shorter
            // replies post -1, so TimerEvent listeners still get a result.
            if (msg.length() > 10) {
                int id = Integer.parseInt(msg.substring(20, 22));
                EventBus.getDefault().post(new TimerEvent("result", id));
            } else {
                EventBus.getDefault().post(new TimerEvent("result", -1));
            }
        } else if (msg.startsWith("reset")) {            //  重置闹钟模块
            mDBHelper.resetTimer();                       //  重置时钟模块
        } else if (msg.startsWith("tset")) {                      //  设置时间同步
            // Posting with a 100 ms delay lets the current callback return before the next command
            // goes out on the main thread.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommandUtil.AddCommand(new String[]{ProtoHelper.version()});
                    sendData(ProtoHelper.version());                //   获取版本号
                }
            }, 100);
        } else if (msg.startsWith("version"))             //  获取版本号
        {
            ((MyApp)getApplication()).setVersion(ProtoHelper.parseVersion(msg));
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommandUtil.AddCommand(new String[]{ProtoHelper.alarm()});
                    sendData(ProtoHelper.alarm());                  //   获取闹钟
                }
            }, 100);
        } else if (msg.startsWith("alarm"))                           //  闹钟
        {
            // The alarm reply is parsed into TimerInfo records and handed to the DBHelper.
            List<TimerInfo> infos = ProtoHelper.parseTimerInfos(msg);
            mDBHelper.updateLocalTimer(infos);                          //  更新本地闹钟
        }
    }

    /**
     * invalidateOptionsMenu makes onPrepareOptionsMenu run again, which relabels the connect item
     * from mBluetoothGatt.
     */
    private void updateState() {
        invalidateOptionsMenu();
    }

    /**
     * Posting through mHandler puts the Toast on the main thread, so GATT callbacks can call this
     * method too.
     */
    public void showMsg(final String msg) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }, 0);

    }

    /**
     * Single mode leaves the device list and any current link untouched.
     */
    private void scanOneBle() {
        mLastMultiFlag = false;
        scanBle(mLastMultiFlag);
    }

    /**
     * Disconnecting here only requests the drop. Closing the link happens later in the
     * STATE_DISCONNECTED callback, and the scan itself starts 100 ms later from the Handler.
     */
    private void scanMultiBle() {
        mDeviceInfoList.clear();
        mLastMultiFlag = true;
        if (mBluetoothGatt != null) {
            disconnect();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanBle(mLastMultiFlag);   //  放进Handler消息队列,防止无法执行
            }
        }, 100);
    }

    /**
     * Step 1 is set first. If Bluetooth is off, the enable request uses code 1, which
     * onActivityResult watches, and then enableBluetooth finds step 1 and runs the scan again.
     */
    private void scanBle(boolean isMulti)
    {
        synchronized (LockStep) {
            mStepFlag = 1;      //  Step_ScanAddr
        }
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {           //  没有打开蓝牙
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
                return;
            }
        }


        // The timeout is scheduled before the scan starts and stops only the callback chosen here.
        // BLESCAN_TIMEOUT is multiplied by 1000 because postDelayed takes milliseconds.
        final BluetoothAdapter.LeScanCallback scanCallback = (isMulti ? leScanCallbackMulti : leScanCallback);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checking and clearing the flag under LockScan means only one of the timeout, a
                // single-mode match or a "connect" event acts as the stopper.
                synchronized (LockScan) {
                    if (!mIsScanning) return;
                    mIsScanning = false;
                }
                mBluetoothAdapter.stopLeScan(scanCallback);
            }
        }, BleHelper.BLESCAN_TIMEOUT * 1000);

        synchronized (LockScan) {
            mIsScanning = true;
        }
        // Both callbacks are stopped so that a scan left over from the other mode does not keep
        // running. Then there is a 100 ms pause before the new start.
        mBluetoothAdapter.stopLeScan(leScanCallback);
        mBluetoothAdapter.stopLeScan(leScanCallbackMulti);
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }

        synchronized (LockStep) {
            mStepFlag = 2;      //  Step_ScaningAddr
        }
        boolean res = mBluetoothAdapter.startLeScan(scanCallback);
        Log.e(TAG, "startLeScan_Res: " + res + " ... " + (isMulti ? "MultiBle" : "OneBle"));


        // Multi mode opens ConnActivity, which receives the ConnEvent list as devices are found.
        if(isMulti) {
            Intent intent = new Intent(MainActivity.this, ConnActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Each result is handed to the UI thread. The first device whose name starts with DEVICE_NAME,
     * compared without regard to case, is taken and connected. Devices with no name are skipped,
     * and once mDeviceAddress is set, later results are ignored.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDeviceAddress != null)
                        return;
                    String name = device.getName();
                    if (name == null)
                        return;

                    if(name.toUpperCase().startsWith(BleHelper.DEVICE_NAME.toUpperCase()))
                    {
                        synchronized (LockScan) {
                            mDeviceAddress = device.getAddress();
                            mIsScanning = false;
                        }
                        // Only this mode's callback is stopped. The pending timeout then finds
                        // mIsScanning false and does nothing.
                        mBluetoothAdapter.stopLeScan(leScanCallback);
                        try {
                            Thread.sleep(100);

                        } catch (Exception e) {
                        }

                        Log.e(TAG, "onLeScan ... connectGatt ... ");
                        connectDevice(mDeviceAddress);                  //  连接设备
                    }
                }
            });
        }
    };


    /**
     * Does not connect. Each new "name(address)" entry is added to mDeviceInfoList and a ConnEvent
     * is posted with the current mDeviceAddress and the list. Repeated advertisements from the
     * same device post nothing more.
     */
    private BluetoothAdapter.LeScanCallback leScanCallbackMulti = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String name = device.getName();
                    if (name == null)
                        return;
                    if(!name.toUpperCase().startsWith(BleHelper.DEVICE_NAME.toUpperCase()))
                        return;

                    String unit = name + "(" + device.getAddress() + ")";
                    if(!mDeviceInfoList.contains(unit))
                    {
                        mDeviceInfoList.add(unit);
                        EventBus.getDefault().post(new ConnEvent(mDeviceAddress, mDeviceInfoList));
                    }
                }
            });
        }
    };

    /**
     * Returns quietly for a null or empty address or when there is no adapter yet. Step 3 is set
     * before connectGatt, so a drop before STATE_CONNECTED triggers a retry. The BluetoothGatt
     * returned here is not kept: mBluetoothGatt is set only when the link reports connected.
     */
    private void connectDevice(String addr) {
        if(addr == null)    return;
        if("".equals(addr)) return;
        if(mBluetoothAdapter == null)   return;

        showMsg("开始连接蓝牙设备JIAN-JI18(" + addr + ")");
        synchronized (LockStep) {
            mStepFlag = 3; //  Step_ConnDevice
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(addr);
        device.connectGatt(getApplicationContext(), false, gattCallback);
    }

    /**
     * Android calls these methods on a Binder thread, not the UI thread. They share
     * mBluetoothGatt, mGattCharact and mDeviceAddress with the main-thread code.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // After connecting, the link asks for high priority and the BleHelper.MtuSize MTU.
            // Service discovery starts only from a successful onMtuChanged.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.e(TAG, "onConnectionStateChange ... STATE_CONNECTED ");
                mBluetoothGatt = gatt;
                synchronized (LockStep) {
                    mStepFlag = 0;      //  Step_Finish
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }

                boolean pr = gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                boolean m = gatt.requestMtu(BleHelper.MtuSize);
                Log.e(TAG, "onConnectionStateChange ... requestMtu ..." +
                        "Priority: " + pr + "... Mtu: " + m + " ... MtuSize: " + BleHelper.MtuSize);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e(TAG, "onConnectionStateChange ... STATE_DISCONNECTED ");
                // Clearing mGattCharact makes sendData refuse writes until services are found
                // again. updateState then switches the menu back to the connect label.
                if (mGattCharact != null)
                    mGattCharact = null;
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                } else {
                    gatt.close();       //  a failed attempt was never kept in mBluetoothGatt
                }
                mDBHelper.reset();
                updateState();

                boolean isFinished = false;
                synchronized (LockStep) {
                    // Only a drop during step 3 (connectDevice ran but STATE_CONNECTED never came)
                    // retries the same address. After a good link the step is already 0, so a
                    // later drop forgets its address, unless another device was picked meanwhile,
                    // and the next scan may pick another device.
                    isFinished = (mStepFlag > 2);
                    mStepFlag = 0;
                }
                // The retry calls connectDevice, which sets step 3 again, so a device that keeps
                // dropping before it connects keeps getting retried.
                if (isFinished) {
                    connectDevice(mDeviceAddress);
                } else if (gatt.getDevice().getAddress().equalsIgnoreCase(mDeviceAddress)) {
                    mDeviceAddress = null;
                }
            }
        }

        // Looks up the service and characteristic by the UUIDs in BleHelper. Only after that does
        // it register the device address with the DBHelper and start the time sync.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.e(TAG, "onServicesDiscovered ... status: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "onServicesDiscovered ... Success ");
                BluetoothGattService service = gatt.getService(UUID.fromString(BleHelper.SERVICE_UUID));
                mGattCharact = service.getCharacteristic(UUID.fromString(BleHelper.CHARACT_UUID));
                if (mGattCharact != null) {
                    int Characteristic_prop = mGattCharact.getProperties();

                    // setCharacteristicNotification only changes the local stack. The write to the
                    // client configuration descriptor (2902) below asks the device itself to send
                    // notifications or indications.
                    boolean Notification = gatt.setCharacteristicNotification(mGattCharact, true);
                    Log.e(TAG, "setCharacteristicNotification(true)_Res: " + Notification);
                    for (BluetoothGattDescriptor descriptor : mGattCharact.getDescriptors()) {
                        // Only the client configuration descriptor, 2902, is written. Notify is
                        // chosen over indicate when the characteristic offers both.
                        if (descriptor == null || !UUID.fromString("00002902-0000-1000-8000-00805f9b34fb").equals(descriptor.getUuid()))
                            continue;

                        if ((Characteristic_prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {      // 启用Notification
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else if ((Characteristic_prop & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) { // 启用Indication
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        }

                        boolean write_res = gatt.writeDescriptor(descriptor);
                        Log.e(TAG, "Desc_UUID: " + descriptor.getUuid().toString() + "   writeDescriptor_Res: " + write_res);
                    }
                }

                // The time sync is sent as "tset=" followed by 14 digits in the order year (four
                // digits), then two digits each for month, day, 24-hour hour, minute and second.
                // The device's "tset" reply starts the version and alarm queries in onBleResult.
                updateState();
                if (mDBHelper != null)
                    mDBHelper.initMacAddr(mDeviceAddress);
                showMsg("蓝牙设备已连接");

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        String str = "tset=" + sdf.format(new Date());
                        CommandUtil.AddCommand(new String[]{str});
                        sendData(str);                //   Syn_Time
                    }
                }, 100);
            } else {
                Log.e(TAG, "onServicesDiscovered ... Failure ");
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, final int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "onMtuChanged ... GATT_SUCCESS: " + gatt.discoverServices());
            } else {
                Log.e(TAG, "onMtuChanged ... 设置MTU失败");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.e(TAG, "onCharacteristicRead ... Val: " + new String(characteristic.getValue()));
        }

        // The status is not checked, so a failed write also releases sendData's wait.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.e(TAG, "onCharacteristicWrite: " + new String(characteristic.getValue()));
            mWriteDone.release();
        }

        // The bytes are turned into a String with the platform default charset and handled on this
        // callback thread.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final String value = new String(characteristic.getValue());
            Log.e(TAG, "onCharacteristicChanged_Data: " + value);
            onBleResult(value);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            Log.e(TAG, "onDescriptorRead");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.e(TAG, "onDescriptorWrite");
        }
    };

    /**
     * Only requests the drop. Closing and state cleanup happen in the STATE_DISCONNECTED callback.
     * With no link it does nothing.
     */
    private void disconnect() {
        if (mBluetoothGatt != null)
            mBluetoothGatt.disconnect();
    }

    /**
     * Writes one command, chunked, blocking the calling thread while it waits for write
     * confirmations. A null command or a missing link gives a Toast and nothing is written.
     */
    private void sendData(String data) {
        if (data == null) {
            Log.e(TAG, "sendData ... data is null");
            showMsg("发送数据为空");
            return;
        }

        if ((mBluetoothGatt == null) || (mGattCharact == null)) {
            Log.e(TAG, "sendData ... BluetoothDevice has not connected");
            showMsg("请先连接蓝牙设备");
            return;
        }

        //  按MTU大小分段写入
        int len = data.length();
        int i = 0;
        // Splits by character count, not by encoded bytes. With MtuSize 20, a 33-character string
        // goes out as 20 then 13 characters. An empty string writes nothing. Each chunk waits up
        // to a second for its onCharacteristicWrite, since the stack refuses a write while one is
        // pending.
        while (i < len) {
            int end = i + BleHelper.MtuSize;
            String str = "";
            if (end <= len) {
                str = data.substring(i, end);
            } else {
                str = data.substring(i, len);
                end = len;
            }
            i = end;

            Log.e(TAG, "sendData ... Command: " + str);
            mGattCharact.setValue(str);
            // Permits left over from an earlier write are drained, so only this chunk's
            // confirmation ends the wait.
            mWriteDone.drainPermits();
            // If writeCharacteristic returns false, there is no wait and the loop moves on to the
            // next chunk. A wait that runs out after 1 s also just moves on.
            if (mBluetoothGatt.writeCharacteristic(mGattCharact)) {
                try {
                    mWriteDone.tryAcquire(1, TimeUnit.SECONDS);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Registers the whole batch with CommandUtil first, then sends each command with a 250 ms
     * sleep after it. For example, three commands spend 750 ms sleeping on top of any write waits.
     * From onMainEvent this runs on the main thread.
     */
    private void sendData(String[] data) {
        CommandUtil.AddCommand(data);
        for (String str : data) {
            sendData(str);
            try {
                Thread.sleep(250);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Menu taps are ignored until the DBHelper reports it is inited, and also when MainActivity is
     * not the top activity. Otherwise the tapped item's Name is matched against fixed literals.
     * Those literals must equal the string resources loaded in initFuncList, or the tap falls
     * through to the final Toast.
     */
    private OnClickFuncListener funcListener = new OnClickFuncListener() {
        @Override
        public void onClickFunc(FuncDesc func) {
            if(!mDBHelper.isInited())        //  判断蓝牙是否已经连接
            {
                showMsg("请先连接蓝牙设备");
                return;
            }

            String className = getActiveActivityName();
            if(!className.toUpperCase().contains("MainActivity".toUpperCase()))       //  避免处理在栈中的中Activity
                return;

            if ("电击".equals(func.Name)) {
                Intent intent = new Intent(MainActivity.this, LightActivity.class);
                MainActivity.this.startActivity(intent);
            } else if ("设置".equals(func.Name)) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                MainActivity.this.startActivity(intent);
            } else if ("放电频率".equals(func.Name)) {
                Intent intent = new Intent(MainActivity.this, RandomActivity.class);
                MainActivity.this.startActivity(intent);
            } else if ("坏习惯戒除".equals(func.Name)) {
                Intent intent = new Intent(MainActivity.this, BadHabitActivity.class);
                MainActivity.this.startActivity(intent);
            } else if ("防疲劳模式".equals(func.Name)) {
                Intent intent = new Intent(MainActivity.this, AntiFatigueActivity.class);
                MainActivity.this.startActivity(intent);
            } else if ("闹钟".equals(func.Name)) {
                Intent intent = new Intent(MainActivity.this, TimerListActivity.class);
                MainActivity.this.startActivity(intent);
            } else if ("自动放电".equals(func.Name)) {
                Intent intent = new Intent(MainActivity.this, AutoLightActivity.class);
                MainActivity.this.startActivity(intent);
            } else if ("测试".equals(func.Name)) {
                // The canned reply starts with "alarm", so if CommandUtil.verifyResult accepts it,
                // onBleResult sends it to the alarm-parsing branch.
                final String altiR = "alarm|altimes=05h=02m=03n=02m=0p=02on=1|altimes=05h=02m=03n=01m=0p=03on=1";

                onBleResult(altiR);
                showMsg("OK");
            } else {
                showMsg("功能: " + func.Name);
            }
        }
    };

    /**
     * EventBus is registered before any scan can post events. The DBHelper is created and shared
     * through MyApp before the first scan, which runs 100 ms later, after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setTitle("手环主页");

        EventBus.getDefault().register(this);

        initFuncList();                                         //  功能列表
        mDBHelper = new DBHelper(this, "FitZap", null, 1);
        ((MyApp)getApplication()).setDBHelper(mDBHelper);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanOneBle();
            }
        }, 100);
    }

    /**
     * Seven entries; their order here is the order shown in the list.
     */
    public void initFuncList()                  //  功能列表
    {
        funcList = findViewById(R.id.id_funclist);
        funcList.setDividerHeight(0);

        List<FuncDesc> funcData = new ArrayList<>();
        funcData.add(new FuncDesc(R.drawable.naozhong, getString(R.string.func_1)));
        funcData.add(new FuncDesc(R.drawable.dianji, getString(R.string.func_2)));
        funcData.add(new FuncDesc(R.drawable.fangpilaomoshi, getString(R.string.func_3)));
        funcData.add(new FuncDesc(R.drawable.zidongfd, getString(R.string.func_9)));
        funcData.add(new FuncDesc(R.drawable.huaixiguanjiechu, getString(R.string.func_6)));
        funcData.add(new FuncDesc(R.drawable.fangdianpinlv, getString(R.string.func_5)));
        funcData.add(new FuncDesc(R.drawable.shezhi, getString(R.string.func_8)));
        funcList.setAdapter(new FuncAdapter(this, funcData, funcListener));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    /**
     * The connect item reads "断开" while mBluetoothGatt is set and "连接" otherwise.
     * onOptionsItemSelected compares against these same literals, so both places must change
     * together.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem conn = menu.findItem(R.id.action_conn);
        String title = (mBluetoothGatt == null) ? "连接" : "断开";
        conn.setTitle(title);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_conn) {
            String title = item.getTitle().toString();
            showMsg(title + "蓝牙");
            if ("连接".equals(title)) {
                scanMultiBle();
            } else if ("断开".equals(title)) {
                disconnect();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the main thread. A "connect" event stops the multi scan and ignores an address equal
     * to the current one, compared without regard to case. Any other current link is dropped, and
     * the new address is stored before that link's disconnect callback arrives, so the callback
     * does not clear it. connectDevice then runs 1 s later. "command" sends the carried array, and
     * "scanmulti" only logs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MainEvent event) {
        if("connect".equals(event.mType)) {
            if(event.mData instanceof String[]) {
                return;
            }
            final String address = event.getData()[0];
            Log.e(TAG, "onMainEvent ... connect ... Addr: " + address);
            if(address == null)
                return;

            synchronized (LockScan) {
                mIsScanning = false;
                mBluetoothAdapter.stopLeScan(leScanCallbackMulti);
            }

            if(mDeviceAddress != null) {
                if(mDeviceAddress.toUpperCase().equals(address.toUpperCase()))
                    return;
                disconnect();
            }

            mDeviceAddress = address;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectDevice(address);                  //  连接设备
                }
            }, 1000);
        } else if("scanmulti".equals(event.mType)) {
            Log.e(TAG, "onMainEvent ... scanmulti ... ");
        } else if("command".equals(event.mType)) {
            String[] cmds = event.getData();
            Log.e(TAG, "onMainEvent ... command ... " + ArrayToString(cmds));
            sendData(cmds);
        }
    }

    /**
     * Adds a ";" after every element, so {"a","b"} gives "a;b;" and an empty array gives "".
     */
    private String ArrayToString(String cmds[]) {
        StringBuffer buff = new StringBuffer("");
        for(String str : cmds) {
            buff.append(str);
            buff.append(";");
        }
        return buff.toString();
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The permission check runs on every resume, including the first one right after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkBluetoothPermission();
    }

    private void checkPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 0x64);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * If any of the three permissions is missing, step 1 is set and the permissions are requested.
     * When coarse location is granted, the app restarts, and a fresh MainActivity scans again from
     * onCreate.
     */
    private void checkBluetoothPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                synchronized (LockStep) {
                    mStepFlag = 1;      //  Step_ScanAddr
                }
                PermissionManager.instance().with(this).request(new OnPermissionCallback() {
                    @Override
                    public void onRequestAllow(String permisson) {
                        Log.e(TAG, "checkBluetoothPermission ... enableBluetooth ... 1 ... " + permisson);
                        if(Manifest.permission.ACCESS_COARSE_LOCATION.equals(permisson)) {
                            restartApp();
                        }
                    }

                    @Override
                    public void onRequestRefuse(String permisson) {
                    }

                    @Override
                    public void onRequestNoAsk(String permisson) {
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);

                return;
            }
        }
    }

    /**
     * The new task is started before the current process is killed, so the relaunched MainActivity
     * comes up in a new process.
     */
    private void restartApp() {
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * If Bluetooth is off, BleUtil asks to turn it on with request code 1. If it is on and BLE is
     * supported, the last scan mode runs again after 1 s, but only while the step is 1. Any other
     * step does nothing.
     */
    private void enableBluetooth() {
        if(!BleUtil.isBleEnable(MainActivity.this))       //  判断蓝牙是否已经打开
            BleUtil.enableBluetooth(MainActivity.this, 1);
        else {
            final boolean isBLE = BleUtil.isSupportBle(this);
            final boolean isEnable = BleUtil.isBleEnable(this);
            Log.e(TAG, "enableBluetooth ... isSupportBle: " + isBLE + " ... isOpenBle: " + isEnable +
                            " ... mLastMulti: " + mLastMultiFlag);
            if(isBLE) {
                if(isEnable) {
                    int stepFlag;
                    synchronized (LockStep) {
                        stepFlag = mStepFlag;
                    }
                    Log.e(TAG, "enableBluetooth ... StepFlag: " + stepFlag);
                    if(stepFlag == 1) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mLastMultiFlag) {
                                    scanMultiBle();  //   启动蓝牙扫描 : Multi
                                } else {
                                    scanOneBle();  //   启动蓝牙扫描 : One
                                }
                            }
                        }, 1000);
                    }
                }
            }
            else{
                showMsg("您手机不支持低功耗蓝牙设备");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1 with RESULT_OK moves on to enableBluetooth. If the user declines, no
        // scan starts.
        if(resultCode == RESULT_OK && requestCode == 1)       //  判断蓝牙是否已经打开
        {
            Log.e(TAG, "onActivityResult ... enableBluetooth ... ");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableBluetooth();                                                //  启动蓝牙扫描
                }
            }, 100);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The confirm button finishes the activity, then ends the process outright. The cancel button
     * only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("确认退出吗？");
        builder.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog ad = builder.create();
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ad.show();
    }
}
