package com.synelia.indoor;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.synelia.indoor.activity.MapActivity;
import com.synelia.indoor.util.ConfigUtil;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import vendor.VendorServer;

/** Points the app at the vendor-server stand-in and runs its AsyncTasks in line. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected VendorServer server;
	protected Context context = RuntimeEnvironment.getApplication();
	protected ConfigUtil config = new ConfigUtil(context);

	@Before
	public void startServer() throws Exception {
		server = new VendorServer();
		ConfigUtil.SERVER_URL = server.url();
		ConfigUtil.URL_OF_CHECK_VRESION = server.url() + "/version/";
		ConfigUtil.IS_DEBUG = false;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Reports the task the system would: MapActivity on top. */
	protected void mapOnTop(boolean onTop) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, onTop ? MapActivity.class : AppTest.class);
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setTasks(Collections.singletonList(task));
	}

}
