/*
 * Robolectric tests that drive the app end to end through real broadcasts, built activities and a
 * paused main looper. The launch helper builds Charger, takes the service intent it recorded and
 * starts that service by hand. Broadcast and idle drain or advance the looper so that receivers
 * and delayed posts run before each assertion. The started-activity queue and the default shared
 * preferences are shared state: nextStarted consumes the queue in order, and the "counter" and
 * "doneRating" keys carry over between activity runs inside a test.
 */
package com.daldetix.supercharger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SuperchargerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the app as the launcher does and runs the service that Charger starts. */
	private ServiceController<RamClearanceService> launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent resolves to Charger through the manifest, and isFinishing confirms
		// that onCreate called finish.
		assertTrue(Robolectric.buildActivity(Charger.class, launcher).setup().get().isFinishing());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(RamClearanceService.class.getName(), service.getComponent().getClassName());
		return Robolectric.buildService(RamClearanceService.class, service).create().startCommand(0, 1);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// A zero-length idle runs only the tasks already queued, so registered receivers handle
		// the broadcast without the fake clock moving.
		idle(0);
	}

	private void idle(int seconds) {
		// Advancing the fake clock fires any delayed posts due within the window, such as the
		// five-second progress timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private Intent nextStarted(Class<?> activity) {
		// Pops the head of the queue, so consecutive calls check launches in the order they
		// happened. If nothing was started, the null intent throws before the class check.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Sends the battery level and sees it on the alert dialog as text and bar. */
	private void assertLevelShown(Dialog dialog, int level) {
		broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
		assertEquals(level + "%", text(dialog, R.id.tv_level));
		assertEquals(level, ((ProgressBar) dialog.findViewById(R.id.progressBar1)).getProgress());
	}

	private void setMemory(ActivityManager am, long totalMb, long availMb) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 1048576 bytes per megabyte, so 3072 gives a total of 3221225472 bytes.
		info.totalMem = totalMb * 1048576L;
		info.availMem = availMb * 1048576L;
		shadowOf(am).setMemoryInfo(info);
	}

	@Test
	public void launcherStartsServiceAndCheckedOpensRamClearance() {
		launch();
		// Without the extra, Charger started no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
		Robolectric.buildActivity(Charger.class, new Intent(app, Charger.class).putExtra("charger", "checked")).setup();
		nextStarted(RamClearance.class);
	}

	@Test
	public void batteryLowOpensAlertThatShowsLevelAndBatteryUsage() {
		broadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		// The activity is built from the very intent the receiver recorded, so any extras it set
		// reach the alert.
		AlertClass alert = Robolectric.buildActivity(AlertClass.class, nextStarted(AlertClass.class)).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertLevelShown(dialog, 12);

		dialog.findViewById(R.id.bt_turnOffApps).performClick();
		// The progress dialog stays up for five seconds of fake time, and then the power usage
		// summary screen is requested.
		assertTrue(alert.progress.isShowing());
		idle(5);
		assertFalse(alert.progress.isShowing());
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(app).getNextStartedActivity().getAction());

		dialog.findViewById(R.id.bt_exit).performClick();
		assertTrue(alert.isFinishing());
	}

	@Test
	public void chargerPluggedToastsAndAlertClosesAppsThroughCharger() {
		broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals("Charge with Super Fast Charger", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		ChargerPlugAlertClass alert = Robolectric.buildActivity(ChargerPlugAlertClass.class,
				nextStarted(ChargerPlugAlertClass.class)).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertLevelShown(dialog, 80);

		dialog.findViewById(R.id.bt_turnOffApps).performClick();
		assertTrue(alert.progress.isShowing());
		idle(5);
		// The charger alert does not open RamClearance itself. It goes back through Charger with
		// the "checked" extra.
		assertEquals("checked", nextStarted(Charger.class).getStringExtra("charger"));
		assertTrue(alert.isFinishing());
	}

	@Test
	public void unlockOpensRamClearanceAfterSixScreenOffsOrLongOffUntilServiceStops() {
		ServiceController<RamClearanceService> service = launch();
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// One screen-off followed by an unlock is not enough to trigger.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Five more screen-offs make six in total, and the unlock then opens RamClearance with a
		// counter extra of 0.
		for (int i = 0; i < 5; i++)
			broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals(0, nextStarted(RamClearance.class).getIntExtra("counter", -1));

		// The last screen-off 25 minutes ago.
		app.getSharedPreferences(ScreenReceiver.ramPref, Context.MODE_PRIVATE).edit()
				.putLong("offTime", System.currentTimeMillis() - 1500000).commit();
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		nextStarted(RamClearance.class);

		// Six screen-offs would trigger again, but once the service is stopped and destroyed its
		// receivers are gone, so the unlock starts nothing.
		for (int i = 0; i < 6; i++)
			broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		service.get().stop.performClick();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void ramClearanceClearsCacheKillsAppsShowsStatsThenPrompts() throws Exception {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Used is 3072 - 1024 = 2048 of 3072, about 66.7%, which the dialog shows truncated as
		// 66%.
		setMemory(am, 3072, 1024);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The first run only counts: no prompt, and the screen closes.
		RamClearance first = Robolectric.buildActivity(RamClearance.class).setup().get();
		idle(9);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(first.isFinishing());
		// The cache file is created only after the first run, so deleting it is the work of the
		// second run.
		File junk = new File(app.getCacheDir(), "junk");
		assertTrue(junk.createNewFile());

		RamClearance ram = Robolectric.buildActivity(RamClearance.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("66%", text(dialog, R.id.tvTotalRam));
		assertEquals(66, ((ProgressBar) dialog.findViewById(R.id.ramProgressBar)).getProgress());
		assertTrue(ram.ramAnimation.isRunning());

		// Raising free memory before the three-second mark changes the reading to 1024 used of
		// 3072, which shows as 33%.
		setMemory(am, 3072, 2048);
		idle(3);
		assertFalse(junk.exists());
		// The shadow records the package passed to the last background-process kill.
		assertEquals(app.getPackageName(), shadowOf(am).getBackgroundPackage());
		assertEquals("33%", text(dialog, R.id.tvTotalRam));

		// At five seconds in total, the animation has stopped and the progress dialog has been
		// replaced by the stats dialog. The 1024Mb shown equals the rise in free memory from 1024
		// to 2048.
		idle(2);
		assertFalse(ram.ramAnimation.isRunning());
		assertFalse(dialog.isShowing());
		Dialog stats = ShadowDialog.getLatestDialog();
		assertTrue(stats.isShowing());
		assertEquals("1024Mb", text(stats, R.id.tv_valMemoryCleared));
		assertEquals("33 times", text(stats, R.id.tv_valPhoneSpeed));
		assertEquals("46%", text(stats, R.id.tv_valBatteryBurden));

		// The stats dialog closes after four more seconds and a rating prompt appears. Its
		// positive button sets "doneRating" and opens the market URI.
		idle(4);
		assertFalse(stats.isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(ram.isFinishing());
		assertTrue(prefs.getBoolean("doneRating", false));
		assertEquals(Uri.parse("market://details?id=com.daldetix.supercharger"), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void firstExitClosesThenPromptClosesOrRatesOnTheWeb() {
		ChargerPlugAlertClass alert = Robolectric.buildActivity(ChargerPlugAlertClass.class).setup().get();
		// The first exit finishes the alert without a prompt.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_exit).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(alert.isFinishing());

		alert = Robolectric.buildActivity(ChargerPlugAlertClass.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// On the next run, back brings up the prompt. The negative button only closes the activity
		// and leaves "doneRating" unset.
		alert.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(alert.isFinishing());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertFalse(prefs.getBoolean("doneRating", false));

		// Without a store app the market: URI has no taker and the web page opens.
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=com.daldetix.supercharger"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		// With checking on, a start whose intent matches no resolve info throws
		// ActivityNotFoundException. The market URI therefore fails and only the registered web
		// intent succeeds.
		shadowOf(app).checkActivities(true);
		// Cancelling the alert dialog also raises the prompt.
		dialog.cancel();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(prefs.getBoolean("doneRating", false));
		assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
		// After the exit click, the back press and the cancel, the counter reads 3.
		assertEquals(3, prefs.getInt("counter", 0));
	}

	@Test
	public void overlayDragsAndStopRemovesIt() {
		ServiceController<RamClearanceService> controller = launch();
		RamClearanceService service = controller.get();
		// The shadow window manager lists the views the service added, so the overlay's presence
		// can be checked.
		ShadowWindowManagerImpl wm = Shadow.extract(service.wm);
		LinearLayout overlay = service.ll;
		assertTrue(wm.getViews().contains(overlay));
		assertEquals(Color.YELLOW, ((ColorDrawable) overlay.getBackground()).getColor());
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
		assertEquals(800, params.width);
		assertEquals(300, params.height);

		// The pointer moves by 60 and 50 from the down event. The asserted x and y equal those
		// deltas, so the overlay started at 0,0.
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 200, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 460, 250, 0));
		assertEquals(60, params.x);
		assertEquals(50, params.y);

		// The Stop button is the overlay's first child.
		Button stop = (Button) overlay.getChildAt(0);
		assertEquals("Stop", stop.getText().toString());
		stop.performClick();
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Destroying the service runs onDestroy, which must remove the overlay from the window
		// manager.
		controller.destroy();
		assertFalse(wm.getViews().contains(overlay));
	}
}
