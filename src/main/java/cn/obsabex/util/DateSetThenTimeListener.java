/*
 * Handles the date step of selectTime. On the first date callback after selectTime armed
 * DialogUtil.isfirst, it clears the flag, pads the month and day, and opens a 24-hour time picker
 * that is preset from the Calendar captured in selectTime. The chosen date parts are passed to
 * TimeSetListener, which reports them together with the time.
 */
package cn.obsabex.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

class DateSetThenTimeListener implements DatePickerDialog.OnDateSetListener
{
	private final Context context;
	private final DialogUtil.SelectDateAndTimeListener listener;
	private final Calendar calendar;
	DateSetThenTimeListener(Context context, Calendar calendar, DialogUtil.SelectDateAndTimeListener listener)
	{
	    this.context = context;
		this.calendar = calendar;
		this.listener = listener;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// 每次 selectTime 只处理第一次日期回调
		if (DialogUtil.isfirst)
		{
			// The flag is cleared before any other work, so a repeat callback for the same
			// selection returns at once and at most one time picker opens.
			DialogUtil.isfirst = false;
		}
		else
		{
			return;
		}
		String yearString = String.valueOf(year);
		String monthString;
		String dayString;

		// monthOfYear counts from zero: index 0 to 8 gets a leading zero, so index 2 becomes "03"
		// and index 11 becomes "12".
		if (monthOfYear < 9)
		{
			monthString = "0" + (monthOfYear + 1);
		}
		else
		{
			monthString = String.valueOf(monthOfYear + 1);
		}

		if (dayOfMonth < 10)
		{
			dayString = "0" + dayOfMonth;
		}
		else
		{
			dayString = String.valueOf(dayOfMonth);
		}

        // The initial hour and minute come from the Calendar created when selectTime ran, not from
        // the moment the date was picked.
        TimePickerDialog timedialog = new TimePickerDialog(context,
		        new TimeSetListener(this, listener, yearString, monthString,
		                dayString), calendar.get(Calendar.HOUR_OF_DAY),
		        calendar.get(Calendar.MINUTE), true);
		timedialog.setCancelable(true);
		timedialog.setCanceledOnTouchOutside(true);
		timedialog.show();
	}

}
