/*
 * A Button with an int position that can be set and read back. The field is public and starts at 0
 * until set.
 */
package cn.com.garvotia.sdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonInItem extends Button {

	public ButtonInItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ButtonInItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonInItem(Context context) {
		super(context);
	}
	
	/**
	 * Callers may set this directly instead of through setPosition.
	 */
	public int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	

}
