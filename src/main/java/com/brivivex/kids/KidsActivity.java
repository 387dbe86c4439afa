/*
 * Startup activity for a Cocos2d-x game. Class loading pulls in the native libraries. onCreate
 * then runs an expansion-file check that always reports the files as delivered. After that it
 * reads free device memory, sorts it into a size tier and logs it, and hands the free figure and
 * an analytics store name to the Cocos2dx key-value store. The remaining fields and helpers only
 * record and log state, or schedule an empty task on a Handler.
 */
package com.brivivex.kids;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class KidsActivity extends Cocos2dxActivity {
	private static final boolean AUTO_HIDE = true;
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
	private static final float SMOOTHING_FACTOR = 0.005F;
	private static final boolean TOGGLE_ON_CLICK = true;
	private static final String TAG = KidsActivity.class.getSimpleName();

	/**
	 * Version and byte size of the main expansion file; they are read only when xAPKS is built
	 * just below.
	 */
	private static int expansionMainVersion = 22;
	private static long expansionMainBytes = 140091567L;
	private static final String ANALYTICS_STORE_NAME = null;

	/**
	 * Static fields initialize in textual order, so the two values above are already set here;
	 * moving this above them would capture 0 and 0L.
	 */
	private static final XAPKFile[] xAPKS = { new XAPKFile(true,
			expansionMainVersion, expansionMainBytes) };

	static {
		// The shared C++ runtime is loaded before the other two native libraries. Only a cocos2d
		// load failure is caught and logged, so startup goes on without it; a failure for
		// gnustl_shared or Kids throws UnsatisfiedLinkError out of class initialization.
		System.loadLibrary("gnustl_shared");
		System.mapLibraryName("gnustl_shared");
		System.mapLibraryName("cocos2d");
		try {
			System.loadLibrary("cocos2d");
		} catch (UnsatisfiedLinkError e) {
			Log.d("", "Error : " + e.toString());
		}
		System.loadLibrary("Kids");
	}

	private TextView mAverageSpeed;
	private View mCellMessage;
	private View mDashboard;
	private View mDashboard2;
	private ProgressBar mPB;
	private Button mPauseButton;
	private TextView mProgressFraction;
	private TextView mProgressPercent;
	private TextView mStatusText;
	private TextView mTimeRemaining;
	private Button mWiFiSettingsButton;

	/**
	 * Fixed description of one expansion file: whether it is the main file, its version and its
	 * expected size in bytes.
	 */
	private static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	/**
	 * When the check fails, this builds an intent that reopens this activity class with the launch
	 * intent's action and categories. NEW_TASK|CLEAR_TOP brings an existing instance forward
	 * instead of stacking a new one. callDelayedInit runs on both paths.
	 */
	protected void initializeExpansionFiles() {
		if (!expansionFilesDelivered()) {
			Log.i(TAG, "Attempting to download expansion file");
			Intent launchIntent = getIntent();
			Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
			intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| 
																Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
			// getCategories returns null when the launch intent has no categories, hence the
			// guard.
			if (launchIntent.getCategories() != null) {
				for (String category : launchIntent.getCategories()) {
					intentToLaunchThisActivityFromNotification.addCategory(category);
				}
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intentToLaunchThisActivityFromNotification,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		callDelayedInit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "" + Environment.getExternalStorageDirectory());
		super.onCreate(savedInstanceState);
		Log.i(TAG, "initializing expansion files");
		// Runs after super.onCreate, which sets up the Cocos2dx layer that the Cocos2dxHelper
		// writes in callDelayedInit depend on.
		initializeExpansionFiles();
		Log.d(TAG, "done.");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	}

	@Override
	protected void onResume() {
		// An exception from super.onResume is printed and swallowed, so the activity stays up.
		try {
			Log.i(TAG, "onResume");
			super.onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Both onStop and onDestroy raise this flag, and nothing in this class clears it again.
		mCancelValidation = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mCancelValidation = true;
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	public void callDelayedInit() {
		try {
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);    
			ActivityManager.MemoryInfo infos = new ActivityManager.MemoryInfo();    
			activityManager.getMemoryInfo(infos);
			// Integer division truncates to whole MB; for example, 734003200 bytes gives 700.
			int availMem = (int)(infos.availMem / (1024 * 1024));
			int threshold = (int)(infos.threshold / (1024 * 1024));
			
			// Tiers run 128 (under 256), 256 (256–512), 512 (513–1024), 1024 (1025–2048), 2048
			// (above). For example, 700 MB falls into the 512 tier.
			int tierMem = 256;
			if (availMem < 256) {
				tierMem = 128;
			}
			else if (availMem >= 256 && availMem <= 512) {
				tierMem = 256;
			}
			else if (availMem > 512 && availMem <= 1024) {
				tierMem = 512;
			}
			else if (availMem > 1024 && availMem <= 2048) {
				tierMem = 1024;
			}
			else {
				tierMem = 2048;
			}

			Map<String, String> paramsMem = new HashMap<String, String>();
			paramsMem.put("Memory_Avail", availMem + "MB");
			paramsMem.put("Memory_Tier", tierMem + "MB");
			paramsMem.put("Memory_Threshold", threshold + "MB");
			paramsMem.put("Memory_Low", (infos.lowMemory ? "YES" : "NO"));
			Log.i(TAG, "Memory_Avail: " + availMem);
			Log.i(TAG, "Memory_Tier: " + tierMem);
			Log.i(TAG, "Memory_Threshold: " + threshold);
			Log.i(TAG, "Memory_Low: " + (infos.lowMemory ? "YES" : "NO"));

			// Only the free-memory figure is stored for the native side.
			Cocos2dxHelper.setIntegerForKey("AvailableDeviceMemory", availMem);
		} catch (Exception e) {
			Log.e(TAG, "error with logging memory info");
		}

		// Separate try block, so a failure in the memory step does not skip this write, and this
		// one cannot undo that step.
		try {
			Cocos2dxHelper.setStringForKey("AnalyticsStoreName", ANALYTICS_STORE_NAME);
		} catch (Exception e) {
			Log.e(TAG, "error setStringForKey [store name]");
		}
	}

	/**
	 * Built during construction with no explicit Looper, so it posts to the thread that created
	 * the activity.
	 */
	Handler mHideHandler = new Handler();
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	private void delayedHide(int delayMillis) {
		// Removing any pending post first keeps at most one scheduled run, and each call restarts
		// the delay.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

	private int mState;
	private boolean mCancelValidation;

	private void setState(int newState) {
		// Repeated calls with the current state do nothing and log nothing.
		if (mState != newState) {
			mState = newState;
			Log.d(TAG, "newstate = " + mState);
		}
	}

	private void setButtonPausedState(boolean paused) {
		mStatePaused = paused;
		Log.d(TAG, paused ? "Paused" : "Downloading");
	}
	private boolean mStatePaused;

	/**
	 * Expansion files are currently treated as always delivered.
	 */
	boolean expansionFilesDelivered() {
		for (XAPKFile xf : xAPKS) {
		}
		return true;
	}

}//KidsActivity
