/*
 * Home-screen widget provider for layout 1. It binds the widget button to a service intent. When a
 * broadcast with action com.dorvilix.appwidget.button.click1 arrives, it plays a six-frame image
 * animation on every instance of this widget and opens MainActivity. Half a second later it
 * restores the first frame. onUpdate stores the manager that updateAppWidget needs, while the
 * animation path fetches its own manager through AppWidgetManager.getInstance.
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

public class FlashLightAppWidget1 extends AppWidgetProvider {

	private final String BUTTON_CLICK_ACTION = "appwidget.button.click1";
	private int appWidgetId = 0;
	private boolean mIsAnimationStart = false;
	private AppWidgetManager mappWidgetManager = null;
	private ValueAnimator valueAnimator = null;
	private RemoteViews views = null;

	@Override
	public void onReceive(final Context context, Intent intent) {
		String strAction = intent.getAction();
		Log.e("action:", strAction);

		// Any other action, including the framework's update broadcasts, goes to the base class,
		// which dispatches to onUpdate and onEnabled.
		if (strAction.equals("com.dorvilix.appwidget.button.click1")) {
			// Animates integers 1 through 6 over 100 ms, and each update passes the current value
			// to upAnimationView. Updates follow display frames, so with the accelerating curve
			// some values may be skipped or repeated.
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
					// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
					// Activity.
					context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					// After 500 ms every instance goes back to the first frame, so the button
					// looks idle again.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_1);
							mappWidgetManager = AppWidgetManager.getInstance(context);
							views.setImageViewResource(R.id.app_widget_img, R.drawable.smallwidget_bg1);
							mappWidgetManager.updateAppWidget(new ComponentName(context, FlashLightAppWidget1.class),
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
	 * Rebuilds layout 1 and sets the frame matching v, for example v = 3 shows smallwidget_bg3. A
	 * value outside 1 to 6 matches no case and pushes the layout unchanged. The update goes to all
	 * instances through the ComponentName.
	 */
	private void upAnimationView(Context context, int v) {
		views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_1);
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
			mappWidgetManager.updateAppWidget(new ComponentName(context, FlashLightAppWidget1.class), views);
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
	 * Relies on mappWidgetManager having been set, as onUpdate does before calling this. A click
	 * starts AppService with extra "Action" set to appwidget.button.click1.
	 */
	void updateAppWidget(Context context, int appWidgetId) {
		views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_1);
		Intent ii = new Intent(context, AppService.class);
		ii.putExtra("Action", BUTTON_CLICK_ACTION);
		// Using the current time as the request code keeps a PendingIntent from being matched and
		// reused. When one does match, FLAG_UPDATE_CURRENT replaces its extras.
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
