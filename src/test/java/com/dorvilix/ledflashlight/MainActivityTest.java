/*
 * Exercises MainActivity on a Robolectric phone that reports a camera flash: the torch, the screen
 * flash used when the camera is busy, sound toggles, the gear carousel's SOS and strobe timings,
 * pausing and releasing the camera. Time moves only through idle, which advances the main looper's
 * clock, so every timing assertion counts virtual milliseconds from the call that starts it.
 * launch, idle and tap are shared with the other activity tests.
 */
package com.dorvilix.ledflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dorvilix.ledflashlight.view.GearView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts MainActivity on a phone with a flash and lets onResume's 200 ms delay pass. */
	static ActivityController<MainActivity> launch() {
		// Reported before the activity is built, so it is in place from onCreate on.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle(250);
		return controller;
	}

	static void idle(long ms) {
		// Runs every main-looper task that falls due within ms of virtual time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void tap(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String flashMode(MainActivity activity) {
		// Reads the activity's private mCamera; its flash mode tells whether the torch is really
		// on, apart from the on-screen image.
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		return camera.getParameters().getFlashMode();
	}

	private static boolean lit(MainActivity activity) {
		return activity.findViewById(R.id.light_img).getVisibility() == View.VISIBLE;
	}

	private static void drag(View view, float fromX, float toX) {
		// All three events share one timestamp, so the gesture has no duration; idle(300) then
		// lets the work it posts finish.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 10, 0));
		idle(300);
	}

	/** Times, from now and in 100 ms steps, at which light_img turns on or off. */
	private static List<Integer> switches(MainActivity activity, int ms) {
		List<Integer> times = new ArrayList<Integer>();
		boolean was = lit(activity);
		// Samples every 100 ms, so a change is reported at the first step after it; times are
		// relative to the call.
		for (int t = 100; t <= ms; t += 100) {
			idle(100);
			if (lit(activity) != was) {
				was = !was;
				times.add(t);
			}
		}
		return times;
	}

	@Test
	public void startLightsTheTorchAtFullBrightness() {
		MainActivity activity = launch().get();
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(app, FlashLightApp.getAppContext());
		// The app URL is the store prefix plus this package name.
		assertEquals(FlashLightApp.PLAYSTORE_URL + "com.dorvilix.ledflashlight", FlashLightApp.getAppUrl());
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Brightness 1 is full screen brightness; the window also keeps the screen on.
		assertEquals(1f, lp.screenBrightness, 0f);
		assertTrue(activity.findViewById(R.id.on_off).isSelected());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
		assertTrue(lit(activity));
	}

	@Test
	public void onOffSwitchesTheTorchWithAClick() {
		MainActivity activity = launch().get();
		SoundPool pool = ReflectionHelpers.getField(activity, "mSoundPool");
		// Clears the start-up plays so the check below sees only this tap's click.
		shadowOf(pool).clearPlayed();
		tap(activity, R.id.on_off);
		assertFalse(activity.findViewById(R.id.on_off).isSelected());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
		assertFalse(lit(activity));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.btnclick));
		tap(activity, R.id.on_off);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
		assertTrue(lit(activity));
	}

	/** A camera held by another app. */
	@Implements(Camera.class)
	public static class ShadowBusyCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void busyCameraShowsTheNoticeOnceAndLightsTheScreen() {
		MainActivity activity = launch().get();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		activity.prepareCamera();
		// A second prepareCamera shows no further dialog; the screen flash replaces the torch and
		// follows on_off.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		View screenFlash = activity.findViewById(R.id.screen_flash);
		assertEquals(View.VISIBLE, screenFlash.getVisibility());
		tap(activity, R.id.on_off);
		assertEquals(View.GONE, screenFlash.getVisibility());
		tap(activity, R.id.on_off);
		assertEquals(View.VISIBLE, screenFlash.getVisibility());
	}

	@Test
	public void soundButtonSilencesClickAndGear() {
		MainActivity activity = launch().get();
		GearView gear = activity.findViewById(R.id.topGear);
		SoundPool gearPool = ReflectionHelpers.getField(gear, "mSoundPool");
		// A drag of one level width (half the gear) lands on a level mark.
		drag(gear, gear.getWidth() - 10, gear.getWidth() / 2 - 10);
		assertTrue(shadowOf(gearPool).wasResourcePlayed(R.raw.gear));

		tap(activity, R.id.sound);
		assertFalse(activity.findViewById(R.id.sound).isSelected());
		SoundPool pool = ReflectionHelpers.getField(activity, "mSoundPool");
		shadowOf(pool).clearPlayed();
		shadowOf(gearPool).clearPlayed();
		tap(activity, R.id.on_off);
		drag(gear, gear.getWidth() - 10, gear.getWidth() / 2 - 10);
		// With sound off, neither the button click nor the gear sound plays.
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.btnclick));
		assertFalse(shadowOf(gearPool).wasResourcePlayed(R.raw.gear));

		tap(activity, R.id.sound);
		// Turning sound back on plays the click itself.
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.btnclick));
	}

	@Test
	public void sosRunsItsSequenceAndWraps() {
		MainActivity activity = launch().get();
		// A drag to the left moves the carousel from light to SOS.
		drag(activity.findViewById(R.id.topGear), 200, 100);
		// On and off spans of 500 ms three times, 1000 ms three times, 500 ms three times, then
		// again from the start; the first tick only keeps the light on.
		assertEquals(Arrays.asList(1000, 1500, 2000, 2500, 3000, 3500, 4500, 5500, 6500, 7500, 8500, 9500,
				10000, 10500, 11000, 11500, 12000, 12500, 13000), switches(activity, 13000));
	}

	@Test
	public void strobeBlinksEvery400msAndLightStaysSteady() {
		MainActivity activity = launch().get();
		View gear = activity.findViewById(R.id.topGear);
		// A drag to the right moves the carousel from light to strobe.
		drag(gear, 100, 200);
		// Strobe's first change comes 800 ms after the drag, then every 400 ms.
		assertEquals(Arrays.asList(800, 1200, 1600), switches(activity, 1600));

		// Strobe -> SOS -> light; each drag ends 20 dp or more away from the last.
		drag(gear, 100, 300);
		drag(gear, 100, 200);
		idle(1000);
		// Back on plain light, three seconds pass with no change and the light stays on.
		assertTrue(switches(activity, 3000).isEmpty());
		assertTrue(lit(activity));
	}

	@Test
	public void pauseStopsBlinkingAndResumeRelights() {
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		drag(activity.findViewById(R.id.topGear), 100, 200);
		idle(800);
		// 800 ms in, strobe has turned the light off.
		assertFalse(lit(activity));
		controller.pause();
		idle(2000);
		// Paused, the light stays off and blinking stops.
		assertFalse(lit(activity));
		controller.resume();
		idle(250);
		assertTrue(lit(activity));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
		// After resume the light and torch are on, and blinking restarts with the same 800 ms
		// first change.
		assertEquals(Arrays.asList(800, 1200), switches(activity, 1200));

		// Paused and resumed in an on span, it blinks on.
		controller.pause().resume();
		idle(250);
		// Resumed from an on span, the first change comes 400 ms in.
		assertEquals(Arrays.asList(400, 800), switches(activity, 800));
	}

	@Test
	public void backAndDestroyReleaseTheCamera() {
		// With ShardUtils.setFirst called first, one back press finishes the activity, unlike the
		// rating dialog in DrawerMenuTest.
		ShardUtils.setFirst(RuntimeEnvironment.getApplication());
		MainActivity activity = launch().get();
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		activity.onBackPressed();
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(activity.isFinishing());

		ActivityController<MainActivity> controller = launch();
		camera = ReflectionHelpers.getField(controller.get(), "mCamera");
		// Destroying also releases the camera and kills the process.
		controller.destroy();
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
