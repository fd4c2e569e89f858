/*
 * A NumberPicker that restyles its input EditText to white text at size 20 as children are added,
 * and uses reflection to reach private NumberPicker fields for further styling.
 */
package com.selvilor.fitzap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class MyNumberPicker extends NumberPicker {
	public MyNumberPicker(Context context) {
		super(context);
	}

	public MyNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * 内容View
	 */
	@Override
	public void addView(View child) {
		// Both shorter overloads insert at index 0 and reach the three-argument override, so
		// updateView can run on the same child more than once; it only sets color and size, so
		// repeats change nothing.
		addView(child, 0);
		updateView(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		addView(child, 0, params);
		updateView(child);
	}

	@Override
	public void addView(View child, int index,
			ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		updateView(child);
	}

	/**
	 * 修改EditText
	 * 
	 * @param view
	 */
	private void updateView(View view) {
		if (view instanceof EditText) {
			((EditText) view).setTextColor(Color.WHITE);
			((EditText) view).setTextSize(20);
		}
	}

	/**
	 * 获取属性，同时暴力开启私有属性
	 * 
	 * @param name
	 * @return
	 */
	public Field getField(String name) {
		Field field = null;
		try {
			// Returns null, after printing the stack trace, when NumberPicker declares no field of
			// that name.
			field = NumberPicker.class.getDeclaredField(name);
			field.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return field;
	}

	/**
	 * 代码灵活配置
	 */
	public void setMInputStyle(Float size) {
		// Only IllegalAccessException is caught, so this relies on NumberPicker declaring
		// mInputText; a null field would throw NullPointerException from get.
		Field inputField = getField("mInputText");
		try {
			((EditText) inputField.get(this)).setTextSize(size);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
