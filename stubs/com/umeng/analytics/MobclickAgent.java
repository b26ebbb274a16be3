// Stand-in for the analytics SDK's MobclickAgent. No analytics service is here, so the calls
// record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/** Whether activities are timed automatically; nothing is timed here. */
	public static void openActivityDurationTrack(boolean open) {
	}

	/** Fetches the online settings; there is no service to fetch them from. */
	public static void updateOnlineConfig(Context context) {
	}
}
