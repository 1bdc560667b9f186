/*
 * Base for the app's Robolectric tests: before each test it starts a VendorServer, points the
 * app's static server URLs at it and makes AsyncTasks run on the calling thread; after each test
 * it pauses any map it started and stops the server. startMap, pageCalls and mapOnTop together let
 * map tests read, in order, the javascript calls the map page receives.
 */
package com.synelia.indoor;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.synelia.indoor.activity.MapActivity;
import com.synelia.indoor.util.ConfigUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import vendor.VendorServer;

/** Points the app at the vendor-server stand-in and runs its AsyncTasks in line. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.RecordingWebView.class)
public abstract class AppTest {

	/** Keeps every URL a WebView loads, the page's javascript: calls among them. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Filled in load order, so tests can compare it with an ordered list of expected calls.
		 */
		public final List<String> urls = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// Recorded before the shadow's own handling, so every URL passed to loadUrl is kept.
			urls.add(url);
			super.loadUrl(url);
		}
	}

	protected VendorServer server;
	protected Context context = RuntimeEnvironment.getApplication();
	protected ConfigUtil config = new ConfigUtil(context);

	@Before
	public void startServer() throws Exception {
		server = new VendorServer();
		// These fields are static, so each test sets them afresh; debug mode stays off unless a
		// test turns it on.
		ConfigUtil.SERVER_URL = server.url();
		ConfigUtil.URL_OF_CHECK_VRESION = server.url() + "/version/";
		ConfigUtil.IS_DEBUG = false;
		// Each AsyncTask's work runs at once on the thread that executes it; a test may swap in
		// another executor after this.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		// map is set only by startMap, so tests that never open the map skip the pause.
		if (map != null) {
			map.pause();
		}
		server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected ActivityController<MapActivity> map;

	/** Starts the map the way the system does, with it on top, and has its page finish loading. */
	protected MapActivity startMap(Intent intent) {
		mapOnTop(true);
		map = Robolectric.buildActivity(MapActivity.class, intent).setup();
		WebView webView = (WebView) map.get().findViewById(R.id.map_web_view);
		// The shadow WebView never loads the page itself, so the finished-page callback is fired
		// by hand with the last loaded URL to let the map send its first javascript calls.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		return map.get();
	}

	protected List<String> pageCalls() {
		RecordingWebView webView = Shadow.extract(map.get().findViewById(R.id.map_web_view));
		return webView.urls;
	}

	/** Reports the task the system would: MapActivity on top. */
	protected void mapOnTop(boolean onTop) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, onTop ? MapActivity.class : AppTest.class);
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setTasks(Collections.singletonList(task));
	}

}
