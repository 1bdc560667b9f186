/*
 * Checks the ad screen against the ad the VendorServer serves and against an empty store, and that
 * its view-product button opens the map with the ad's product and scenic ids.
 */
package com.synelia.indoor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.synelia.indoor.activity.AdActivity;
import com.synelia.indoor.activity.MapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdActivityTest extends AppTest {

	@Test
	public void viewProductOpensTheMapRoutedToTheAdsProduct() {
		// Stores the server's ad before the activity is created, so its first layout reads it.
		config.updateAdFromServer();
		AdActivity activity = Robolectric.setupActivity(AdActivity.class);
		assertEquals("新鲜红富士苹果，本周八折。", ((TextView) activity.findViewById(R.id.ad_content)).getText().toString());
		ImageView picture = (ImageView) activity.findViewById(R.id.ad_image_view);
		// The picture keeps a 600 by 300 shape: a width of 1080 gives a height of 540.
		assertEquals(300 * picture.getLayoutParams().width / 600, picture.getLayoutParams().height);
		assertRoute(activity, 3, 1);
	}

	@Test
	public void noStoredAdPassesZeroIds() {
		AdActivity activity = Robolectric.setupActivity(AdActivity.class);
		assertEquals("", ((TextView) activity.findViewById(R.id.ad_content)).getText().toString());
		assertRoute(activity, 0, 0);
	}

	/**
	 * Defaults of -1 make a missing extra fail both id checks, since even an absent ad passes 0
	 * for both ids.
	 */
	private static void assertRoute(AdActivity activity, int productId, int scenicId) {
		activity.findViewById(R.id.button_view_product).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(productId, map.getIntExtra("productId", -1));
		assertEquals(scenicId, map.getIntExtra("scenicId", -1));
	}

}
