/*
 * Lets the user pick a shock power level and send it as a command. The picker shows the ten labels
 * in mStrArry, and its listener keeps mCurPower in step with the selected index. A press on
 * bt_light turns that label into a short level string and hands ProtoHelper.light's result to the
 * default EventBus inside a "command" MainEvent. The screen sends nothing else; any subscriber to
 * MainEvent handles the actual delivery.
 */
package com.selvilor.fitzap.activity;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selvilor.fitzap.MyApp;
import com.selvilor.fitzap.R;
import com.selvilor.fitzap.event.MainEvent;
import com.selvilor.fitzap.helper.DBHelper;
import com.selvilor.fitzap.helper.ProtoHelper;
import com.selvilor.fitzap.util.ViewAttrUtil;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

public class LightActivity extends AppCompatActivity {

    /**
     * Index i shows (i + 1) * 10 percent, so the picker's values 0..9 map straight onto this
     * array.
     */
    private String[] mStrArry = new String[]{"10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%"};
    /**
     * The default level is 1-based, so the matching picker index is mPos - 1.
     */
    private int mPos = 3;
    /**
     * The two fields above are declared first, so they are already set when this initializer runs;
     * it starts at "30%", the label for picker index 2.
     */
    private String mCurPower = mStrArry[mPos-1];

    private NumberPicker np_power = null;
    private ImageButton bt_light = null;

    private DBHelper mDBHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light);

        ActionBar ab = getSupportActionBar();
        ab.setTitle("电击");
        ab.setDisplayHomeAsUpEnabled(true);

        mDBHelper = ((MyApp)getApplication()).getDBHelper();

        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        np_power = findViewById(R.id.np_power);
        ViewAttrUtil.setNumberPickerAttr(np_power, 20, -1, android.R.color.white);
        np_power.setMinValue(0);
        np_power.setMaxValue(mStrArry.length-1);
        np_power.setDisplayedValues(mStrArry);
        // This selects index 2, the same label mCurPower already holds, so the first button press
        // sends the default level even if the picker is never touched.
        np_power.setValue(mPos-1);
        np_power.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mCurPower = mStrArry[newVal];
            }
        });

        bt_light = findViewById(R.id.bt_light);
        bt_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every "0%" is removed, so "30%" becomes "3", and "100%" becomes "10" because
                // only its last "0%" matches.
                String cmdStr = mCurPower.replaceAll("0%","");
                EventBus.getDefault().post(new MainEvent("command", ProtoHelper.light(cmdStr)));
            }
        });

    }

    /**
     * 设置NumberPicker的分割线颜色
     */
    private void setNumberPickerDivider(NumberPicker np) {
        // The divider is a private NumberPicker field, so it is found by name through reflection
        // and replaced with a red ColorDrawable.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, android.R.color.holo_red_light));
                    pf.set(np, colorDrawable);
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                    Log.e("FitZap", "setNumberPickerDivider_Err: " + e.getMessage());
                }
                // The loop stops at the first field with that name, whether the set worked or
                // failed; failures are only logged.
                break;
            }
        }
    }

}
