/*
 * Final step of the selectTime chain. It holds the date parts already padded by
 * DateSetThenTimeListener, pads the picked hour and minute, and delivers all five strings to the
 * caller's listener in one call.
 */
package cn.obsabex.util;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener
{
    final DateSetThenTimeListener outer;
	private final DialogUtil.SelectDateAndTimeListener listener;
	private final String yearString;
	private final String monthString;
	private final String dayString;
	TimeSetListener(DateSetThenTimeListener o, DialogUtil.SelectDateAndTimeListener listener, String yearString, String monthString,
			String dayString)
	{
		super();
		outer = o;
		this.listener = listener;
		this.yearString = yearString;
		this.monthString = monthString;
		this.dayString = dayString;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
	    // hourOfDay is a 24-hour value. Hour 7 and minute 3 become "07" and
	    // "03".
	    String hourString = String.valueOf(hourOfDay);
		String minuteString = String.valueOf(minute);
		if (hourOfDay < 10)
		{
			hourString = "0" + hourOfDay;
		}
		if (minute < 10)
		{
			minuteString = "0" + minute;
		}
		listener.select(yearString, monthString, dayString, hourString, minuteString);
	}
}
