/*
 * Compound title bar that inflates a fixed layout of left image button, title text and right
 * button into itself. It then configures those views from XML attributes. The two-argument
 * constructor finds the child views and hands them to init, which reads the styled attributes. The
 * public m* methods then let screens change the title and attach click listeners. All later calls
 * depend on the child fields set during inflation.
 */
package cn.obsabex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsabex.jiaoyuhao.R;

public class MyCustomTitleBar extends LinearLayout {
	private ImageView btnLeft;
	private Button btnRight;
	private TextView txtTitle;
	private LinearLayout titleBar;

	/**
	 * For a bar built in code: inflates the same layout as from XML, with no attributes given.
	 */
	public MyCustomTitleBar(Context context) {
		this(context, null);

	}

	public MyCustomTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		final LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the layout's children directly to this LinearLayout, which
		// is why findViewById below can locate them.
		layoutInflater.inflate(R.layout.comm_titlebar, this);

		btnLeft = (ImageView) findViewById(R.id.bar_btn_left);
		btnRight = (Button) findViewById(R.id.bar_btn_right);
		txtTitle = (TextView) findViewById(R.id.bar_title);
		titleBar = (LinearLayout) findViewById(R.id.titleBar);
		// Must run after the lookups above, because init writes into those child fields.
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.MyCustomTitleBar);
		try{
			//title
			String tittleStr = a.getString(R.styleable.MyCustomTitleBar_titleText);
			if(tittleStr!=null){
				txtTitle.setText(tittleStr);
			}
			
			// Title defaults to visible; false uses INVISIBLE, which hides it but keeps its space
			// in the layout.
			boolean titleVisable = a.getBoolean(R.styleable.MyCustomTitleBar_titleVisible, true);
			if(titleVisable){
				txtTitle.setVisibility(View.VISIBLE);
			}else{
				txtTitle.setVisibility(View.INVISIBLE);
			}
			
			//left
			Drawable lBtnBg = a.getDrawable(R.styleable.MyCustomTitleBar_leftBtnBackground);
			if(lBtnBg!=null){
				btnLeft.setBackground(lBtnBg);
			}
			
			a.getString(R.styleable.MyCustomTitleBar_leftBtnText);
			
			boolean lBtnVisable = a.getBoolean(R.styleable.MyCustomTitleBar_leftBtnVisible, true);
			if(lBtnVisable){
				btnLeft.setVisibility(View.VISIBLE);
			}else{
				btnLeft.setVisibility(View.INVISIBLE);
			}
			
			//right
			Drawable rBtnBg = a.getDrawable(R.styleable.MyCustomTitleBar_rightBtnBackground);
			// Unlike the left button, this runs even when no drawable was given, so a null value
			// clears the button's background.
			btnRight.setBackground(rBtnBg);
			
			String rBtnTextStr = a.getString(R.styleable.MyCustomTitleBar_rightBtnText);
			if(rBtnTextStr!=null){
				btnRight.setText(rBtnTextStr);
			}
			// The right button defaults to hidden, unlike the title and left button, so it must be
			// turned on explicitly in XML.
			boolean rBtnVisable = a.getBoolean(R.styleable.MyCustomTitleBar_rightBtnVisible, false);
			if(rBtnVisable){
				btnRight.setVisibility(View.VISIBLE);
			}else{
				btnRight.setVisibility(View.INVISIBLE);
			}
			
			Drawable tBarBg = a.getDrawable(R.styleable.MyCustomTitleBar_titleBarBackground);
			if(tBarBg!=null){
				titleBar.setBackgroundDrawable(tBarBg);
			}
			
		}catch(Exception ex){
			
		}finally{
			// Recycling in finally returns the TypedArray even if a read above threw and the catch
			// swallowed it.
			a.recycle();
		}
	}
	
	/**
	 * 设置标题
	 * 
	 * @param str
	 */
	public void mSetTitle(String str) {
		txtTitle.setText(str);
		// Forces the title visible even when the XML attribute hid it.
		txtTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题
	 * 
	 * @param strId
	 */
	public void mSetTitle(int strId) {
		txtTitle.setText(strId);
		txtTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * 得到左边按钮
	 * 
	 * @return
	 */
	public ImageView mGetBtnLeft() {
		// Returns the live child view, so callers can change its image or visibility directly.
		return btnLeft;
	}

	/**
	 * 得到右边按钮
	 * 
	 * @return
	 */
	public Button mGetBtnRight() {
		return btnRight;
	}
	
	/**
	 * 设置右边按钮监听
	 * 
	 * @param onRightClickListener
	 */
	public void mSetOnRightButtonClickListener(OnClickListener onRightClickListener) {
		btnRight.setOnClickListener(onRightClickListener);
	}
	
	/**
	 * 设置左边按钮监听
	 * 
	 * @param onLeftClickListener
	 */
	public void mSetOnLeftButtonClickListener(OnClickListener onLeftClickListener) {
		btnLeft.setOnClickListener(onLeftClickListener);
	}

}
