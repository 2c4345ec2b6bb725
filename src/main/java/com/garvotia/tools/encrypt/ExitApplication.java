/*
 * Lazily created singleton that collects trade activities and finishes them all on exit, then
 * empties the list.
 */
package com.garvotia.tools.encrypt;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录SDK的交易界面，退出时逐个关闭。不结束进程：商户的回调界面已在同一进程中启动。
 */
public class ExitApplication {

	private static ExitApplication instance;

	private List<Activity> tradeActivityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	/**
	 * synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	/**
	 * 添加交易界面
	 */
	public void addTradeActivity(Activity activity) {
		// Nothing here locks the list; added activities are held until exit clears them.
		tradeActivityList.add(activity);
	}

	/**
	 * 关闭所有交易界面
	 */
	public void exit() {
		for (Activity activity : tradeActivityList) {
			// Activities that are already finishing are skipped, so finish is not called on them
			// twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		tradeActivityList.clear();
	}

	/**
	 * 关闭交易流程的所有界面
	 */
	public void clearTradeActivity() {
		exit();
	}
}
