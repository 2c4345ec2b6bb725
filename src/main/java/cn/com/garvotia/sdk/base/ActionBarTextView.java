/*
 * A custom action bar that inflates a named layout into this FrameLayout, keeps the title, left
 * button, right button and bar views, and tints the bar with the theme color from the cached app
 * config. Callers then set the title, attach click listeners, swap a button's icon for text or
 * hide buttons. Only the constructors taking attributes inflate the layout, so with the
 * one-argument constructor every view field stays null.
 */
package cn.com.garvotia.sdk.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.garvotia.sdk.util.CacheUtil;
import cn.com.garvotia.sdk.util.Resource;

public class ActionBarTextView extends FrameLayout {

	private TextView titleView;
	private TextView leftButton;
	private TextView rightButton;
	private TextView titleClickView;
	private View barLayout;
	public ActionBarTextView(Context context) {
		super(context);
	}

	public ActionBarTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActionBarTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(getContext()).inflate(
				Resource.getLayoutId(getContext(), "action_bar_layout_text"), this);
		titleView = (TextView) findViewById(Resource.getIDId(getContext(), "actionBarTitle"));
		leftButton = (TextView) findViewById(Resource.getIDId(getContext(), "leftActionButton"));
		// Resolves the same actionBarTitle id as titleView, so title text and the title click
		// listener act on one view.
		titleClickView = (TextView) findViewById(Resource.getIDId(getContext(), "actionBarTitle"));
		rightButton = (TextView) findViewById(Resource.getIDId(getContext(), "rightActionButton"));
		barLayout = findViewById(Resource.getIDId(getContext(), "actionBarLayout"));
		try{
			AppConfig config = CacheUtil.getAppConfig(getContext());
			// Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB; a null or malformed
			// themeColor throws and reaches the catch.
			int color = Color.parseColor(config.getThemeColor());
			barLayout.setBackgroundColor(color);
			
		}catch(Exception ex){
			// 主题色无法读取或解析时保留默认背景
		}
		hideLeftActionButtonText();
	}

	public  void setTitle(String title) {
		titleView.setText((CharSequence) title);
	}


	public void setTitle(int title) {
		titleView.setText(title);
	}


	@SuppressWarnings("deprecation")
	public void setTitleTextColor(int color) {
		// The argument is a color resource id, not an ARGB value; it is resolved through the
		// getColor overload that takes no theme.
		titleView.setTextColor(getResources().getColor(color));
	}


	public void setLeftActionButton(int res,OnClickListener onClick) {
		// res is used only for this comparison and is never applied as a drawable; any id other
		// than btn_back clears the left text.
		if(res!=Resource.getDrawableId(getContext(), "btn_back")){
			hideLeftActionButtonText();
		}
	    leftButton.setOnClickListener(onClick);
	}

	public void setActionBarTitleClickListener(OnClickListener onclick) {
	        titleClickView.setOnClickListener(onclick);
	}

	public void hideLeftActionButtonText() {
	        leftButton.setText("");
	}


	public void hideRightActionButtonImage() {
		rightButton.setCompoundDrawables(null, null, null, null);
	}


	public void hideLeftActionButton() {
	    // GONE rather than INVISIBLE, so the button takes no layout space.
	    leftButton.setVisibility(View.GONE);
	}


	public void hideRightActionButton() {
	    rightButton.setVisibility(View.GONE);

	}

	/**
	 * The string is shown as the button's text; the compound drawables on all four sides are
	 * removed first so only the text remains.
	 */
	public void setRightActionButton(String resId, OnClickListener onClick) {

		rightButton.setCompoundDrawables(null, null, null, null);
	    rightButton.setText(resId);
	    rightButton.setOnClickListener(onClick);

	}
	/**
	 * Same as the right-button version: the drawables are cleared so only the given text shows.
	 */
	public void setLeftActionButtonText(String res,OnClickListener onClick) {
	    leftButton.setCompoundDrawables(null, null, null, null);
	    leftButton.setText(res);
	    leftButton.setOnClickListener(onClick);

	}

}
