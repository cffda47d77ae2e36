package bd.com.cslsoft.projectsafety;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After a restart, StartActivity is started with the "OnBootReceiver" extra: it starts
 * PowerButtonPressService again and shows no screen.
 */
public class OnBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Intent start = new Intent(context, StartActivity.class);
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			start.putExtra("OnBootReceiver", true);
			context.startActivity(start);
		}
	}
}
