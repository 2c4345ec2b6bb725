/*
 * Collects a PIN of up to six digits on a custom keypad. Each digit key, the delete key and the
 * confirm key get a listener that receives this activity. The digits live in passwordText, and
 * each circle's tag marks whether its slot is filled, so the two must change together. Cancel
 * hides the keypad and asks the user to confirm leaving the payment. The back key is swallowed,
 * which leaves that dialog as the way out. startActivityAndClearTradeActivity launches a screen
 * and then closes every activity registered with ExitApplication.
 */
package cn.com.garvotia.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.garvotia.sdk.util.Resource;

import com.garvotia.tools.encrypt.ExitApplication;

/**
 * 操作密码对话框
 * 
 */
@SuppressLint("NewApi")
public class PosInputPassWordDialog extends Activity {
 
	Button digitButton0,digitButton1,digitButton2,digitButton3,digitButton4,digitButton5,digitButton6,digitButton7,digitButton8,digitButton9;
	/**
	 * A non-null tag means the slot holds a digit; the image only mirrors that state.
	 */
	ImageView[] passwordCircles;
	private Button deleteButton, confirmButton;
	LinearLayout passwordLayout;
	/**
	 * Grows by one character per accepted digit. Its length must match the number of tagged
	 * circles, because deleteDigit drops one character per tagged circle and would fail on an
	 * empty string otherwise.
	 */
	String passwordText = "";

    @Override
    @SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(Resource.getLayoutId(this, "epos_inputpassword"));
    	// Registering here means clearTradeActivity closes this screen along with the other trade
    	// screens.
    	ExitApplication.getInstance().addTradeActivity(this);
    	initView();
    }
    public void initView(){
    	digitButton0 = (Button) findViewById(Resource.getIDId(this, "keyboard_btn0"));
    	digitButton1 = (Button) findViewById(Resource.getIDId(this, "keyboard_btn1"));
    	digitButton2 = (Button) findViewById(Resource.getIDId(this, "keyboard_btn2"));
    	digitButton3 = (Button) findViewById(Resource.getIDId(this, "keyboard_btn3"));
    	digitButton4 = (Button) findViewById(Resource.getIDId(this, "keyboard_btn4"));
    	digitButton5 = (Button) findViewById(Resource.getIDId(this, "keyboard_btn5"));
    	digitButton6 = (Button) findViewById(Resource.getIDId(this, "keyboard_btn6"));
    	digitButton7 = (Button) findViewById(Resource.getIDId(this, "keyboard_btn7"));
    	digitButton8 = (Button) findViewById(Resource.getIDId(this, "keyboard_btn8"));
    	digitButton9 = (Button) findViewById(Resource.getIDId(this, "keyboard_btn9"));
    	// The six circles set the maximum PIN length. Once all six are tagged, appendDigit
    	// ignores further digits.
    	passwordCircles = new ImageView[6];
    	passwordCircles[0] = (ImageView) findViewById(Resource.getIDId(this, "iv_pw1"));
    	passwordCircles[1] = (ImageView) findViewById(Resource.getIDId(this, "iv_pw2"));
    	passwordCircles[2] = (ImageView) findViewById(Resource.getIDId(this, "iv_pw3"));
    	passwordCircles[3] = (ImageView) findViewById(Resource.getIDId(this, "iv_pw4"));
    	passwordCircles[4] = (ImageView) findViewById(Resource.getIDId(this, "iv_pw5"));
    	passwordCircles[5] = (ImageView) findViewById(Resource.getIDId(this, "iv_pw6"));
    	passwordLayout = (LinearLayout) findViewById(Resource.getIDId(this, "inputPasswordLayout"));
    	deleteButton = (Button) findViewById(Resource.getIDId(this, "keyboard_btn_del"));
 		confirmButton = (Button) findViewById(Resource.getIDId(this, "keyboard_btn_conf"));

		digitButton0.setOnClickListener(new DigitZeroClickListener(this));
		digitButton1.setOnClickListener(new DigitOneClickListener(this));
		digitButton2.setOnClickListener(new DigitTwoClickListener(this));
		digitButton3.setOnClickListener(new DigitThreeClickListener(this));
		digitButton4.setOnClickListener(new DigitFourClickListener(this));
		digitButton5.setOnClickListener(new DigitFiveClickListener(this));
		digitButton6.setOnClickListener(new DigitSixClickListener(this));
		digitButton7.setOnClickListener(new DigitSevenClickListener(this));
		digitButton8.setOnClickListener(new DigitEightClickListener(this));
		digitButton9.setOnClickListener(new DigitNineClickListener(this));
		deleteButton.setOnClickListener(new DeleteKeyClickListener(this));
		confirmButton.setOnClickListener(new ConfirmPasswordClickListener(this));
    }
	public void Cancel(View view) {
		// The keypad is hidden while the confirmation dialog is up. The dialog is not cancelable,
		// so one of its two buttons must be pressed.
		passwordLayout.setVisibility(View.INVISIBLE);
		AlertDialog.Builder builder = new AlertDialog.Builder(PosInputPassWordDialog.this);
		builder.setMessage("您确定要取消支付吗？");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new CancelPayClickListener(this));
		builder.setNegativeButton("取消", new RevealViewClickListener(this));
		builder.create().show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Returning true consumes the back key so the activity is not finished; every other key
	    // gets the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        return true; 
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 退出交易整个流程所有界面，只剩首页。
	 */
	public void startActivityAndClearTradeActivity(Class<?> clzz) {
		Intent intent = new Intent(this, clzz);
		// The target screen is started before clearTradeActivity runs.
		startActivity(intent);
		ExitApplication.getInstance().clearTradeActivity();
	}

	// 在第一个空位填入一位密码
	void appendDigit(String digit) {
		for (int i = 0; i < passwordCircles.length; i++) {
			if (passwordCircles[i].getTag() == null) {
				passwordCircles[i].setImageResource(Resource.getDrawableId(this, "input_password_circular"));
				// Any fresh object works as the marker, since only null versus non-null is tested.
				passwordCircles[i].setTag(new Object());
				passwordText = passwordText + digit;
				return;
			}
		}
	}

	// 从末位起逐位清除所有已输入的密码
	void deleteDigit() {
		for (int i = passwordCircles.length - 1; i >= 0; i--) {
			if (passwordCircles[i].getTag() != null) {
				passwordCircles[i].setImageResource(Resource.getDrawableId(this, "input_password_circular_empty"));
				passwordCircles[i].setTag(null);
				// The loop does not stop after one slot. With three filled circles and
				// passwordText "123", it visits slots 2, 1 and 0 and trims to "12", "1", then "",
				// so one call empties the whole PIN.
				passwordText = passwordText.substring(0, passwordText.length() - 1);
			}
		}
	}
}
