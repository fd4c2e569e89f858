/*
 * Shows a list of FuncDesc entries two per row and reports a tapped entry to the
 * OnClickFuncListener. getCount turns the entry count into a row count. getView fills the left and
 * right cells of a row from entries 2*position and 2*position+1, and tags each cell's LinearLayout
 * with its FuncDesc. All six click listeners call callFunc, which reads the FuncDesc back from
 * that tag on the tapped view or on its parent. The constructor stores the list reference it is
 * given, so the rows follow that list.
 */
package com.selvilor.fitzap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvilor.fitzap.R;
import com.selvilor.fitzap.listener.OnClickFuncListener;
import com.selvilor.fitzap.model.FuncDesc;

import java.util.List;

public class FuncAdapter extends BaseAdapter {

    private Context context;

    private OnClickFuncListener funcListener;

    private List<FuncDesc> funcDescList;

    public FuncAdapter(Context context, List<FuncDesc> funcDescList, OnClickFuncListener funcListener) {
        this.context = context;
        this.funcDescList = funcDescList;
        this.funcListener = funcListener;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getView is never called for a missing entry 0.
        // Otherwise the result is size/2 rounded up: 5 entries give (5-1)/2+1 = 3 rows, and the
        // last row has only a left entry.
        if (funcDescList == null || funcDescList.isEmpty()) return 0;
        // two functions per row
        return (funcDescList.size() - 1) / 2 + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index, not a FuncDesc; getView looks up the entries itself from the
        // position.
        return position;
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
            // The six child views are looked up only when a new row is inflated. Recycled rows get
            // the same holder back from the tag set below.
            viewHolder = new ViewHolder();
            View itemView = LayoutInflater.from(context).inflate(R.layout.func_layout, null);
            viewHolder.func_left = itemView.findViewById(R.id.id_func_left);
            viewHolder.img_left = itemView.findViewById(R.id.id_img_left);
            viewHolder.name_left = itemView.findViewById(R.id.id_name_left);
            viewHolder.func_right = itemView.findViewById(R.id.id_func_right);
            viewHolder.img_right = itemView.findViewById(R.id.id_img_right);
            viewHolder.name_right = itemView.findViewById(R.id.id_name_right);
            convertView = itemView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Row 2, for example, shows entries 4 and 5.
        int id1 = position * 2;
        int id2 = id1 + 1;
        // Visibility is set on every bind because a recycled row may come from a row in the other
        // state. INVISIBLE, unlike GONE, keeps the hidden cell's space in the layout.
        if (id2 < funcDescList.size()) {
            viewHolder.func_right.setVisibility(View.VISIBLE);
        } else {
            viewHolder.func_right.setVisibility(View.INVISIBLE);
        }
        FuncDesc funcDesc1 = funcDescList.get(id1);
        // callFunc reads this tag to know which entry was tapped.
        viewHolder.func_left.setTag(funcDesc1);
        viewHolder.name_left.setText(funcDesc1.Name);
        viewHolder.img_left.setImageResource(funcDesc1.ImgResId);

        // With no second entry, the right cell keeps the tag and text of its earlier row, but it
        // is invisible.
        if (id2 < funcDescList.size()) {
            FuncDesc funcDesc2 = funcDescList.get(id2);
            viewHolder.func_right.setTag(funcDesc2);
            viewHolder.name_right.setText(funcDesc2.Name);
            viewHolder.img_right.setImageResource(funcDesc2.ImgResId);
        }
        // Listeners are set again on each bind but hold no position. The tapped entry is resolved
        // later from the view tags, so recycling a row cannot send an old entry.
        viewHolder.func_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFunc(v);
            }
        });
        viewHolder.img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFunc(v);
            }
        });
        viewHolder.name_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFunc(v);
            }
        });
        viewHolder.func_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFunc(v);
            }
        });
        viewHolder.img_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFunc(v);
            }
        });
        viewHolder.name_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFunc(v);
            }
        });
        return convertView;
    }

    /**
     * Tapping the cell layout reads its own tag. Tapping the image or the name reads the parent's
     * tag, which works only while those views are direct children of the tagged LinearLayout. With
     * no listener the tap is ignored.
     */
    public void callFunc(View view) {
        FuncDesc funcDesc;
        // the FuncDesc is tagged on the LinearLayout that holds the image and name
        if (view instanceof LinearLayout) {
            funcDesc = (FuncDesc) view.getTag();
        } else {
            funcDesc = (FuncDesc) ((View) view.getParent()).getTag();
        }
        if (funcListener != null) {
            funcListener.onClickFunc(funcDesc);
        }
    }

    /**
     * Caches the left and right cells of a row, each made of its layout, icon and label.
     */
    class ViewHolder {
        public LinearLayout func_left;
        public ImageView img_left;
        public TextView name_left;
        public LinearLayout func_right;
        public ImageView img_right;
        public TextView name_right;
    }

}
