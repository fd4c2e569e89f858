/*
 * Screen with a power picker and an on/off slide switch for the mode stored under the key
 * "driver". The stored ModeInfo prefills both controls. Opening the switch saves and sends a
 * ModeInfo holding the currently picked power; closing it does the same with an empty power. Each
 * toggle writes through DBHelper and posts a "command" MainEvent built by ProtoHelper.modeStr.
 */
package com.selvilor.fitzap.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.selvilor.fitzap.MyApp;
import com.selvilor.fitzap.R;
import com.selvilor.fitzap.event.MainEvent;
import com.selvilor.fitzap.helper.DBHelper;
import com.selvilor.fitzap.helper.ProtoHelper;
import com.selvilor.fitzap.model.ModeInfo;
import com.selvilor.fitzap.util.ViewAttrUtil;
import com.telmevel.slideswitch.SlideSwitch;

import org.greenrobot.eventbus.EventBus;

public class DriverActivity extends AppCompatActivity {

    private NumberPicker np_power;
    private SlideSwitch ss_driver;
    private TextView tv_readme;
    private DBHelper mDBHelper = null;
    private ModeInfo mModeInfo = null;
    private String[] mPowers = null;
    private String mPower = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("防疲劳模式");
        actionBar.setDisplayHomeAsUpEnabled(true);
        mDBHelper = ((MyApp)getApplication()).getDBHelper();
        mModeInfo = mDBHelper.getModeInfo("driver");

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
        // Keeps the "3" default unless a stored, non-empty power exists.
        if(mModeInfo != null && mModeInfo.power != null && !"".equals(mModeInfo.power)) mPower = mModeInfo.power;

        mPowers = getResources().getStringArray(R.array.powerArry);
        np_power = findViewById(R.id.np_power);
        ViewAttrUtil.setNumberPickerAttr(np_power,20,-1,android.R.color.white);
        np_power.setMinValue(0);
        np_power.setMaxValue(mPowers.length-1);
        np_power.setDisplayedValues(mPowers);
        // The index is the power minus one, so a stored "3" selects index 2. A non-numeric stored
        // power throws NumberFormatException here.
        np_power.setValue(Integer.parseInt(mPower)-1);
        np_power.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only updates the field. Nothing is saved or sent until the switch is next
                // opened.
                mPower = mPowers[newVal].replaceAll("0%","");
            }
        });

        String enable = "";
        if(mModeInfo != null && mModeInfo.enable != null) enable = mModeInfo.enable;
        ss_driver = findViewById(R.id.ss_driver);
        ss_driver.setShapeType(2);
        // Only the exact string "on" shows the switch as on; null or any other value shows it off.
        ss_driver.setState("on".equals(enable));
        ss_driver.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                enableDriver(mPower);
            }
            @Override
            public void close() {
                // Closing sends an empty power string in place of the picked level.
                enableDriver("");
            }
        });

        tv_readme = findViewById(R.id.tv_driver_readme);
        tv_readme.setText("");
    }



    /**
     * Every call both persists and posts, so the stored state and the sent command come from the
     * same ModeInfo.
     */
    private void enableDriver(String power) {
        ModeInfo info = new ModeInfo("driver",power);
        mDBHelper.setModeInfo(info);

        EventBus.getDefault().post(new MainEvent("command",ProtoHelper.modeStr(info)));
    }
}
