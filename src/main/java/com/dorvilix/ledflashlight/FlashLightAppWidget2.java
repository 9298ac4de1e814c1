/*
 * Home-screen widget provider for layout 2. Its button is wired to start AppService. On a
 * broadcast with action com.dorvilix.appwidget.button.click2, it steps the widget image through
 * six frames on all its instances, launches MainActivity, and resets the image after 500 ms.
 * onUpdate must store the manager before updateAppWidget uses it, while the animation callbacks
 * look up their own manager through AppWidgetManager.getInstance.
 */
package com.dorvilix.ledflashlight;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.widget.RemoteViews;

public class FlashLightAppWidget2 extends AppWidgetProvider {

	private final String BUTTON_CLICK_ACTION = "appwidget.button.click2";
	private int appWidgetId = 0;
	private boolean mIsAnimationStart = false;
	private AppWidgetManager mappWidgetManager = null;
	private ValueAnimator valueAnimator = null;
	private RemoteViews views = null;

	@Override
	public void onReceive(final Context context, Intent intent) {
		String strAction = intent.getAction();
		Log.e("action:", strAction);

		// Only the click2 action is handled here. Everything else, such as update broadcasts,
		// reaches onUpdate and onEnabled through the base class.
		if (strAction.equals("com.dorvilix.appwidget.button.click2")) {
			// Produces integer values from 1 to 6 over 100 ms, and each value picks a frame in
			// upAnimationView. Since updates come once per display frame under an accelerating
			// curve, not every value is guaranteed to appear.
			valueAnimator = ValueAnimator.ofInt(1, 6);
			valueAnimator.setDuration(100);
			valueAnimator.setInterpolator(new AccelerateInterpolator());
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int nFlag = (Integer) animation.getAnimatedValue();
					upAnimationView(context, nFlag);
				}
			});
			valueAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					mIsAnimationStart = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					Intent intent = new Intent(context, MainActivity.class);
					// The new-task flag is required to start an activity from a non-Activity
					// context.
					context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					// Waits 500 ms, then shows smallwidget_bg1 again on every instance of this
					// provider.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_2);
							mappWidgetManager = AppWidgetManager.getInstance(context);
							views.setImageViewResource(R.id.app_widget_img, R.drawable.smallwidget_bg1);
							mappWidgetManager.updateAppWidget(new ComponentName(context, FlashLightAppWidget2.class),
									views);
						}
					}, 500);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					mIsAnimationStart = false;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			valueAnimator.start();
		} else {
			super.onReceive(context, intent);
		}
	}

	/**
	 * Builds fresh remote views for layout 2 and sets the frame for v, for example v = 5 gives
	 * smallwidget_bg5. If v is not between 1 and 6, the layout is pushed with its own image. The
	 * ComponentName form updates every instance at once.
	 */
	private void upAnimationView(Context context, int v) {
		views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_2);
		mappWidgetManager = AppWidgetManager.getInstance(context);
		if (mappWidgetManager != null && views != null) {
			switch (v) {
			case 1:
				views.setImageViewResource(R.id.app_widget_img, R.drawable.smallwidget_bg1);
				break;
			case 2:
				views.setImageViewResource(R.id.app_widget_img, R.drawable.smallwidget_bg2);
				break;
			case 3:
				views.setImageViewResource(R.id.app_widget_img, R.drawable.smallwidget_bg3);
				break;
			case 4:
				views.setImageViewResource(R.id.app_widget_img, R.drawable.smallwidget_bg4);
				break;
			case 5:
				views.setImageViewResource(R.id.app_widget_img, R.drawable.smallwidget_bg5);
				break;
			case 6:
				views.setImageViewResource(R.id.app_widget_img, R.drawable.smallwidget_bg6);
				break;
			}
			mappWidgetManager.updateAppWidget(new ComponentName(context, FlashLightAppWidget2.class), views);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		mappWidgetManager = appWidgetManager;
		mIsAnimationStart = false;

		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			appWidgetId = appWidgetIds[i];
			updateAppWidget(context, appWidgetId);
		}
	}

	/**
	 * Uses mappWidgetManager, which onUpdate assigns before calling this. The button's intent
	 * starts AppService with extra "Action" equal to appwidget.button.click2.
	 */
	void updateAppWidget(Context context, int appWidgetId) {
		views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_2);
		Intent ii = new Intent(context, AppService.class);
		ii.putExtra("Action", BUTTON_CLICK_ACTION);
		// A time-based request code means a new PendingIntent is made instead of reusing a
		// matching one. FLAG_UPDATE_CURRENT still refreshes the extras if a match exists.
		PendingIntent pendingIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), ii,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.button, pendingIntent);
		mappWidgetManager.updateAppWidget(appWidgetId, views);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
}
