/*
 * Robolectric tests that drive the activities through their views and dialogs. They check the
 * screens each one opens, the toasts, dialog messages, stored points and text sizes. Helpers build
 * activities through the full setup, follow the last started intent to the next screen, and idle
 * the main looper after dialog clicks so posted work runs. Background tasks are awaited with
 * waitFor, which polls while idling the looper.
 */
package net.cybelia.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import net.cybelia.baby.activity.*;
import net.cybelia.baby.util.DatabaseManager;
import net.cybelia.baby.util.PointsManager;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * An asset image used as the preview and download source; its saved copy is expected to be 322
	 * bytes long.
	 */
	private static final String PICTURE = "file:///android_asset/check/picture.png";
	private static final int CODE = LoadingActivity.PERMISSION_REQUEST_CODE;

	private Application mApp = RuntimeEnvironment.getApplication();

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 250 rounds of 20 ms, about five seconds. Idling the main looper delivers the
		// results that background tasks post back.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs create, start, post-create, resume and visible, so views are laid out
		// before the test uses them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the intent most recently started by from; the class check fails the test if a
		// different screen was opened.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean toasted(int id, Object... args) {
		return ShadowToast.showedToast(mApp.getString(id, args));
	}

	private void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling lets work that the button listener posted to the main thread finish before the
		// test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private MainActivity mainWithLastMenstruation(int daysAgo) {
		// Imports the database first, since the week lookups return null without it.
		DatabaseManager.getInstance(mApp).importInitDatabase();
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.btnDate);
		Calendar date = Calendar.getInstance();
		// Goes N days back from now; onDateSet keeps the time of day, so 100 gives exactly 100
		// days and week 14.
		date.add(Calendar.DAY_OF_YEAR, -daysAgo);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		return main;
	}

	/** The start command too: the launcher's screen, and the one that it hands over to. */
	@Test
	public void start() throws Exception {
		// Grants all of LoadingActivity.PERMISSIONS, so the loading screen goes straight to
		// importing.
		shadowOf(mApp).grantPermissions(LoadingActivity.PERMISSIONS);
		// The launcher entry is read from the manifest rather than named, so this also checks
		// which screen starts the app.
		Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		Activity loading = open(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch);
		waitFor(() -> toasted(R.string.import_database_success));
		// Nothing is opened before the clock advances; after 2000 ms the loading screen must have
		// started MainActivity and be finishing.
		assertNull(shadowOf(loading).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		MainActivity main = next(loading, MainActivity.class);
		assertTrue(loading.isFinishing());
		System.out.println(loading.getLocalClassName() + " -> " + main.getLocalClassName()
				+ ": " + text(main, R.id.textWeek));
	}

	@Test
	public void permissionDeniedOnceAsksAgainAndCancelCloses() {
		// With a rationale due for every permission, the first dialog message lists three groups.
		for (String permission : LoadingActivity.PERMISSIONS) {
			shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		}
		LoadingActivity loading = open(LoadingActivity.class, null);
		assertEquals("需要电话、存储、位置权限才能正常使用，请允许。", dialogMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(CODE, shadowOf(loading).getLastRequestedPermission().requestCode);
		// new int[5] holds zeros, the value of PERMISSION_GRANTED, yet a denial dialog follows, so
		// the outcome comes from the grant state set on the shadows and not from this array.
		loading.onRequestPermissionsResult(CODE, LoadingActivity.PERMISSIONS, new int[5]);
		// The negative button of that second dialog closes the loading screen.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(loading.isFinishing());
	}

	@Test
	public void permissionDeniedForGoodOpensSettings() {
		// No rationale is set, so opening the screen requests the permissions directly.
		LoadingActivity loading = open(LoadingActivity.class, null);
		assertEquals(CODE, shadowOf(loading).getLastRequestedPermission().requestCode);
		// With one permission granted, the message names two groups; its positive button opens the
		// app's settings page and closes the screen.
		shadowOf(mApp).grantPermissions(LoadingActivity.PERMISSIONS[0]);
		loading.onRequestPermissionsResult(CODE, LoadingActivity.PERMISSIONS, new int[5]);
		assertEquals("存储、位置权限已被拒绝，请在设置中打开。", dialogMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				shadowOf(loading).getNextStartedActivity().getAction());
		assertTrue(loading.isFinishing());
	}

	@Test
	public void pointsOnFirstRunThenOncePerDay() {
		// The first open awards 5 and toasts it; a second open on the same day adds nothing.
		LoadingActivity loading = open(LoadingActivity.class, null);
		assertTrue(toasted(R.string.award_success, 5));
		open(LoadingActivity.class, null);
		assertEquals(5f, PointsManager.getInstance().queryPoints(), 0f);
		// Clearing the stored check-in day allows another check-in; that open and the two ad
		// clicks together raise the balance from 5 to 7.
		mApp.getSharedPreferences("config", 0).edit().putInt("check_in_day", 0).commit();
		open(LoadingActivity.class, null);
		loading.onADClicked();
		loading.onADClicked();
		assertEquals(7f, PointsManager.getInstance().queryPoints(), 0f);
	}

	@Test
	public void firstRunAwardsNothingWithABalance() {
		// An existing balance of 2 is left untouched by the first open.
		PointsManager.getInstance().awardPoints(2);
		open(LoadingActivity.class, null);
		assertEquals(2f, PointsManager.getInstance().queryPoints(), 0f);
	}

	@Test
	public void mainShowsWeekAndOpensChecksAndDetails() {
		// 100 days since the last menstruation gives 100 / 7 = 14, shown both on the home screen
		// and in the details title.
		MainActivity main = mainWithLastMenstruation(100);
		assertEquals("怀孕第14周", text(main, R.id.textWeek));
		click(main, R.id.btnCheck);
		next(main, PregnancyCheckActivity.class);
		click(main, R.id.btnDetails);
		PregnancyDetailsActivity details = next(main, PregnancyDetailsActivity.class);
		assertEquals("怀孕第14周", text(details, R.id.textTitle));
		assertEquals("均衡饮食", text(details, R.id.textMainPoint));
	}

	@Test
	public void withoutDatabaseNoData() throws Exception {
		// Without an imported database, the details button only toasts, and the check list shows
		// the empty text once its load finishes.
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.btnDetails);
		assertTrue(toasted(R.string.no_data));
		PregnancyCheckActivity check = open(PregnancyCheckActivity.class, null);
		waitFor(() -> check.findViewById(R.id.textEmpty).getVisibility() == View.VISIBLE);
		assertEquals(mApp.getString(R.string.no_data), text(check, R.id.textEmpty));
	}

	@Test
	public void checkListMarksPastAndNextAndOpensPageAndPreview() throws Exception {
		// In week 14 the next check is 12 days away. Of the 13 rows, the first three each get
		// their own color, and only the first shows the timeout icon.
		mainWithLastMenstruation(100);
		ActivityController<PregnancyCheckActivity> controller = Robolectric.buildActivity(PregnancyCheckActivity.class).setup();
		PregnancyCheckActivity check = controller.get();
		waitFor(() -> check.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertEquals("距离下次产检还有12天", text(check, R.id.textCheckHasDay));
		ListView list = (ListView) check.findViewById(R.id.listCheck);
		assertEquals(13, list.getAdapter().getCount());
		int[] colors = { R.color.gray, R.color.pink_text_color, R.color.title_item_color };
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(mApp.getColor(colors[i]), ((TextView) row.findViewById(R.id.textTime)).getCurrentTextColor());
			assertEquals(i == 0, row.findViewById(R.id.imageTimeout).getVisibility() == View.VISIBLE);
		}
		// Clicking row 2 opens its HTML page; long-pressing an image there starts a preview with
		// its address, and back closes the browser.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		BrowserActivity browser = next(check, BrowserActivity.class);
		WebView webView = (WebView) browser.findViewById(R.id.webView);
		assertEquals("file:///android_asset/check/20.html", shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, PICTURE));
		shadowOf(webView).getOnLongClickListener().onLongClick(webView);
		assertEquals(PICTURE, shadowOf(browser).getNextStartedActivity().getStringExtra("extra_url"));
		click(browser, R.id.btnBack);
		assertTrue(browser.isFinishing());
		// The cursor is taken before destroy so the test can see that destroying the screen closes
		// it.
		Cursor cursor = ((CursorAdapter) list.getAdapter()).getCursor();
		controller.destroy();
		assertTrue(cursor.isClosed());
	}

	@Test
	public void detailsTextSizeAppliesAndStays() {
		MainActivity main = mainWithLastMenstruation(30);
		click(main, R.id.btnDetails);
		Intent intent = shadowOf(main).getNextStartedActivity();
		PregnancyDetailsActivity details = open(PregnancyDetailsActivity.class, intent);
		click(details, R.id.btnRight);
		// Item 3 is expected to mean 150 percent of the base size, computed in whole pixels before
		// the conversion to float.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		float large = mApp.getResources().getDimensionPixelSize(R.dimen.story_text_size) * 150 / 100;
		assertEquals(large, ((TextView) details.findViewById(R.id.textRequiredReading)).getTextSize(), 0f);
		// A new screen from the same intent must keep the size, since the index was saved in
		// Config.
		details = open(PregnancyDetailsActivity.class, intent);
		assertEquals(large, ((TextView) details.findViewById(R.id.textMainPoint)).getTextSize(), 0f);
	}

	@Test
	public void previewSavesSharesAndCloses() throws Exception {
		// Saving copies the asset to Pictures under its last path segment. Sharing sends the URL
		// as text inside a chooser, whose EXTRA_INTENT holds the send intent.
		PreviewImageActivity preview = open(PreviewImageActivity.class, new Intent().putExtra("extra_url", PICTURE));
		click(preview, R.id.btnSave);
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picture.png");
		waitFor(() -> toasted(R.string.copy_success, saved.getPath()));
		assertEquals(322, saved.length());
		click(preview, R.id.btnShare);
		Intent chooser = shadowOf(preview).getNextStartedActivity();
		assertEquals(PICTURE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		PhotoView photo = (PhotoView) preview.findViewById(R.id.imagePhoto);
		// A tap on the photo closes the preview.
		photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
		assertTrue(preview.isFinishing());
	}

	@Test
	public void previewWithoutLinkFails() {
		// With no URL, both save and share end in their failure toasts.
		PreviewImageActivity preview = open(PreviewImageActivity.class, null);
		click(preview, R.id.btnSave);
		assertTrue(toasted(R.string.copy_failure));
		click(preview, R.id.btnShare);
		assertTrue(toasted(R.string.share_failure));
	}

	@Test
	public void backClosesTheGivenScreens() {
		for (Class<? extends Activity> type : Arrays.asList(LoadingActivity.class,
				PregnancyCheckActivity.class, PregnancyDetailsActivity.class, PreviewImageActivity.class)) {
			// Each screen is opened with no intent extras and must finish on back.
			Activity activity = open(type, null);
			activity.onBackPressed();
			assertTrue(activity.isFinishing());
		}
	}
}
