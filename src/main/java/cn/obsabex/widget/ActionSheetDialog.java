/*
 * Bottom sheet dialog in the iOS manner: an optional grey title, a column of coloured items added
 * one by one, and a cancel row. builder() inflates the view and makes the dialog; each item click
 * reports its index (0 for the first item added) and closes the sheet.
 */
package cn.obsabex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsabex.jiaoyuhao.R;

public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private LinearLayout layoutContent;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
		txtTitle = (TextView) view.findViewById(R.id.txt_title);
		layoutContent = (LinearLayout) view.findViewById(R.id.layout_content);
		TextView txtCancel = (TextView) view.findViewById(R.id.txt_cancel);
		txtCancel.setBackgroundDrawable(rowBackground());
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		// 贴在屏幕底部, 占满宽度
		Window window = dialog.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setTitle(int titleResId) {
		return setTitle(context.getString(titleResId));
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * 添加一个菜单项
	 * @param strItem 文字
	 * @param color 文字颜色
	 * @param listener 点击回调, 收到该项的序号
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		final int which = layoutContent.getChildCount();
		TextView item = new TextView(context);
		item.setText(strItem);
		item.setTextSize(18);
		item.setTextColor(Color.parseColor(color.getName()));
		item.setGravity(Gravity.CENTER);
		item.setBackgroundDrawable(rowBackground());
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(which);
				}
				dialog.dismiss();
			}
		});
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density + 0.5f));
		// 1px 间隔露出底色, 作为分割线
		lp.topMargin = (which == 0 && txtTitle.getVisibility() != View.VISIBLE) ? 0 : 1;
		layoutContent.addView(item, lp);
		return this;
	}

	public void show() {
		dialog.show();
	}

	/** White row, grey while pressed. */
	private static StateListDrawable rowBackground() {
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFFE5E5E5));
		bg.addState(new int[0], new ColorDrawable(Color.WHITE));
		return bg;
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue("#037BFF"), Red("#FD4A2E"), Black("#222222"), Gray("#8F8F8F");

		private String name;

		private SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
