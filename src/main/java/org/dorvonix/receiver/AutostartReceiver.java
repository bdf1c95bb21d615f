package org.dorvonix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.dorvonix.OTTPPrefs_;
import org.dorvonix.activity.TvActivity_;

/**
 * Starts the TV screen after the device boots, when autostart is on.
 */
public class AutostartReceiver
	extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent) {
		if (new OTTPPrefs_(context).autostart().get()) {
			TvActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
		}
	}

}
