package com.umeng.onlineconfig;

import android.content.Context;

/**
 * Stand-in for the online-config service, whose server can't be had: a parameter is what the
 * app's SharedPreferences "online_config" hold under its key, else "".
 */
public class OnlineConfigAgent {

	private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

	public static OnlineConfigAgent getInstance() {
		return INSTANCE;
	}

	/** There is no server to fetch from. */
	public void updateOnlineConfig(Context context) {
	}

	public String getConfigParams(Context context, String key) {
		return context.getSharedPreferences("online_config", Context.MODE_PRIVATE)
				.getString(key, "");
	}
}
