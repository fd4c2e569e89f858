/*
 * Sets the device's clock from the phone. The date and time shown in tv_date and tv_time are
 * either replaced by the phone's current time, when the checkbox is ticked, or picked by hand in
 * dialogs opened by tapping those views. Each dialog listener writes its formatted result back
 * into its view. The send button reads those views, or the current clock, into a 14-digit
 * yyyyMMddHHmmss string and posts ProtoHelper.setDeviceDate's result as a "command" MainEvent. The
 * two text views are the state shared between the pickers and the send path.
 */
package com.selvilor.fitzap.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.selvilor.fitzap.R;
import com.selvilor.fitzap.event.MainEvent;
import com.selvilor.fitzap.helper.ProtoHelper;
import com.selvilor.fitzap.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class SettingsBakActivity extends AppCompatActivity {

    private TextView tv_version = null;
    private TextView tv_date = null;
    private TextView tv_time = null;

    private AppCompatImageView btDjqd = null;
    private AppCompatImageView btSysj = null;

    private CheckBox cbx_usesystime = null;
    private DatePickerDialog mDpDialog = null;
    private TimePickerDialog mTpDialog = null;

    /**
     * These patterns define the text the send button later strips of "-" and ":".
     */
    private SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
    /**
     * This is captured once, when the activity object is built. It is used as the initial text, as
     * the fallback date for the pickers, and as the date part in timeSetListener.
     */
    private Date ddNow = new Date(System.currentTimeMillis());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_bak);

        ActionBar ab = getSupportActionBar();
        ab.setTitle("设置");
        ab.setDisplayHomeAsUpEnabled(true);

        initView();

        String compileDate = "2021.07.10.0001";
        // This must follow initView, which assigns tv_version.
        setCompileDate(compileDate);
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

    private void initView()
    {
        tv_version = findViewById(R.id.tv_version);

        tv_date = findViewById(R.id.tv_date);
        tv_date.setText(sdfDate.format(ddNow));
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cbx_usesystime is assigned later in initView, but click callbacks only run after
                // initView has finished, so it is set by then.
                if (cbx_usesystime.isChecked()) {
                    return;
                }
                // If the text cannot be parsed, the dialog opens at ddNow.
                Date queryDate = ddNow;
                try {
                    queryDate = sdfDate.parse(tv_date.getText().toString());
                } catch (Exception e) {
                    // Noop
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(queryDate);
                try{
                    // Calendar.MONTH is zero-based, and the dialog also expects a zero-based
                    // month, so it is passed on unchanged.
                    mDpDialog = new DatePickerDialog(SettingsBakActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    mDpDialog.show();
                } catch (Exception e) {
                    Log.e("FitZap", "DatePickerDialog_show: "+e.getMessage());
                }
            }
        });

        tv_time = findViewById(R.id.tv_time);
        tv_time.setText(sdfTime.format(ddNow));
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cbx_usesystime.isChecked()) {
                    return;
                }
                Date queryDate = ddNow;
                try {
                    // Parsing "HH:mm:ss" alone gives a Date whose date part is meaningless; only
                    // the hour and minute are used below.
                    queryDate = sdfTime.parse(tv_time.getText().toString());
                } catch (Exception ex) {
                    // Noop
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(queryDate);

                try {
                    // The last argument selects 24-hour mode, matching the HH pattern. Seconds
                    // cannot be picked.
                    mTpDialog = new TimePickerDialog(SettingsBakActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                    mTpDialog.show();
                } catch (Exception e) {
                    Log.e("FitZap", "DatePickerDialog_show: "+e.getMessage());
                }
            }
        });


        btSysj = findViewById(R.id.btSysj);
        btSysj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String dtTime = "";
                    if (cbx_usesystime.isChecked()) {
                        // 时间
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        // The pattern "yyyyMMddHHmmss" always formats to 14 characters for
                        // four-digit years.
                        dtTime = sdf.format(new Date());
                    } else {
                        // 日期
                        String txt_date = tv_date.getText().toString();
                        String txt_time = tv_time.getText().toString();
                        // A 10-character "yyyy-MM-dd" text loses its two dashes and becomes 8
                        // digits. An 8-character "HH:mm:ss" text loses two colons and becomes 6,
                        // so together they make 14.
                        String spd_date = txt_date.replaceAll("[-]", "");
                        String spd_time = txt_time.replaceAll("[:]", "");
                        dtTime = spd_date + spd_time;
                    }
                    // Any text that does not follow both patterns changes the length, and the
                    // command is not sent.
                    if (dtTime == null || dtTime.length() != 14) {
                        showMsg("数据(" + dtTime + ")格式无效");
                        Log.e("FitZap", "数据(" + dtTime + ")格式无效");
                        return;
                    }
                    EventBus.getDefault().post(new MainEvent("command", ProtoHelper.setDeviceDate(dtTime)));
                } catch (Exception ex) {
                    Log.e("FitZap", "onClick ... Exception: " + ex.getMessage());
                }
            }
        });

        cbx_usesystime = findViewById(R.id.cbx_usesystime);
        cbx_usesystime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unticked means manual entry, and the views turn red. Ticked turns them white.
                // The listener fires only on a change, so the initial color comes from the layout.
                tv_date.setTextColor((!b) ?  Color.RED : Color.WHITE);
                tv_time.setTextColor((!b) ?  Color.RED : Color.WHITE);
            }
        });

        ((TextView) findViewById(R.id.tv_readme)).setText("说明：取消勾选【使用手机系统时间】后，点击其下面的日期及时间，可以手工选择要设置的日期及时间。");
    }

    private  void setCompileDate(String compdate)
    {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            tv_version.setText("版本: " + pi.versionName + "    编译日期: " + compdate);
        } catch (Exception e) {
            Log.e("FitZap", ""+e.getMessage());
        }
    }

    private void showMsg(String msg) {
        ToastUtil.showMsg(getApplicationContext(), msg);
    }


    /**
     * mInitPos is declared before mCurVal, so its initializer gives mCurVal the value mValues[4],
     * which is "05".
     */
    private int mInitPos = 4;
    private String[] mValues = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10"};
    private String mCurVal = mValues[mInitPos];

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            Calendar c = Calendar.getInstance();
            // This three-argument set changes only the date fields, and only the date is
            // formatted.
            c.set(year, monthOfYear, dayOfMonth);
            tv_date.setText(sdfDate.format(c.getTime()));
        }
    };

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar c = Calendar.getInstance();
            // The date comes from ddNow, and SECOND is never reset, so the shown seconds are
            // ddNow's. For example, if ddNow has 42 seconds and the pick is 13:05, the view shows
            // "13:05:42".
            c.setTime(ddNow);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            c.set(year, month, day, hourOfDay, minute);
            tv_time.setText(sdfTime.format(c.getTime()));
        }
    };

}
