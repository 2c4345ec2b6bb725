/*
 * Button handler for the signature screen that passes its activity to the shared UIUtils cancel
 * routine, the same routine the connect screen uses.
 */
package cn.com.garvotia.sdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

import cn.com.garvotia.sdk.base.UIUtils;

final class CancelSignatureClickListener implements OnClickListener {
   private SignatureActivity  activity;
   
   CancelSignatureClickListener(SignatureActivity activity) {
    this.activity=activity;
	}
	@Override
	public final void onClick(View v) {
		UIUtils.cancleButton(activity);
	}
}
