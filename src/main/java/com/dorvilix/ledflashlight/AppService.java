package com.dorvilix.ledflashlight;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by a widget tap with the extra "Action"; sends "com.dorvilix." + that extra back to this
 * app's widget providers and stops itself.
 */
public class AppService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("Action") != null) {
			// Addressed to this package, so the manifest receivers get it on Android 8 and later.
			sendBroadcast(new Intent("com.dorvilix." + intent.getStringExtra("Action")).setPackage(getPackageName()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
