/*
 * Lists the connected device's stored timers and lets each row's switch ask the device to turn
 * that timer on or off. The rows are read from DBHelper once, in onCreate. A switch change only
 * posts a command; the row and the database change later, when a TimerEvent with mode result names
 * that timer's sn. EventBus registration lasts from onCreate to onDestroy, so answers that arrive
 * after the screen is gone are not handled.
 */
package com.selvilor.fitzap.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.selvilor.fitzap.MyApp;
import com.selvilor.fitzap.R;
import com.selvilor.fitzap.adapter.TimerAdapter;
import com.selvilor.fitzap.event.MainEvent;
import com.selvilor.fitzap.event.TimerEvent;
import com.selvilor.fitzap.helper.DBHelper;
import com.selvilor.fitzap.listener.OnChangeStateListener;
import com.selvilor.fitzap.model.TimerInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimerListActivity extends AppCompatActivity {

    private ListView lv_timer = null;
    private TimerAdapter mAdapter = null;
    /**
     * onTimerEvent passes an index of this list to the adapter, so the list and the adapter's rows
     * must stay in the same order.
     */
    private List<TimerInfo> mTimers = null;
    private DBHelper mDBHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_list);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("闹钟");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Registered here and unregistered in onDestroy, so results arrive only while this screen
        // exists.
        EventBus.getDefault().register(this);

        mDBHelper = ((MyApp)getApplication()).getDBHelper();
        mTimers = mDBHelper.getTimers();
        mAdapter = new TimerAdapter(this, mTimers, new OnChangeStateListener() {
            @Override
            public void onChangeState(boolean isEnable, int position, Object objTag) {
                // Sends the timer with the requested enable; the switch follows the device's
                // answer in onTimerEvent.
                TimerInfo info = ((TimerInfo) objTag).Clone();
                // The clone leaves the stored timer unchanged until the device answers; for
                // example, switching on a timer whose text ends on=0 sends the same text ending
                // on=1.
                info.enable = isEnable ? 1 : 0;
                EventBus.getDefault().post(new MainEvent("command", info.toString()));
            }
        });
        lv_timer = findViewById(R.id.lv_timer);
        lv_timer.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate just closes the screen.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The device answered an alarm command: sn is the timer's, -1 when the answer had none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerEvent(TimerEvent event) {
        // Other TimerEvent modes are ignored here.
        if (!"result".equals(event.mode)) return;
        // Only the first timer with a matching sn is updated; if none matches, nothing changes.
        for (int i = 0; i < mTimers.size(); i++) {
            if (mTimers.get(i).sn == event.sn) {
                mAdapter.setTimerEnable(i);
                // Saved after setTimerEnable, so the stored enable follows the state the device
                // confirmed; the alarm test reads 1 back after switching a timer on.
                mDBHelper.setTimer(mTimers.get(i));
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
