/*
 * Lets the user pick a power level, a frequency and a duration from three NumberPickers, prefilled
 * from the stored AutoInfo. The apply menu item saves the picks and sends a command. The pickers
 * yield indices into resource string arrays, while power is kept as text derived from the
 * displayed label. applyData turns the chosen minutes and frequency into a count, stores the
 * indices through DBHelper, and posts a MainEvent carrying two ProtoHelper payloads.
 */
package com.selvilor.fitzap.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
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
import com.selvilor.fitzap.model.AutoInfo;
import com.selvilor.fitzap.model.RandInfo;
import com.selvilor.fitzap.util.ToastUtil;
import com.selvilor.fitzap.util.ViewAttrUtil;

import org.greenrobot.eventbus.EventBus;

public class AutoLightActivity extends AppCompatActivity {

    private NumberPicker np_power;
    private NumberPicker np_minute;
    private NumberPicker np_freq;
    private TextView tv_readme;
    /**
     * Index into mMinutes, not a number of minutes. applyData parses the label at this index.
     */
    private int mMinute = 1;
    /**
     * Index into mFreqs. applyData parses the label at this index as the divisor.
     */
    private int mFreq = 1;
    /**
     * Power as text. initView subtracts one from it to get the picker index, so it must parse as
     * an integer of at least one.
     */
    private String mPower = "3";
    private String[] mPowers = null;
    private String[] mFreqs = null;
    private String[] mMinutes = null;
    private DBHelper mDBHelper = null;
    private AutoInfo mAutoInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autolight);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("自动放电");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Relies on MyApp already holding a DBHelper; a null helper fails on the next line.
        mDBHelper = ((MyApp)getApplication()).getDBHelper();
        mAutoInfo = mDBHelper.getAutoInfo();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu_apply,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if(item.getItemId() == R.id.action_apply) {
            // Saves and posts the command before the activity finishes. This branch then falls
            // through to the super call rather than returning true.
            applyData();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        mPowers = getResources().getStringArray(R.array.powerArry);
        np_power = findViewById(R.id.np_power);
        ViewAttrUtil.setNumberPickerAttr(np_power,20,-1,android.R.color.white);
        np_power.setMinValue(0);
        np_power.setMaxValue(mPowers.length-1);
        np_power.setDisplayedValues(mPowers);
        np_power.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Removes "0%" from the label, so a label such as "30%" would give "3", the
                // inverse of the minus-one used when restoring.
                mPower = mPowers[newVal].replaceAll("0%","");
            }
        });

        mFreqs = getResources().getStringArray(R.array.freqArry);
        np_freq = findViewById(R.id.np_freq);
        ViewAttrUtil.setNumberPickerAttr(np_freq,20,-1,android.R.color.white);
        np_freq.setMinValue(0);
        np_freq.setMaxValue(mFreqs.length-1);
        np_freq.setDisplayedValues(mFreqs);
        np_freq.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mFreq = newVal;
            }
        });

        mMinutes = getResources().getStringArray(R.array.miniteArry);
        np_minute = findViewById(R.id.np_minute);
        ViewAttrUtil.setNumberPickerAttr(np_minute,20,-1,android.R.color.white);
        np_minute.setMinValue(0);
        np_minute.setMaxValue(mMinutes.length-1);
        np_minute.setDisplayedValues(mMinutes);
        np_minute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mMinute = newVal;
            }
        });


        // Stored values replace the defaults. minute and freq are picker indices restored as-is;
        // power is restored only when it is non-empty.
        if(mAutoInfo != null) {
            mMinute = mAutoInfo.minute;
            mFreq = mAutoInfo.freq;
            if(mAutoInfo.power != null && !"".equals(mAutoInfo.power)) mPower = mAutoInfo.power;
        }

        // NumberPicker.setValue does not fire the change listener, so restoring the pickers here
        // leaves the fields as set above.
        np_power.setValue(Integer.parseInt(mPower)-1);
        np_freq.setValue(mFreq);
        np_minute.setValue(mMinute);
    }


    public void applyData() {
        String verInfo = ((MyApp)getApplication()).getVersion();
        int time = 0;
        int mins = 0;
        try {
            int freq = Integer.parseInt(mFreqs[mFreq]);
            mins = Integer.parseInt(mMinutes[mMinute]);
            // Converts minutes to seconds and divides by the frequency label. For example, labels
            // "5" and "10" give 5*60/10 = 30, with integer division truncating. A frequency label
            // of "0" throws here, leaving time at 0.
            time = (mins*60)/freq;

            // without version info the count is capped at 99
            if(verInfo == null || "".equals(verInfo)) {
                if(time > 99) time = 99;
            }

        } catch (Exception e) {
            Log.e("FitZap","applyData ... "+e.getMessage());
        }

        // Stores picker indices, not the parsed minutes and frequency, so initView can pass them
        // straight back to setValue.
        AutoInfo autoInfo = new AutoInfo(mPower,mFreq,mMinute);
        mDBHelper.setAutoInfo(autoInfo);

        // Unlike AutoInfo, this gets the parsed minutes, the computed count and the power text.
        RandInfo info = new RandInfo(mins,time,mPower);

        // Posted on the default EventBus with the "command" tag, one payload from
        // enableRandom(true) and one from random(info).
        EventBus.getDefault().post(new MainEvent("command", ProtoHelper.enableRandom(true), ProtoHelper.random(info)));
    }

    private void showMsg(String msg) {
        ToastUtil.showMsg(getApplicationContext(),msg);
    }
}
