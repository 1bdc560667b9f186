package com.synelia.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.synelia.indoor.activity.MainActivity;
import com.synelia.indoor.util.ConfigUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

	@Test
	public void startFetchesAndShowsTheAd() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		idle();
		String picture = config.getString(ConfigUtil.KEY_OF_AD_PICTURE);
		assertTrue(picture, picture.endsWith("/ad_7.jpg"));
		assertTrue(new File(ConfigUtil.getLocalScenicFilePath(1)).isFile());
		ImageView ad = (ImageView) activity.findViewById(R.id.main_ad_image_view);
		assertEquals(300 * ad.getLayoutParams().width / 600, ad.getLayoutParams().height);
	}

}
