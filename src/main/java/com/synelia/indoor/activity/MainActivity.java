package com.synelia.indoor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synelia.indoor.R;
import com.synelia.indoor.util.ConfigUtil;

/**
 * Home screen with the ad picture and buttons to the ad, map and search screens.
 */
public class MainActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//隐藏应用图标
		getActionBar().setDisplayShowHomeEnabled(false);
		
		showAd();
		new UpdateTask().execute();
	}

	/**
	 * Fetches the ad and the scenic data off the UI thread, then shows the ad picture now stored.
	 */
	class UpdateTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			CONFIG.updateAdFromServer();
			CONFIG.updateScenicFromServer();
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			showAd();
		}
	}

	private void showAd() {
		ImageView adImage = (ImageView) findViewById(R.id.main_ad_image_view);
		String adImageFile = CONFIG.getString(ConfigUtil.KEY_OF_AD_PICTURE);
		
		// An empty path leaves the image view at its layout size.
		if (!"".equals(adImageFile)){
			
			LOG.d("adImageFile:" + adImageFile);
			Bitmap bmImg = BitmapFactory.decodeFile(adImageFile);
			adImage.setImageBitmap(bmImg);
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm); 
			int width = dm.widthPixels;
			// Uses full screen width and keeps the picture's aspect ratio. For example, an 800x400
			// picture on a 720-wide screen gets a height of 360. A missing or undecodable file gives
			// no bitmap and leaves the layout size.
			if (bmImg != null){
				int height = bmImg.getHeight() * width / bmImg.getWidth();
				adImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));			
			}
		}
	}

	@Override
	protected int getActionBarTitle() {
		return R.string.title_activity_main;
	}
	
	public void adImageClick(View v){
		Intent intent = new Intent(this, AdActivity.class);
		startActivity(intent);
		overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
	}
	
	public void mapButtonClick(View v) {
        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
		overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }
	
	public void searchButtonClick(View v) {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
		overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }
	
	/**
	 * Activity and member buttons only show a coming-soon toast.
	 */
	public void activityButtonClick(View v) {
		Toast.makeText(this, "即将推出，敬请期待", Toast.LENGTH_SHORT).show();
    }
	
	public void memberButtonClick(View v) {
		Toast.makeText(this, "即将推出，敬请期待", Toast.LENGTH_SHORT).show();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
