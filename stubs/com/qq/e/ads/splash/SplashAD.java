package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the splash-ad service, which is not rebuilt here: it has no ad, and says so to the
 * listener at once.
 */
public class SplashAD {

	public SplashAD(Activity activity, ViewGroup container, String appId,
			String positionId, SplashADListener listener) {
		listener.onNoAD(new AdError());
	}
}
