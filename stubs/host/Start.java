/*
 * The start, with Robolectric standing in for the phone: it starts the vendor-server stand-in,
 * points the app's settings at it, starts the manifest's launcher activity, lets the start's
 * refresh run, and prints what the home screen then shows.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.synelia.indoor.R;
import com.synelia.indoor.util.ConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vendor.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		VendorServer server = new VendorServer();
		ConfigUtil.SERVER_URL = server.url();
		ConfigUtil.URL_OF_CHECK_VRESION = server.url() + "/version/";
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity home = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ImageView ad = (ImageView) home.findViewById(R.id.main_ad_image_view);
		for (int i = 0; i < 100 && ad.getDrawable() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("title: " + ((TextView) home.findViewById(R.id.action_bar_title)).getText());
		String picture = new ConfigUtil(context).getString(ConfigUtil.KEY_OF_AD_PICTURE);
		if (ad.getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable drawable = (BitmapDrawable) ad.getDrawable();
			System.out.println("ad picture: " + picture + ", " + drawable.getBitmap().getWidth() + "x"
					+ drawable.getBitmap().getHeight() + ", shown at " + ad.getLayoutParams().width + "x"
					+ ad.getLayoutParams().height);
		} else {
			System.out.println("ad picture: none");
		}
		server.stop();
	}

}
