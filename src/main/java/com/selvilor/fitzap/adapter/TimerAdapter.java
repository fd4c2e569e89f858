/*
 * Shows one row per TimerInfo with its time, a power percentage and an enable SlideSwitch. A tap
 * on the switch does not change the stored state: it reports the opposite state, the position and
 * the timer to OnChangeStateListener. The displayed switch changes only when the data changes, for
 * example when setTimerEnable flips the flag and calls notifyDataSetChanged.
 */
package com.selvilor.fitzap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvilor.fitzap.R;
import com.selvilor.fitzap.listener.OnChangeStateListener;
import com.selvilor.fitzap.model.TimerInfo;
import com.selvilor.fitzap.util.FormatUtil;
import com.telmevel.slideswitch.SlideSwitch;

import java.util.List;

public class TimerAdapter extends BaseAdapter {

    private Context context;
    private OnChangeStateListener listener = null;
    private List<TimerInfo> timerList;

    public TimerAdapter(Context context, List<TimerInfo> timerList, OnChangeStateListener listener) {
        this.context = context;
        this.timerList = timerList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        if (timerList == null) return 0;
        return timerList.size();
    }

    public void setTimerEnable(int position) {
        if (timerList == null)
            return;
        if (position < 0 || position >= timerList.size())
            return;
        TimerInfo timerInfo = timerList.get(position);
        // Flips the flag between 0 and 1, then refreshes so the switch redraws from the stored
        // value.
        timerInfo.enable = 1 - timerInfo.enable;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getTimerInfo, which returns null for an out-of-range position, this has no bounds
        // check.
        return timerList.get(position);
    }

    public TimerInfo getTimerInfo(int position) {
        if (position < 0 || position >= timerList.size())
            return null;
        return timerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // 加载布局为一个视图
        if (convertView == null) {
            viewHolder = new ViewHolder();
            View itemView = LayoutInflater.from(context).inflate(R.layout.timer_list_layout, null);
            viewHolder.tv_time = itemView.findViewById(R.id.tv_time);
            viewHolder.tv_power = itemView.findViewById(R.id.tv_power);
            viewHolder.ss_enable = itemView.findViewById(R.id.ss_enable);
            viewHolder.ss_enable.setShapeType(2);
            convertView = itemView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TimerInfo tInfo = timerList.get(position);
        viewHolder.tv_time.setText(FormatUtil.formatInt(tInfo.hh, 2) + ":" + FormatUtil.formatInt(tInfo.mm, 2));
        // power is a string: "05" loses its leading zero and becomes "50%", and "0" becomes "" and
        // then "0%".
        viewHolder.tv_power.setText(trimLeftZero(tInfo.power) + "0%");
        // Sliding is turned off and both listeners are cleared before the state is set. A recycled
        // switch therefore has its state restored with no earlier row's listener attached.
        viewHolder.ss_enable.setSlideable(false);
        viewHolder.ss_enable.setOnClickListener(null);
        viewHolder.ss_enable.setSlideListener(null);
        viewHolder.ss_enable.setState(tInfo.enable == 1);
        viewHolder.ss_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(v instanceof SlideSwitch)) return;
                if (listener == null) return;
                // Reports the opposite of the stored enable flag as the requested state. position
                // and tInfo are the values captured when this row was bound.
                listener.onChangeState(tInfo.enable != 1, position, tInfo);
            }
        });
        return convertView;
    }

    //去掉字符串最左边多余的0
    public String trimLeftZero(String str) {
        // A null or empty input returns "". A string of only zeros also becomes "", because the
        // loop runs to the end.
        if (str == null || "".equals(str)) {
            return "";
        }
        int i = 0;
        while (i < str.length()) {
            if (str.charAt(i) != '0') {  // 左边第一位不为零则退出
                break;
            }
            i++;
        }
        return str.substring(i, str.length());
    }


    /**
     * Holds the time label, the power label and the switch, found once per inflated row.
     */
    class ViewHolder {
        public TextView tv_time;
        public TextView tv_power;
        public SlideSwitch ss_enable;
    }

}
