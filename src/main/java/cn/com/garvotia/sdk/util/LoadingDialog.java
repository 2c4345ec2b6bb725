/*
 * Dialog that shows a text line beside an animated image: the constructor keeps the text and
 * applies a named style, and onCreate inflates the layout, fills the text view and starts the
 * animation.
 */
package cn.com.garvotia.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 加载中对话框：转动的图片加一行提示文字
 */
public class LoadingDialog extends Dialog {

	private String message;

	public LoadingDialog(Context context, String message) {
		super(context, Resource.getStyleId(context, "MyDialogStyle"));
		// Stored until onCreate, because the text view only exists after setContentView.
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Resource.getLayoutId(getContext(), "view_tips_loading"));
		TextView msgView = (TextView) findViewById(Resource.getIDId(getContext(), "tips_loading_msg"));
		msgView.setText(message);
		// The image's drawable must be an AnimationDrawable, otherwise this cast throws.
		ImageView imageView = (ImageView) findViewById(Resource.getIDId(getContext(), "image_view"));
		((AnimationDrawable) imageView.getDrawable()).start();
	}
}
