/*
 * Runnable that starts the Intent the pay activity holds in its intent field, read at the moment
 * run is called.
 */
package cn.com.garvotia.sdk.activity;

final class  StartIntentRunnable implements Runnable {
	private PayActivity  activity;
	
	StartIntentRunnable(PayActivity activity) {
		this.activity=activity;
	}
	@Override
	public final void run() {
		activity.startActivity(activity.intent);
	}
}
