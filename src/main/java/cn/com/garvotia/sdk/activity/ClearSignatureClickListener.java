/*
 * Button handler that forwards the clicked view to the signature activity's clearClick, which does
 * the clearing.
 */
package cn.com.garvotia.sdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class ClearSignatureClickListener implements OnClickListener{
	private SignatureActivity  activity;
	   
	ClearSignatureClickListener(SignatureActivity activity) {
	    this.activity=activity;
		}
	public final void onClick(View view) {
	activity.clearClick(view);
	}
}
