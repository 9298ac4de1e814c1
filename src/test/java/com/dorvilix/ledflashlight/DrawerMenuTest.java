/*
 * Drives MainActivity's left drawer and popup menu and checks where each entry leads, reading
 * started activities from the Robolectric shadow. Drawer rows are opened through the drawer button
 * and clicked on the ListView, then the drawer is settled by hand. The back-press tests check the
 * rating dialog that the first back opens and its two buttons.
 */
package com.dorvilix.ledflashlight;

import static com.dorvilix.ledflashlight.MainActivityTest.idle;
import static com.dorvilix.ledflashlight.MainActivityTest.launch;
import static com.dorvilix.ledflashlight.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class DrawerMenuTest {

	/**
	 * Prefix of the store page URLs; each app's package suffix is appended to it.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.dorvilix.";

	/** Lets the drawer's slide settle; Robolectric makes no draw pass to drive it. */
	private static void settle(DrawerLayout drawer) {
		// 60 steps of 16 ms give the slide about 960 ms of clock, each step advancing the drawer's
		// scroller.
		for (int i = 0; i < 60; i++) {
			idle(16);
			drawer.computeScroll();
		}
	}

	private static Intent nextStarted(MainActivity activity) {
		// Pops the next started activity intent, so each call consumes one and a second call sees
		// the following one.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertFeedbackMail(Intent intent) {
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("mailto", intent.getData().getScheme());
		assertEquals("LED Flashlight", intent.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void drawerButtonOpensAndClosesSevenRows() {
		MainActivity activity = launch().get();
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		tap(activity, R.id.drawer_button);
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		ListView list = activity.findViewById(R.id.left_drawer);
		// Seven rows: feedback first, then six store pages, as
		// rowsSendFeedbackOrOpenStorePagesAndCloseTheDrawer checks.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals(activity.getResources().getColor(R.color.slider_color),
				((ColorDrawable) list.getBackground()).getColor());
		for (int i = 0; i < 7; i++) {
			// Builds each row with a null convertView, so getView inflates a fresh one.
			View row = list.getAdapter().getView(i, null, list);
			assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
		}
		tap(activity, R.id.drawer_button);
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
	}

	@Test
	public void rowsSendFeedbackOrOpenStorePagesAndCloseTheDrawer() {
		MainActivity activity = launch().get();
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		ListView list = activity.findViewById(R.id.left_drawer);
		String[] apps = {"gps.route.finder.maps", "sketchphoto.makerpro", "videodownloader.forfacebook",
				"mvplayer.audioplayer", "callernameannouncer.talker", "app.share.as"};
		// The drawer is reopened for every row because a row click closes it.
		for (int row = 0; row < 7; row++) {
			tap(activity, R.id.drawer_button);
			settle(drawer);
			// Position and id are both row, matching getItemId; row 0 should send feedback, and
			// row 3, for example, opens STORE plus apps[2].
			list.performItemClick(null, row, row);
			settle(drawer);
			assertFalse(drawer.isDrawerOpen(Gravity.START));
			Intent intent = nextStarted(activity);
			if (row == 0) {
				assertFeedbackMail(intent);
			} else {
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
				assertEquals(STORE + apps[row - 1], intent.getDataString());
			}
		}
	}

	/**
	 * Matches the menu by visible title, so a renamed string resource breaks the test with the
	 * AssertionError below.
	 */
	private static void pick(MainActivity activity, String title) {
		tap(activity, R.id.pop_up_button);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < popup.getMenu().size(); i++) {
			MenuItem item = popup.getMenu().getItem(i);
			if (title.equals(item.getTitle().toString())) {
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void popupMenuLinks() {
		MainActivity activity = launch().get();
		String appPage = STORE + "ledflashlight";
		pick(activity, "About");
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		// showAbout joins the app name and the versionName with a space.
		assertEquals("LED Flashlight 1.0", shadowOf(about).getMessage().toString());
		pick(activity, "More Apps");
		assertEquals("https://play.google.com/store/apps/developer?id=Dorvilix", nextStarted(activity).getDataString());
		// Update and Rate App both lead to the app's own store page.
		pick(activity, "Update");
		assertEquals(FlashLightApp.getAppUrl(), nextStarted(activity).getDataString());
		pick(activity, "Rate App");
		assertEquals(FlashLightApp.getAppUrl(), nextStarted(activity).getDataString());
		pick(activity, "Feedback");
		assertFeedbackMail(nextStarted(activity));
		pick(activity, "Privacy Policy");
		assertEquals("http://policy.example/PP/privacy.html", nextStarted(activity).getDataString());
	}

	@Test
	public void firstBackShowsRatingWhichOpensTheStorePage() {
		MainActivity activity = launch().get();
		// The first back press shows the rating dialog instead of finishing.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The rating button dismisses the dialog and opens the store page; a second back then
		// finishes.
		dialog.findViewById(R.id.rating).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(FlashLightApp.getAppUrl(), nextStarted(activity).getDataString());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dislikeFinishes() {
		MainActivity activity = launch().get();
		activity.onBackPressed();
		// The dislike button finishes the activity at once.
		ShadowDialog.getLatestDialog().findViewById(R.id.dislike).performClick();
		assertTrue(activity.isFinishing());
	}
}
