package com.selvilor.fitzap.util;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

/**
 * 控件外观设置
 *
 */
public class ViewAttrUtil {

	/**
	 * Sets the text size (sp) and colour of the picker's input and wheel, and the colour of its
	 * selection divider, through NumberPicker's private fields. Failures are only logged.
	 */
	public static void setNumberPickerAttr(NumberPicker np, int textSizeSp, int textColor, int dividerColorRes) {
		try {
			EditText input = (EditText) getField("mInputText").get(np);
			input.setTextColor(textColor);
			input.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);

			Paint wheel = (Paint) getField("mSelectorWheelPaint").get(np);
			wheel.setColor(textColor);
			wheel.setTextSize(input.getTextSize());

			getField("mSelectionDivider").set(np, new ColorDrawable(ContextCompat.getColor(np.getContext(), dividerColorRes)));
			np.invalidate();
		} catch (Exception e) {
			Log.e("FitZap", "setNumberPickerAttr_Err: " + e.getMessage());
		}
	}

	private static Field getField(String name) throws NoSuchFieldException {
		Field field = NumberPicker.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
