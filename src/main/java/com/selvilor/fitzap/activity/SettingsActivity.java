/*
 * Settings screen. It shows the app version next to a fixed build stamp and offers a factory reset
 * that must first be confirmed in a dialog. Confirming posts a "command" MainEvent carrying
 * ProtoHelper.reset() to the default EventBus, and any subscriber to that event acts on it.
 * onCreate fetches DBHelper from the application, then initView wires the views and fills in the
 * version text.
 */
package com.selvilor.fitzap.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.selvilor.fitzap.MyApp;
import com.selvilor.fitzap.R;
import com.selvilor.fitzap.event.MainEvent;
import com.selvilor.fitzap.helper.DBHelper;
import com.selvilor.fitzap.helper.ProtoHelper;
import com.selvilor.fitzap.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends AppCompatActivity {

    private TextView tv_version = null;
    private AppCompatButton bt_reset = null;
    private ImageView iv_wxgzh = null;

    private DBHelper mDBHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ActionBar ab = getSupportActionBar();
        ab.setTitle("设置");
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
        tv_version = findViewById(R.id.tv_version);

        iv_wxgzh = findViewById(R.id.iv_wxgzh);
        // Returning false leaves the long press unconsumed, so the view's default long-press
        // handling still runs.
        iv_wxgzh.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });

        bt_reset = findViewById(R.id.bt_reset);
        bt_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on each tap, so each confirmation is independent.
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this).setTitle("确定要恢复出厂设置的吗？");
                builder.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sends the reset; the negative button just lets
                        // the dialog close.
                        EventBus.getDefault().post(new MainEvent("command", ProtoHelper.reset()));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ignore
                    }
                });
                AlertDialog dialog = builder.create();
                // The window exists only after create(), so the transparent background is set
                // between create() and show().
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

            }
        });

        // The stamp is a fixed literal shown as is; it is not read from the build.
        String compileDate = "2021.07.18.0001";
        // Must run after tv_version is looked up above, because setCompileDate writes to it.
        setCompileDate(compileDate);
    }

    /**
     * versionName is read from the PackageManager entry for this package. Any exception is logged
     * and leaves tv_version unchanged.
     */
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

}
