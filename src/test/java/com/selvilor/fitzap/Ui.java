package com.selvilor.fitzap;

import android.app.Activity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** What a person does on the screens: tap tiles and views, turn pickers, use the action bar. */
class Ui {

    /** The visible tile cells of MainActivity's list, row by row, left to right. */
    static List<ViewGroup> tiles(Activity main) {
        ListView list = main.findViewById(R.id.id_funclist);
        ListAdapter adapter = list.getAdapter();
        List<ViewGroup> cells = new ArrayList<>();
        for (int row = 0; row < adapter.getCount(); row++) {
            ViewGroup rowView = (ViewGroup) adapter.getView(row, null, list);
            for (int i = 0; i < rowView.getChildCount(); i++) {
                if (rowView.getChildAt(i).getVisibility() == View.VISIBLE) cells.add((ViewGroup) rowView.getChildAt(i));
            }
        }
        return cells;
    }

    /** Taps the name of the tile that reads name. */
    static void tapTile(Activity main, String name) {
        for (ViewGroup cell : tiles(main)) {
            TextView label = (TextView) cell.getChildAt(1);
            if (name.contentEquals(label.getText())) {
                label.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A finger down and up on the view. */
    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Turns the picker to index as a swipe does, telling its listener. */
    static void pick(Activity activity, int id, int index) throws Exception {
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(activity.findViewById(id), index, true);
    }

    static int value(Activity activity, int id) {
        return ((NumberPicker) activity.findViewById(id)).getValue();
    }

    /** The action bar's menu as the activity builds and prepares it. */
    static RoboMenu menu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    static void select(Activity activity, int itemId) {
        MenuItem item = menu(activity).findItem(itemId);
        activity.onOptionsItemSelected(item);
    }
}
