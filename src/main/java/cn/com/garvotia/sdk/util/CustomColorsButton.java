/*
 * A TextView whose GradientDrawable background takes the configured theme colour when created and
 * when released, and the effect colour when pressed. Both colours come from CacheUtil.getAppConfig
 * and fall back to #ff0000 and #FF6666. A static timestamp shared by every instance drops a
 * touch-down that comes within 200 ms of the last accepted one.
 */
package cn.com.garvotia.sdk.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomColorsButton extends TextView {
	public CustomColorsButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CustomColorsButton(final Context context, AttributeSet attrs) {
		super(context, attrs);
	    // The background must be a GradientDrawable, or the cast throws. This is the only
	    // constructor that tints at creation and sets the context field.
	    GradientDrawable drawableNormal = (GradientDrawable)this.getBackground();
        int themeColor = Color.parseColor("#ff0000");
        try {
            themeColor = Color.parseColor(CacheUtil.getAppConfig(context).getThemeColor());
        }catch (Exception e){
            // keep the default color when no valid theme color is configured
        }
	    drawableNormal.setColor(themeColor);
        this.context = context;
	}

	public CustomColorsButton(Context context) {
		super(context);
	}

    /**
     * Static, so a tap on one button also blocks fast taps on every other button of this class.
     */
    private static long lastClickTime = 0;
    /**
     * A rejected tap does not move lastClickTime. With taps at 0, 150 and 300 ms, the 150 ms tap
     * is dropped (150 ≤ 200), and the 300 ms tap is accepted because it is measured from 0. A
     * negative gap, from a clock set back, counts as slow and resets the time.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 <= timeD && timeD <= 200) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consuming ACTION_DOWN here means onTouchEvent never sees it, so the press colour does
        // not change either.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isFastDoubleClick()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Null unless the two-argument constructor ran. getAppConfig then throws, the catch blocks
     * swallow it, and the default colours are used.
     */
    private Context context;
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Each touch-down reads AppConfig from SharedPreferences again, so colour changes take
		// effect without recreating the view.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
            GradientDrawable drawablePress = (GradientDrawable)this.getBackground();
            int effectColor = Color.parseColor("#FF6666");
            try{
                effectColor = Color.parseColor(CacheUtil.getAppConfig(context).getEffectColor());
            }catch (Exception ex){
                // keep the default color when no valid effect color is configured
            }
            drawablePress.setColor(effectColor);

		}
		else if (e.getAction() == MotionEvent.ACTION_UP) {
			// Only ACTION_UP restores the theme colour; other actions leave the current colour as
			// it is.
			GradientDrawable drawableNormal = (GradientDrawable)this.getBackground();
			int themeColor = Color.parseColor("#ff0000");
			try {
				themeColor = Color.parseColor(CacheUtil.getAppConfig(context).getThemeColor());
			} catch (Exception ex) {
				// keep the default color when no valid theme color is configured
			}
			drawableNormal.setColor(themeColor);

		}
		// Click handling is still left to the base class once the colour has been updated.
		return super.onTouchEvent(e);
	}
}
