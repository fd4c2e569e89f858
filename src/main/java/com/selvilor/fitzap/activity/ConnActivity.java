/*
 * Lists nearby Bluetooth devices and lets the user choose one to connect to. The activity
 * registers on the default EventBus in onCreate and unregisters in onDestroy. Each ConnEvent
 * refreshes a header line and rebuilds the list adapter from the event's device strings. Tapping
 * an entry extracts the address from its "NAME(address)" text, posts a "connect" MainEvent with
 * it, and closes the screen.
 */
package com.selvilor.fitzap.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.selvilor.fitzap.R;
import com.selvilor.fitzap.event.ConnEvent;
import com.selvilor.fitzap.event.MainEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnActivity extends AppCompatActivity {

    private String TAG = "FitZap";
    /**
     * Taken from the first non-empty DevAddr received and kept from then on, so later events with
     * a different address do not change the header.
     */
    private String mDeviceAddress = null;
    private ListView lvDevice = null;
    private TextView tvDeviceInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conn);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("连接蓝牙设备");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Registered before initView and released in onDestroy; any ConnEvent posted while the
        // activity lives reaches onConnEvent.
        EventBus.getDefault().register(this);

        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        tvDeviceInfo = findViewById(R.id.id_deviceinfo);
        lvDevice = findViewById(R.id.id_devicelist);
        lvDevice.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String devInfo = (String) parent.getItemAtPosition(position);
                String devAddress = getDeviceAddress(devInfo);
                // The event carries only the extracted address, not the display text.
                EventBus.getDefault().post(new MainEvent("connect",devAddress));

                ConnActivity.this.finish();
            }
        });
    }

    private void importData() {
        String[] devices = new String[]{ "JIAN-JI18(11:22:33:44:55:66)",
                                         "JIAN-JI18(11:22:33:44:55:77)",
                                         "JIAN-JI18(11:22:33:44:55:88)",
                                         "JIAN-JI18(11:22:33:44:55:99)",
                                         "JIAN-JI18(11:22:33:44:55:00)"
                                        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,devices);
        lvDevice.setAdapter(adapter);
    }

    private void importData(ArrayList<String> devicelist) {
        Log.e(TAG,"ConnActivity ... importData ... ");
        // A null list leaves the current adapter and entries in place.
        if(devicelist == null) return;
        String[] devices = devicelist.toArray(new String[devicelist.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>( this, android.R.layout.simple_list_item_1, devices ) {
            @Override
            public View getView( int position, View convertView, ViewGroup parent ) {
                String item = getItem( position );
                // Reuses the recycled row when one is given; otherwise it inflates the platform
                // single-line layout. Styling is applied on every call, so recycled rows also get
                // white text at 16sp.
                if ( convertView == null ) {
                    convertView = LayoutInflater.from( getContext() ).
                            inflate( android.R.layout.simple_list_item_1, parent, false );
                }
                TextView tv = convertView.findViewById( android.R.id.text1 );
                tv.setText( item );
                tv.setTextColor( Color.WHITE );
                tv.setTextSize(16);
                return convertView;
            }
        };
        lvDevice.setAdapter(adapter);
    }

    // extracts the address between "(" and ")" of an entry like "NAME(address)"
    private String getDeviceAddress(String devInfo) {
        // Null or empty input yields an empty address, which is still posted on click.
        if(devInfo == null || "".equals(devInfo)) return "";
        int s = devInfo.indexOf("(");
        int e = devInfo.indexOf(")");
        int len = devInfo.length();
        // For "DEV(AB)", s is 3 and e is 6, so the result is substring(4,6), "AB". Without "(" the
        // result starts at 0, and without ")" it runs to the end, so "ABC" is returned whole.
        return devInfo.substring(s < 0?0:(s+1),e < 0?len:e);
    }


    /**
     * MAIN thread mode lets the handler touch the views directly, whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnEvent(ConnEvent event) {
        Log.e(TAG,"ConnActivity ... onConnEvent ... ");
        if(event.DevAddr != null && !"".equals(event.DevAddr)) {
            if(mDeviceAddress == null || "".equals(mDeviceAddress)) mDeviceAddress = event.DevAddr;
            tvDeviceInfo.setText("DIAN-JI("+mDeviceAddress+")");
        } else {
            // An empty DevAddr clears the header but leaves mDeviceAddress as it was.
            tvDeviceInfo.setText("");
        }
        importData(event.deviceInfoList);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no further events reach the finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
