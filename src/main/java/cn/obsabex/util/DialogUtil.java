/*
 * Builds and shows Android dialogs and routes their button, cancel and selection events to small
 * callback interfaces. The confirm and select helpers use the platform AlertDialog. The picker
 * helpers pad numbers to two digits before reporting them. The IosAlertDialog helpers configure
 * title, message, optional edit text and buttons, then show the dialog and usually return it so
 * the caller can dismiss or query it. selectTime chains a date picker into a time picker: it sets
 * the static isfirst flag, DateSetThenTimeListener consumes that flag and opens a time picker, and
 * TimeSetListener then delivers all five fields together.
 */
package cn.obsabex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.obsabex.widget.IosAlertDialog;
import cn.obsabex.widget.MyDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description:   提示框辅助类
 */
public final class DialogUtil {

    /**
     * Private constructor: the class only holds static helpers and nested interfaces.
     */
    private DialogUtil() {
    	
    }

    /**
     * Description: 提示框帮助类
     * @param messageResId  提示框内容资源ID
     * @param listener 相应的回调方法
     */
    public static void confirm(Context context, int messageResId, final ConfirmListener listener) {
        // The string is resolved through the application context, then handed to the String
        // overload, which does the actual work.
        confirm(context, context.getApplicationContext().getResources().getString(messageResId), listener);
    }
    
    /**
     * Description: 确认框回调事件
     */
    public interface ConfirmListener {
        void yes();
        void no();
    }
    
    /**
     * Description: 提示框帮助类
     * @param content  提示框内容
     * @param listener 相应的回调方法
     */
	public static void confirm(Context context, String content, final ConfirmListener listener) {
        // Only a yes button, a no button and a cancel path exist here, so every way out of this
        // dialog reaches exactly one callback.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(content)
            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener must be non-null, because every path calls it without a check.
                    listener.yes();
                }
            })
            .setCancelable(true)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Because the dialog is cancelable, a back press ends up here and reports
                    // no(), just like the negative button.
                    listener.no();
                }
            })
            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.no();
                }
            })
            .setTitle("系统提示");
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
        dialogBuilder.create().show();
    }
    
    /**
     * Description: 选择框帮助类
     * @param defaultItems 默认选择的内容
     * @param title 提示框标题
     * @param itemsId 内容数组资源ID
     * @param listener 回调事件
     */
    public static void select(Context context, String title, final int defaultItems, int itemsId,
            final SelectItemListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // The item array is captured final so the click handler can map the clicked index back to
        // its text.
        final String[] arrays = context.getApplicationContext().getResources().getStringArray(itemsId);
        dialogBuilder.setSingleChoiceItems(arrays, defaultItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // which is the index of the clicked row, so arrays[which] is the matching label.
                String value = arrays[which];
                if (listener != null) {
                    listener.select(which, value);
                }
                // Selecting a row reports the choice and closes the dialog in one tap, so no
                // confirm button is needed.
                dialog.dismiss();
            }
        })
        .setCancelable(true)
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    // Cancelling reports no(), with the same null guard as the selection path.
                    listener.no();
                }
            }
        })
        .setTitle(title);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
        dialogBuilder.create().show();
    }
    
    /**
     * Description: 单选框帮助类
     * @param defaultItems 默认选择的内容
     * @param title 提示框标题
     * @param items 内容
     * @param listener 回调事件
     */
    public static void select(Context context, String title, final int defaultItems, String[] items,
    		final SelectItemListener listener) {
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
    	final String[] arrays = items;
    	dialogBuilder.setSingleChoiceItems(arrays, defaultItems, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(final DialogInterface dialog, final int which) {
    			// Same single-tap flow as the resource-based overload, but the caller supplies the
    			// strings directly.
    			String value = arrays[which];
    			if (listener != null) {
    				listener.select(which, value);
    			}
    			dialog.dismiss();
    		}
    	})
    	.setCancelable(true)
    	.setOnCancelListener(new DialogInterface.OnCancelListener() {
    		@Override
    		public void onCancel(DialogInterface dialog) {
    			if (listener != null) {
    				listener.no();
    			}
    		}
    	})
    	.setTitle(title);
    	// This later call overrides the earlier setCancelable(true), so a back press cannot cancel
    	// this dialog. The dialog closes only when a row is picked.
    	dialogBuilder.setCancelable(false);
    	dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
    	dialogBuilder.create().show();
    }
    
    /**
     * Description: 单选回调事件
     *
     */
    public interface SelectItemListener {
        void select(int item, String value);
        void no();
    }
    
    /**
     * Description: 单选日期帮助类
     *
     */
    public interface SelectDateListener {
        void select(String year, String month, String date, String yyyyMMdd);
    }
    
    /**
     * Description: 单选时间帮助类
     *
     */
    public interface SelectTimeListener {
        void select(int hour, int minute, String hhmm);
    }
    
    /**
     *  日期和时间选择回调事件
     */
    public interface SelectDateAndTimeListener {
        void select(String year, String month, String date,
            String hour, String minute);
    }
    
    /**
     * Description: 选择日期帮助类
     * @param listener 相应的回调方法
     */
    public static void selectDate(Context context, final SelectDateListener listener) {
        // The picker opens on today's date.
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context,
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                        int monthOfYear, int dayOfMonth) {
                    String yearString = String.valueOf(year);
                    String monthString = String.valueOf(monthOfYear + 1);
                    String dayString = String.valueOf(dayOfMonth);

                    // monthOfYear counts from zero, so values 0 to 8 are months 1 to 9 and get a
                    // leading zero. Index 2 with day 5 gives "03" and "05", and the compact string
                    // ends in "0305".
                    if (monthOfYear < 9) {
                        monthString = "0" + (monthOfYear + 1);
                    }
                    if (dayOfMonth < 10) {
                        dayString = "0" + dayOfMonth;
                    }
                    // The same padded parts are passed both separately and joined as yyyyMMdd.
                    listener.select(yearString, monthString, dayString, yearString + monthString + dayString);
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
            c.get(Calendar.DATE));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    /**
     * Package-visible flag shared by every selectTime call. It is set true here and cleared by the
     * first date callback of DateSetThenTimeListener, which ignores any further callbacks until
     * selectTime runs again.
     */
    static boolean isfirst = false;
    
    /**
     * Description: 选择时间帮助类
     * @param listener 相应的回调方法
     */
    public static void selectTime(Context context, final SelectDateAndTimeListener listener) {
        // The flag must be armed before the dialog can report a date, otherwise the date listener
        // would return without opening the time picker.
        isfirst = true;
        // A single Calendar supplies the initial date here and, through the listener, the initial
        // hour and minute of the time picker that follows.
        final Calendar c = Calendar.getInstance();
        MyDatePickerDialog dialog = new MyDatePickerDialog(context,
                new DateSetThenTimeListener(context, c, listener), c.get(Calendar.YEAR), c
                        .get(Calendar.MONTH), c.get(Calendar.DATE));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    /**
     * Description: 选择时分帮助类
     * @param listener 相应的回调方法
     */
    public static void selectTimeOnly(Context context, final SelectTimeListener listener) {
        Calendar c = Calendar.getInstance();
        // The final argument true selects 24-hour mode, so hourOfDay runs from 0 to 23.
        TimePickerDialog timedialog = new TimePickerDialog(context,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String hourString = String.valueOf(hourOfDay);
                        String minuteString = String.valueOf(minute);
                        // Hour 9 and minute 5 yield "09:05", and the unpadded integers are passed
                        // alongside it.
                        if (hourOfDay < 10) {
                            hourString = "0" + hourOfDay;
                        }
                        if (minute < 10) {
                            minuteString = "0" + minute;
                        }
                        listener.select(hourOfDay, minute, hourString + ":" + minuteString);
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        timedialog.setCancelable(true);
        timedialog.setCanceledOnTouchOutside(true);
        timedialog.show();
    }
    
    /**
     * Description: 多选回调事件帮助类
     *
     */
    public interface MultiSelectListener {
        void select(List<String> str, List<Integer> index);
	}
    
    /**
     * Description: 多选框帮助类
     * @param title 标题内容
     * @param defaultItems 默认选择项
     * @param listener 回调事件
     */
	public static void muilSelect(Context context, String title, final String[] items, boolean[] defaultItems,
            final MultiSelectListener listener) {
        // The two lists run in parallel, holding the checked labels and their indices in the order
        // they were checked.
        final List<Integer> indexList = new ArrayList<Integer>();
        final List<String> strList = new ArrayList<String>();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final String[] arrays = items;
        // The lists are pre-filled from the default flags. defaultItems must not be longer than
        // items, or the lookup into arrays goes out of bounds.
        for (int i = 0; i < defaultItems.length; i++) {
            if (defaultItems[i]) {
                strList.add(arrays[i]);
                indexList.add(i);
            }
        }
        dialogBuilder
            .setMultiChoiceItems(arrays, defaultItems,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                            boolean isChecked) {
                        if (isChecked) {
                            strList.add(arrays[which]);
                            indexList.add(which);
                        } else {
                            // String removal drops the first equal entry. If two items share the
                            // same text, the first match is the one removed.
                            strList.remove(arrays[which]);
                            // The index is boxed so List.remove(Object) removes the matching
                            // value. An int argument would instead remove by position.
                            indexList.remove(new Integer(which));
                        }
                    }
                }).setTitle(title);
        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener receives the live lists rather than copies.
                listener.select(strList, indexList);
            }
        });
        // With cancel disabled and only a positive button, the dialog ends with select() unless it
        // is dismissed some other way.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
        dialogBuilder.create().show();
    }
    
    /**
     * Description: 系统样式提示对话框
     * @param title 标题对话框
     * @param message 消息体
     * @param yes 确认内容
     * @param no 取消内容
     * @param isShowEditText 是否显示输入框
     * @param isShowMessge 是否显示消息内容
     * @param listener 回调事件
     */
    public static IosAlertDialog showDialog(Context context, String title, String message, String yes, String no, 
            boolean isShowEditText, boolean isShowMessge,
            final DialogSelectListener listener) {
        // builder() returns the dialog that the setters below configure and that is finally shown
        // and returned.
        final IosAlertDialog dialog = new IosAlertDialog(context).builder();
        dialog.setTitle(title);
        dialog.setMsg(message);
        dialog.setCancelable(true);
        dialog.setIsShowEditText(isShowEditText);
        dialog.setIsShowMsg(isShowMessge);
        // A button is only added when its label is non-null, so passing null for no leaves a
        // single-button dialog. The listener is only invoked from buttons that exist.
        if (no != null) {
            dialog.setNegativeButton(no, new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  listener.no();
               }
            });
        }
        if (yes != null) {
            dialog.setPositiveButton(yes,
                new View.OnClickListener() {
                  @Override
                    public void onClick(View v) {
                      // The edit text content is passed even when the field is hidden, so a yes
                      // without input still carries whatever getEditTextContent returns.
                      listener.yes(dialog.getEditTextContent());
                  }
             });
        }
        dialog.show();
        // The dialog is returned so the caller can dismiss it or read its input later.
        return dialog;
    }
    
    /**
     * Description: 苹果样式提示对话框
     * @param titleResId 标题
     * @param yes 确认内容
     * @param no 取消内容
     * @param isShowEditText 是否显示输入框
     * @param isShowMessge 是否显示消息内容
     * @param listener 回调事件
     */
    public static IosAlertDialog showIosDialog(Activity act, int titleResId, String yes, String no, 
            boolean isShowEditText, boolean isShowMessge,
            final DialogSelectListener listener) {
        final IosAlertDialog dialog = new IosAlertDialog(act).builder();
        // The title is fixed and titleResId is passed to setMsg, so the resource supplies the
        // message text, not the title.
        dialog.setTitle("系统提示");
        dialog.setMsg(titleResId);
        dialog.setCancelable(true);
        dialog.setIsShowEditText(isShowEditText);
        dialog.setIsShowMsg(isShowMessge);
        if (no != null) {
            dialog.setNegativeButton(no,
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      listener.no();
                  }
             });
        }
        if (yes != null) {
            dialog.setPositiveButton(yes,
                  new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          listener.yes(dialog.getEditTextContent());
                      }
                 });
        }
        dialog.show();
        return dialog;
    }
    
    /**
     * Description: 苹果样式提示对话框
     * @param title 标题
     * @param message 消息体
     * @param yes 确认内容
     * @param no 取消内容
     * @param isShowEditText 是否显示输入框
     * @param isShowMessge 是否显示消息内容
     * @param listener 回调事件
     */
    public static IosAlertDialog showIosDialog(Activity act, String title, String message, String yes, String no, 
            boolean isShowEditText, boolean isShowMessge, 
            final DialogSelectListener listener) {
        final IosAlertDialog dialog = new IosAlertDialog(act).builder();
        dialog.setTitle(title);
        dialog.setMsg(message);
        dialog.setCancelable(true);
        dialog.setIsShowEditText(isShowEditText);
        dialog.setIsShowMsg(isShowMessge);
        if (no != null) {
            dialog.setNegativeButton(no,
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      listener.no();
                  }
             });
        }
        if (yes != null) {
            dialog.setPositiveButton(yes,
                  new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          listener.yes(dialog.getEditTextContent());
                      }
                 });
        }
        // Only this overload forwards dismissal, calling onDismiss whenever the underlying dialog
        // is dismissed, in addition to any yes or no callback.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
        dialog.show();
        return dialog;
    }
    
    /**
     * Callback for alerts that report only a confirmation.
     */
    public interface DialogAlertListener {
        /**
         * Description:	回调以后的操作
         */
        public void yes();
    }
    
    /**
     * An alert with only a confirm button and no callback, passing null as its click handler.
     */
    public static void alertIosDialog(Activity act, String title, String message) {
        final IosAlertDialog dialog = new IosAlertDialog(act).builder();
        dialog.setTitle(title);
        dialog.setMsg(message);
        dialog.setPositiveButton("确定", null);
        dialog.show();
    }
    
    /**
     * The negative button has an empty handler, so cancelling does nothing beyond whatever
     * IosAlertDialog itself does on click.
     */
    public static void alertIosDialog(Activity act, String title, String message, final DialogAlertListener listener) {
        final IosAlertDialog dialog = new IosAlertDialog(act).builder();
        dialog.setTitle(title);
        dialog.setMsg(message);
        dialog.setPositiveButton("确定",
                new View.OnClickListener() {
                    @Override
                  public void onClick(View v) {
                        listener.yes();
                  }
             });
        dialog.setNegativeButton("取消",
                new View.OnClickListener() {
                    @Override
                  public void onClick(View v) {
                  }
             });
        // The dialog is only shown while the activity exists and is not finishing. Otherwise it is
        // built but never displayed.
        if (act != null && !act.isFinishing()) {
            dialog.show();
        }
    }
    
    /**
     * Description: 苹果样式提示对话框
     * @param title 标题
     * @param message 消息体
     * @param yes 确认内容
     * @param no 取消内容
     * @param listener 回调事件
     */
    public static void confirmIosDialog(Activity act, String title, String message, String yes, String no, 
        final DialogSelectListener listener) {
        // This overload requires non-null act and listener.
        final IosAlertDialog dialog = new IosAlertDialog(act).builder();
        dialog.setTitle(title);
        dialog.setMsg(message);
        // The dialog is not cancelable, so it ends through one of its two buttons.
        dialog.setCancelable(false);
        // A null label falls back to a default text, so both buttons are always present.
        yes = yes == null ? "确定" : yes;
        dialog.setPositiveButton(yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // yes is always called with null, because no edit text is shown here.
              listener.yes(null);
            }
         });
        no = no == null ? "取消" : no;
        dialog.setNegativeButton(no,
            new View.OnClickListener() {
              @Override
                public void onClick(View v) {
                    listener.no();
                }
         });
        dialog.show();
    }
    
    /**
     * Description: 苹果样式输入对话框
     * @param act
     * @param title 标题（未使用）
     * @param defaultStr 输入框默认内容
     * @param listener 回调事件
     */
    public static IosAlertDialog promptIosDialog(Activity act, String title, String defaultStr,
            final DialogSelectListener listener) {
        // title is not applied anywhere. Only the edit text, its default content and the two
        // buttons are set.
        final IosAlertDialog dialog = new IosAlertDialog(act).builder();
        dialog.setEditTextContent(defaultStr);
        dialog.setCancelable(true);
        dialog.setIsShowEditText(true);
        // The message line is hidden so that only the input field shows.
        dialog.setIsShowMsg(false);
        dialog.setPositiveButton("确定", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // The positive button hands back the current edit text content.
              listener.yes(dialog.getEditTextContent());
          }
         });
        dialog.setNegativeButton("取消",
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.no();
            }
         });
        dialog.show();
        return dialog;
    }
    
    /**
     * Yes/no callback carrying a string value.
     */
    public interface PromptListener {
        void yes(String value);
        void no();
    }
    
    /**
     * Description: 对话框选择回调事件
     *
     */
    public interface DialogSelectListener {
        void yes(String value);
        void no();
        void onDismiss();
    }
}
