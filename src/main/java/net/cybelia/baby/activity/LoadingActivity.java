/*
 * Startup screen that grants check-in points, runs a runtime-permission flow for PERMISSIONS, then
 * either shows a splash ad or waits before opening MainActivity. onCreate starts the permission
 * check when PermissionUtils.canMakeSmores() is true. Both permission callbacks call loadSplashAD
 * on success; otherwise they show a dialog whose buttons re-request, open app settings or finish.
 * loadSplashAD may also start a background database import that runs alongside the ad. The shown
 * paths to MainActivity all go through openMain, reached when the ad is dismissed or after
 * DELAY_TIME.
 */
package net.cybelia.baby.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import net.cybelia.baby.R;
import net.cybelia.baby.app.AlertDialog;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.DatabaseManager;
import net.cybelia.baby.util.LogUtils;
import net.cybelia.baby.util.PermissionUtils;
import net.cybelia.baby.util.PointsManager;

public class LoadingActivity extends BaseActivity implements SplashADListener {

	/**
	 * Wait in milliseconds before opening the main screen when no ad is shown: 2000 ms, two
	 * seconds.
	 */
	private static final long DELAY_TIME = 2000L;
	/**
	 * Request code passed with every permission request; onRequestPermissionsResult ignores
	 * results carrying any other code.
	 */
	public static final int PERMISSION_REQUEST_CODE = 8;
	public static final String[] PERMISSIONS = new String[] {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION };

	/** 广点通 Splash 广告 */
	private SplashAD mSplashAD;
	private FrameLayout mContainer;

	/**
	 * Created when the activity is constructed, so the delayed openMain is posted to the thread
	 * the activity was built on.
	 */
	private Handler mHandler = new Handler();
	private DatabaseManager mDatabaseManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);
		mDatabaseManager = DatabaseManager.getInstance(getBaseContext());
		mContainer = (FrameLayout) findViewById(R.id.splashContainer);
		// Runs before the permission flow, so points are granted on each creation whatever the
		// permission outcome.
		awardPointsForCheckIn();

		// When canMakeSmores returns false, no permission check is made and the splash load starts
		// at once.
		if (PermissionUtils.canMakeSmores()) {
			PermissionUtils.checkMorePermissions(this, PERMISSIONS,
					mCheckPermissionCheckCallBack);
		} else {
			loadSplashAD();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == PERMISSION_REQUEST_CODE) {
			// Re-checks the whole PERMISSIONS set instead of reading grantResults, and reports
			// through the request callback.
			PermissionUtils.onRequestMorePermissionsResult(this, PERMISSIONS,
					mRequestPermissionCheckCallBack);
		}
	}

	/**
	 * Callback for the first check; a permission refused with "don't ask" triggers a direct system
	 * request rather than a dialog.
	 */
	private PermissionUtils.PermissionCheckCallBack mCheckPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {
		@Override
		public void onHasPermission() {
			loadSplashAD();
		}

		@Override
		public void onUserHasAlreadyTurnedDown(String... permission) {
			String message = PermissionUtils.getAllowAppPermissionMessage(
					getBaseContext(), permission);
			// When the message is null, no dialog is shown.
			if (message != null) {
				showPermissionsDialog(message, R.string.allow_permission,
						mAllowListener);
			}
		}

		@Override
		public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
			PermissionUtils.requestMorePermissions(LoadingActivity.this,
					PERMISSIONS, PERMISSION_REQUEST_CODE);
		}
	};

	/**
	 * Callback after a system request returns; a permission refused with "don't ask" leads to a
	 * dialog whose button opens app settings.
	 */
	private PermissionUtils.PermissionCheckCallBack mRequestPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {
		@Override
		public void onHasPermission() {
			loadSplashAD();
		}

		@Override
		public void onUserHasAlreadyTurnedDown(String... permission) {
			String message = PermissionUtils.getAllowAppPermissionMessage(
					getBaseContext(), permission);
			if (message != null) {
				showPermissionsDialog(message, R.string.allow_permission,
						mAllowListener);
			}
		}

		@Override
		public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
			String message = PermissionUtils.getOpenAppPermissionMessage(
					getBaseContext(), permission);
			if (message != null) {
				showPermissionsDialog(message, R.string.open_permission,
						mOpenListener);
			}
		}
	};

	private DialogInterface.OnClickListener mAllowListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			PermissionUtils.requestMorePermissions(LoadingActivity.this,
					PERMISSIONS, PERMISSION_REQUEST_CODE);
		}
	};

	private DialogInterface.OnClickListener mOpenListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			PermissionUtils.openAppSetting(LoadingActivity.this);
			// Finishes right after launching settings, so this screen does not stay behind it.
			finish();
		}
	};

	private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	/**
	 * The dialog cannot be cancelled, so the user must choose cancel, which finishes the activity,
	 * or the resId button that runs listener.
	 */
	private void showPermissionsDialog(String message, int resId,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this)
				.setDialogTitle(R.string.request_permission_title)
				.setDialogMessage(message)
				.setButton1(R.string.cancel_permission, mCancelListener)
				.setButton2(resId, listener).setDialogCancelable(false).show();
	}

	private void loadSplashAD() {
		// The import runs asynchronously and is not awaited; showing the ad or the delayed open
		// goes ahead in parallel.
		if (mDatabaseManager.needImportDatabase()) {
			importDatabaseTask();
		}
		// The ad is requested only when both flags are true; otherwise MainActivity opens after
		// DELAY_TIME.
		if (mDisplayAds && mOnlineDisplayAds) {
			mSplashAD = new SplashAD(this, mContainer, "YOUR_GDT_APP_ID",
					"YOUR_GDT_SPLASH_POSITION_ID", this);
			if (mSplashAD != null) {
				LogUtils.i(mTag, mSplashAD.toString());
			}
		} else {
			openMainForDelayed();
		}
	}

	@Override
	public void onADClicked() {
		LogUtils.i(mTag, "onADClicked");
		awardPointsForClickAds();
	}

	@Override
	public void onADDismissed() {
		LogUtils.i(mTag, "onADDismissed");
		openMain();
	}

	@Override
	public void onADPresent() {
		LogUtils.i(mTag, "onADPresent");
	}

	@Override
	public void onNoAD(AdError error) {
		LogUtils.i(mTag, "onNoAD");
		// No ad available falls back to the same delayed open as the ad-disabled path.
		openMainForDelayed();
	}

	@Override
	public void onADTick(long millisUntilFinished) {
		LogUtils.i(mTag, "onADTick:" + millisUntilFinished);
	}

	@Override
	public void onADExposure() {
		LogUtils.i(mTag, "onADExposure");
	}

	/**
	 * Gives 1 point per click while mConfig allows it, and records the award only when awardPoints
	 * succeeds, so a failed award can be retried on a later click.
	 */
	protected void awardPointsForClickAds() {
		if (mConfig.canAwardPointsForClickAds()) {
			if (PointsManager.getInstance().awardPoints(1)) {
				toast(getString(R.string.award_success, 1));
				mConfig.setAwardPointsForClickAds();
			}
		}
	}

	/**
	 * First launch gives 5 points only when the balance is zero or below, then sets the
	 * first-launch flag even if nothing was awarded. Later launches give 1 point when mConfig
	 * allows check-in. With a balance of 3 on first launch, no points are awarded, the flag is
	 * set, and later launches get 1.
	 */
	protected void awardPointsForCheckIn() {
		if (!mConfig.getAwardPointsForFirst()) {
			if (PointsManager.getInstance().queryPoints() <= 0f) {
				if (PointsManager.getInstance().awardPoints(5)) {
					toast(getString(R.string.award_success, 5));
					mConfig.setAwardPointsForCheckIn();
				}
			}
			mConfig.setAwardPointsForFirst(true);
		} else {
			if (mConfig.canAwardPointsForCheckIn()) {
				if (PointsManager.getInstance().awardPoints(1)) {
					toast(getString(R.string.award_success, 1));
					mConfig.setAwardPointsForCheckIn();
				}
			}
		}
	}

	private void openMainForDelayed() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				openMain();
			}
		}, DELAY_TIME);
	}

	private void openMain() {
		Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
		intent.putExtra("extra_to_player", false);
		startActivity(intent);
		// Finishing removes this screen, so going back from MainActivity does not return here.
		finish();
	}

	private void importDatabaseTask() {
		new ImportDatabaseTask().execute();
	}

	/**
	 * The Boolean from importInitDatabase selects the success or failure toast in onPostExecute.
	 */
	private class ImportDatabaseTask extends AbstractAsyncTask<Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return mDatabaseManager.importInitDatabase();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				toast(R.string.import_database_success);
			} else {
				toast(R.string.import_database_failure);
			}
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		Ucb.ln(newBase);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the back press is handled only by Ucb.b.
		Ucb.b(this, 1);
	}

}
