/*
 * Exercises the home screen: fetching and showing the ad, a missing ad picture, the home buttons,
 * and the shared up and back handling.
 */
package com.synelia.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synelia.indoor.activity.AdActivity;
import com.synelia.indoor.activity.MainActivity;
import com.synelia.indoor.activity.MapActivity;
import com.synelia.indoor.activity.SearchActivity;
import com.synelia.indoor.util.ConfigUtil;
import com.synelia.indoor.util.HttpUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	@Test
	public void startFetchesAndShowsTheAd() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Runs work posted to the main looper during start, so the downloads and their follow-up
		// steps have finished before the checks.
		idle();
		String picture = config.getString(ConfigUtil.KEY_OF_AD_PICTURE);
		// Passes only if the stored path names ad_7.jpg and a file is really there; the path
		// itself is the failure message.
		assertTrue(picture, new File(picture).getName().equals("ad_7.jpg") && new File(picture).isFile());
		assertTrue(config.getString(ConfigUtil.KEY_OF_AD_DATA).contains("\"product_id\":3"));
		File scenic = new File(ConfigUtil.getLocalScenicFilePath(1));
		assertTrue(scenic.isFile());
		ImageView ad = (ImageView) activity.findViewById(R.id.main_ad_image_view);
		// The home ad image is resized to the 600 by 300 shape, its height half its width.
		assertEquals(300 * ad.getLayoutParams().width / 600, ad.getLayoutParams().height);

		// unchanged updated_at: nothing is downloaded again
		scenic.delete();
		new File(picture).delete();
		config.updateAdFromServer();
		config.updateScenicFromServer();
		assertFalse(scenic.exists() || new File(picture).exists());
	}

	@Test
	public void aMissingAdPictureIsNoDownloadAndBreaksNoScreen() {
		// A picture the server lacks saves nothing and returns an empty path.
		assertEquals("", HttpUtil.saveFileFromUrl(server.url() + "/pictures/none.jpg", ConfigUtil.PATH_OF_APP, ""));

		// as on a phone, a file that can't be read decodes to no bitmap
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		config.updateAdFromServer();
		// Points the stored picture at a path with no file, so the ad screen must cope with a null
		// bitmap and still show the text.
		config.setString(ConfigUtil.KEY_OF_AD_PICTURE, "/none/ad_7.jpg");
		AdActivity ad = Robolectric.setupActivity(AdActivity.class);
		assertEquals("新鲜红富士苹果，本周八折。", ((TextView) ad.findViewById(R.id.ad_content)).getText().toString());
		// From here AsyncTasks are dropped, so the main screen's fetch never runs and its image
		// keeps the layout's MATCH_PARENT width instead of being resized.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		Activity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, main.findViewById(R.id.main_ad_image_view).getLayoutParams().width);
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(activity.getString(R.string.title_activity_main), ((TextView) activity.findViewById(R.id.action_bar_title)).getText());
		assertEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME);
		// Buttons and screens are paired by index: the ad image opens AdActivity, the map button
		// MapActivity, the search button SearchActivity.
		int[] buttons = { R.id.main_ad_image_view, R.id.main_map_button, R.id.main_search_button };
		Class<?>[] screens = { AdActivity.class, MapActivity.class, SearchActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		for (int button : new int[] { R.id.main_activity_button, R.id.main_member_button }) {
			// Cleared first so each button is checked against its own toast.
			ShadowToast.reset();
			activity.findViewById(button).performClick();
			assertEquals("即将推出，敬请期待", ShadowToast.getTextOfLatestToast());
		}
		// The two coming-soon buttons started no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void screensShareUpAndBack() {
		Activity ad = Robolectric.setupActivity(AdActivity.class);
		// Up on a secondary screen finishes it with the push_right_in transition.
		ad.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(ad.isFinishing());
		assertEquals(R.animator.push_right_in, shadowOf(ad).getPendingTransitionEnterAnimationResourceId());

		Activity main = Robolectric.setupActivity(MainActivity.class);
		// The first back only shows a hint and starts nothing; the second sends the user to the
		// home screen without finishing the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键将退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
	}

}
