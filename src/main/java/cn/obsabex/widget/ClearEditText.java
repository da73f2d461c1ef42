/*
 * EditText with a clear icon at its right end. The icon shows while the field has focus and text;
 * a tap on it empties the field.
 */
package cn.obsabex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.obsabex.jiaoyuhao.R;

public class ClearEditText extends EditText implements TextWatcher {
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.clear_edit_icon);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点在右侧图标范围内则清空
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			float x = event.getX();
			if (x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight()) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setClearIconVisible(isFocused() && s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}
}
