/*
 * Checks the javascript calls the map page receives for product routing and for marking the
 * location, the headset and volume-key handling, and the debug mode that moves the location on its
 * own.
 */
package com.synelia.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.synelia.indoor.activity.MapActivity;
import com.synelia.indoor.util.ConfigUtil;

import java.util.Arrays;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MapActivityTest extends AppTest {

	/**
	 * The expected page setup call: scenic id, server URL and the local scenic file path for that
	 * id.
	 */
	private String initMap(int scenicId) {
		return "javascript:initMap(" + scenicId + ",'" + server.url() + "','" + ConfigUtil.getLocalScenicFilePath(scenicId) + "');";
	}

	@Test
	public void productIdRoutesFromTheCurrentCode() throws Exception {
		// Fails early if the map.html asset is missing.
		context.getAssets().open("map.html").close();
		config.setCurrentDeviceCode("1234");
		startMap(new Intent(context, MapActivity.class).putExtra("productId", 4).putExtra("scenicId", 2));
		// Load, init with scenic 2, then navigation from the stored device code to product 4, in
		// that order.
		assertEquals(Arrays.asList("file:///android_asset/map.html", initMap(2), "javascript:navigation('1234',4);"), pageCalls());
	}

	@Test
	public void noIdsMarkTheLocationOnTheDefaultScenic() {
		MapActivity activity = startMap(new Intent(context, MapActivity.class));
		// With no extras the scenic is 1 and the unknown device code reaches the page as the text
		// null.
		assertEquals(Arrays.asList("file:///android_asset/map.html", initMap(1), "javascript:setCurrentLoction('null',true);"), pageCalls());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_my_loction));
		// With no code stored the menu only shows a hint; once a code is set, the same item sends
		// it as the fourth call.
		assertEquals("暂未获得您当前的位置", ShadowToast.getTextOfLatestToast());
		config.setCurrentDeviceCode("1235");
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_my_loction));
		assertEquals("javascript:setCurrentLoction('1235',true);", pageCalls().get(3));
	}

	@Test
	public void headsetAndVolumeKeysSetTheVolume() {
		MapActivity activity = startMap(new Intent(context, MapActivity.class));
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		idle();
		// Unplugging (state 0) leaves the volume as it was; plugging in (state 1) raises it to the
		// maximum.
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		idle();
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		// Both volume keys are consumed: down leaves the volume at 1, up jumps straight to the
		// maximum.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void debugModeMovesTheMapEvery3Seconds() throws Exception {
		ConfigUtil.IS_DEBUG = true;
		// A real background thread replaces the inline executor, so the map's repeating debug task
		// can run alongside the test.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
		startMap(new Intent(context, MapActivity.class));
		assertEquals(ConfigUtil.DEBUG_DEVICE_CODE, config.getCurrentDeviceCode());
		assertEquals("javascript:setCurrentLoction('1234',true);", pageCalls().get(2));
		// Polls for up to 40 rounds of 100 ms, 4 seconds in all, which covers one 3-second move.
		for (int i = 0; i < 40 && pageCalls().size() < 4; i++) {
			Thread.sleep(100);
			idle();
		}
		mapOnTop(false);
		assertEquals("javascript:setCurrentLoction('1235',true);", pageCalls().get(3));
	}

}
