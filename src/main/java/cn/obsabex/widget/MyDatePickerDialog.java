/*
 * Date picker used as the first step of DialogUtil.selectTime; the picked date goes to the given
 * listener, which opens the time picker.
 */
package cn.obsabex.widget;

import android.app.DatePickerDialog;
import android.content.Context;

public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
