/*
 * Robolectric tests launch KidsActivity and check what it writes to the engine's SharedPreferences
 * store and what it logs under the tag KidsActivity. setMemory plants a fake
 * ActivityManager.MemoryInfo before launch or before callDelayedInit. lastLog then reads back the
 * newest matching message, so each assertion sees the output of the latest call.
 */
package com.brivivex.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KidsActivityTest {

	private static void setMemory(Context context, int availMb, boolean low) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// Converts megabytes to bytes, so 700 becomes 734003200.
		info.availMem = availMb * 1024L * 1024L;
		// Threshold is fixed at 64 MB, which the launch test expects to see logged as 64.
		info.threshold = 64L * 1024 * 1024;
		info.lowMemory = low;
		shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(info);
	}

	private static String lastLog(String prefix) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("KidsActivity");
		// Scans from the newest entry so that repeated calls in the band loop read their own
		// output; returns null when nothing matches.
		for (int i = logs.size() - 1; i >= 0; i--) {
			if (logs.get(i).msg.startsWith(prefix)) {
				return logs.get(i).msg;
			}
		}
		return null;
	}

	@Test
	public void launchRunsThroughItsLifecycle() {
		ActivityController<KidsActivity> controller = Robolectric.buildActivity(KidsActivity.class).setup();
		int flags = controller.get().getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals("onResume", lastLog("onResume"));
		controller.pause().stop().destroy();
		assertTrue(controller.get().isDestroyed());
	}

	@Test
	public void launchHandsAvailableMemoryAndStoreNameToTheEngine() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(Cocos2dxHelper.PREFS_NAME, Context.MODE_PRIVATE);
		// Seeds a stale value so the final assertion can prove that launch removes the key.
		prefs.edit().putString("AnalyticsStoreName", "old").commit();
		setMemory(RuntimeEnvironment.getApplication(), 700, false);

		Robolectric.buildActivity(KidsActivity.class).setup();

		assertEquals(700, prefs.getInt("AvailableDeviceMemory", -1));
		assertEquals("Memory_Tier: 512", lastLog("Memory_Tier"));
		assertEquals("Memory_Threshold: 64", lastLog("Memory_Threshold"));
		assertFalse(prefs.contains("AnalyticsStoreName"));
	}

	@Test
	public void memoryTierFollowsTheBands() {
		KidsActivity activity = Robolectric.buildActivity(KidsActivity.class).setup().get();
		// Each pair is available megabytes and the tier expected for it; for example, 1500 MB is
		// expected to log tier 1024.
		int[][] bands = { { 100, 128 }, { 300, 256 }, { 1500, 1024 }, { 3000, 2048 } };
		for (int[] band : bands) {
			setMemory(activity, band[0], false);
			activity.callDelayedInit();
			assertEquals("Memory_Tier: " + band[1], lastLog("Memory_Tier"));
		}
		// Every band above set lowMemory to false, so the latest reading must be NO.
		assertEquals("Memory_Low: NO", lastLog("Memory_Low"));
		setMemory(activity, 3000, true);
		activity.callDelayedInit();
		assertEquals("Memory_Low: YES", lastLog("Memory_Low"));
	}
}
