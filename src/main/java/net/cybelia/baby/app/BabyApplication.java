/*
 * Sets up PointsManager when the process starts, before any activity asks for it.
 */
package net.cybelia.baby.app;

import android.app.Application;

import net.cybelia.baby.util.PointsManager;

public class BabyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		PointsManager.init(this);
	}
}
