/*
 * Edits the random discharge schedule: a time span, a number of discharges and a power level.
 * onCreate loads the saved RandInfo through DBHelper, and initView copies it into the fields and
 * pickers; each picker listener then updates its own field. When the apply menu item is chosen,
 * applyData checks the values, saves a new RandInfo and posts a "command" MainEvent on the
 * EventBus. The screen closes only if that check passes.
 */
package com.selvilor.fitzap.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.selvilor.fitzap.MyApp;
import com.selvilor.fitzap.R;
import com.selvilor.fitzap.event.MainEvent;
import com.selvilor.fitzap.helper.DBHelper;
import com.selvilor.fitzap.helper.ProtoHelper;
import com.selvilor.fitzap.model.RandInfo;
import com.selvilor.fitzap.util.ToastUtil;
import com.selvilor.fitzap.util.ViewAttrUtil;

import org.greenrobot.eventbus.EventBus;

public class RandomActivity extends AppCompatActivity {

    /**
     * These defaults stay in use when no RandInfo is stored, or when a stored power is empty.
     */
    private int mHour = 0;
    private int mMinute = 0;
    private int mTimes = 15;
    /**
     * The power is kept as a decimal string, and its picker index is the number minus one, so "3"
     * selects index 2.
     */
    private String mPower = "3";

    private NumberPicker np_hour = null;
    private NumberPicker np_minute = null;
    private NumberPicker np_times = null;
    private NumberPicker np_power = null;

    private TextView tv_readme = null;
    private CheckBox cbx_random = null;
    private String[] mPowers = null;

    private DBHelper mDBHelper = null;
    /**
     * This may be null when nothing has been stored; initView checks for that.
     */
    private RandInfo mRandInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random);

        ActionBar ab = getSupportActionBar();
        ab.setTitle("放电频率");
        ab.setDisplayHomeAsUpEnabled(true);

        mDBHelper = ((MyApp)getApplication()).getDBHelper();
        mRandInfo = mDBHelper.getRandInfo();

        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu_apply, menu);
        return true;
    }

    /**
     * A failed applyData leaves the screen open and falls through to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_apply) {
            if (applyData())
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        np_hour = findViewById(R.id.np_hour);
        // The hour picker is hidden, so mHour only comes from stored data or the default 0; its
        // range is 0..11.
        np_hour.setVisibility(View.GONE);
        ViewAttrUtil.setNumberPickerAttr(np_hour, 20, -1, android.R.color.white);
        np_hour.setMinValue(0);
        np_hour.setMaxValue(11);
        np_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mHour = newVal;
            }
        });

        np_minute = findViewById(R.id.np_minute);
        ViewAttrUtil.setNumberPickerAttr(np_minute, 20, -1, android.R.color.white);
        np_minute.setMinValue(0);
        np_minute.setMaxValue(59);
        np_minute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mMinute = newVal;
            }
        });

        np_times = findViewById(R.id.np_times);
        ViewAttrUtil.setNumberPickerAttr(np_times, 20, -1, android.R.color.white);
        np_times.setMinValue(0);
        np_times.setMaxValue(99);
        np_times.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mTimes = newVal;
            }
        });

        // The power labels come from a resource array, and the picker index is a position in it.
        mPowers = getResources().getStringArray(R.array.powerArry);
        np_power = findViewById(R.id.np_power);
        ViewAttrUtil.setNumberPickerAttr(np_power, 20, -1, android.R.color.white);
        np_power.setMinValue(0);
        np_power.setMaxValue(mPowers.length-1);
        np_power.setDisplayedValues(mPowers);
        np_power.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Every "0%" is removed from the label, so a label such as "30%" gives "3".
                mPower = mPowers[newVal].replaceAll("0%","");
            }
        });

        // An empty or missing switch value leaves the checkbox unchecked.
        String onoff = "";
        if (mRandInfo != null) {
            onoff = mRandInfo.random;
            if (onoff == null)
                onoff = "";
            mHour = mRandInfo.hour;
            mMinute = mRandInfo.minute;
            mTimes = mRandInfo.times;
            String power = mRandInfo.power;
            // A null or empty stored power keeps the current mPower.
            if (power != null && !"".equals(power)) {
                mPower = mRandInfo.power;
            }
        }

        // 显示数据
        np_hour.setValue(mHour);
        np_minute.setValue(mMinute);
        np_times.setValue(mTimes);
        // mPower must parse as an integer, or Integer.parseInt throws here. For example, "3" gives
        // index 2.
        np_power.setValue(Integer.parseInt(mPower)-1);

        cbx_random = findViewById(R.id.cbx_random);
        // Only the exact string "on" checks the box.
        cbx_random.setChecked("on".equals(onoff));

    }

    public boolean applyData()
    {
        // The span is counted in seconds. With 0 h and 10 min it is 600, so up to 599 discharges
        // pass the check. With 0 h and 0 min it is 0, which fails for any count.
        long second = (mHour*3600) + (mMinute*60);
        if (second <= mTimes) {
            Log.e("FitZap", "时间长度（按秒算）小于放电次数，无效，请重新设置");
            showMsg("时间长度（按秒算）小于放电次数，无效，请重新设置");
            return false;
        }

        // 保存配置信息
        String onoff = (cbx_random.isChecked()) ? "on":"off";
        RandInfo randInfo = new RandInfo(onoff, mHour, mMinute, mTimes, mPower);
        mDBHelper.setRandInfo(randInfo);

        // One event carries two payloads in order: first the on/off switch, then the schedule
        // built from the same RandInfo that was saved.
        EventBus.getDefault().post(new MainEvent("command", ProtoHelper.enableRandom(cbx_random.isChecked()), ProtoHelper.random(randInfo)));
        return true;
    }

    private void showMsg(String msg) {
        ToastUtil.showMsg(getApplicationContext(), msg);
    }
}
