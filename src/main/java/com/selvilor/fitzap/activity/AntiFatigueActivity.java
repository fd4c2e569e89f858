/*
 * Shows a read-only help screen: the anti_fatigue.txt asset is loaded into a TextView, under an
 * action bar whose Up button closes the activity.
 */
package com.selvilor.fitzap.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.selvilor.fitzap.R;
import com.selvilor.fitzap.util.IOUtil;

public class AntiFatigueActivity extends AppCompatActivity {

    private TextView tv_readme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_fatigue);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("防疲劳模式");
        actionBar.setDisplayHomeAsUpEnabled(true);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate arrives as android.R.id.home, and finishing returns to
        // the previous screen.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        String content = "";
        try {
            content = IOUtil.ReadStringByAssets(this,"anti_fatigue.txt");
        } catch (Exception e) {}
        tv_readme = findViewById(R.id.tv_fatigue_readme);
        tv_readme.setText(content);
    }

}
