/*
 * Drives each widget provider through a tap as a home screen would: the widget's button starts
 * AppService with its click extra, the service rebroadcasts the prefixed action to this package,
 * and the provider then shows its animation frames and opens MainActivity. Frames are told apart
 * by the pixel at (0,0), which the class's NATIVE graphics mode backs with real bitmap pixels.
 */
package com.dorvilix.ledflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetTest.ShadowHomeScreen.class)
public class WidgetTest {

	/** Robolectric's widget host, with the update by provider that a home screen makes. */
	@Implements(AppWidgetManager.class)
	public static class ShadowHomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards the whole-provider update to every widget id of that provider, so the test
			// widget receives it.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * Expected pixel (0,0) of the first and the sixth frame images.
	 */
	private static final int FRAME_1 = 0xFF303030;
	private static final int FRAME_6 = 0xFFFFE135;

	private void tapRunsFramesAndOpensTheApp(Class<? extends AppWidgetProvider> provider, int layout, String click) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = Shadow.extract(AppWidgetManager.getInstance(app));
		// Creates one widget of the given provider and layout and keeps its id for the frame
		// reads.
		int id = widgets.createWidget(provider, layout);

		// The tap starts AppService with the widget's own click extra.
		widgets.getViewFor(id).findViewById(R.id.button).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AppService.class.getName(), service.getComponent().getClassName());
		assertEquals(click, service.getStringExtra("Action"));

		// Runs onStartCommand with flags 0 and start id 1, which sends the broadcast the provider
		// reacts to.
		Robolectric.buildService(AppService.class, service).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// 100 ms after the broadcast the sixth frame shows, and MainActivity is started in a new
		// task, as a start from outside an activity needs.
		assertEquals(FRAME_6, frame(widgets, id));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// 500 ms later the widget is back on its first frame.
		assertEquals(FRAME_1, frame(widgets, id));
	}

	private static int frame(ShadowAppWidgetManager widgets, int id) {
		ImageView image = widgets.getViewFor(id).findViewById(R.id.app_widget_img);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void widget1() {
		tapRunsFramesAndOpensTheApp(FlashLightAppWidget1.class, R.layout.appwidget_layout_1, "appwidget.button.click1");
	}

	@Test
	public void widget2() {
		tapRunsFramesAndOpensTheApp(FlashLightAppWidget2.class, R.layout.appwidget_layout_2, "appwidget.button.click2");
	}
}
