/*
 * Shows the stored advertisement. onCreate parses the ad JSON kept in CONFIG, stretches the ad
 * picture and the view-product button to full screen width, and fills in the ad text. The product
 * and scenic ids are kept in fields so that viewProductButtonClick can pass them to MapActivity.
 */
package com.synelia.indoor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synelia.indoor.R;
import com.synelia.indoor.util.ConfigUtil;

import org.json.JSONObject;

public class AdActivity extends BaseActivity {
	
	/**
	 * Both stay 0 when no ad is stored or parsing fails before reaching them. MapActivity treats
	 * scenic 0 as its default scenic and product 0 as no route.
	 */
	private int productId, scenicId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		
		JSONObject ad; 
		String adStr = CONFIG.getString(ConfigUtil.KEY_OF_AD_DATA);
		// With no stored ad, nothing below runs and the screen keeps its layout defaults.
		if (!"".equals(adStr)){
			try {
				ad = new JSONObject(adStr);
				productId = ad.getInt("product_id");
				scenicId = ad.getInt("scenic_id");

				DisplayMetrics dm = new DisplayMetrics();   
				getWindowManager().getDefaultDisplay().getMetrics(dm);

				int width = dm.widthPixels;
				int height = dm.heightPixels;

				ImageView adImage = (ImageView) findViewById(R.id.ad_image_view);
				String adImageFile = CONFIG.getString(ConfigUtil.KEY_OF_AD_PICTURE);
				
				if (!"".equals(adImageFile)){
					Bitmap bmImg = BitmapFactory.decodeFile(adImageFile);
					adImage.setImageBitmap(bmImg);
					
					// Keeps the picture's aspect ratio at full screen width. For example, a
					// 600x300 image on a 1080-pixel-wide screen gets a height of 540. A missing or
					// undecodable file gives no bitmap and leaves the layout size.
					if (bmImg != null){
						height = bmImg.getHeight() * width / bmImg.getWidth();
						
						adImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
					}
				}

				ImageView buttonView = (ImageView) findViewById(R.id.button_view_product);
				Bitmap buttonImg = BitmapFactory.decodeResource(getResources(), R.drawable.button_view_product);
				
				// The button uses the same ratio rule as the ad picture. For example, a 400x100
				// button on a 1080-wide screen becomes 1080x270 and is placed below the ad image.
				height = buttonImg.getHeight() * width / buttonImg.getWidth();
				
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
				p.addRule(RelativeLayout.BELOW, R.id.ad_image_view);
				buttonView.setLayoutParams(p);

				TextView adContent = (TextView) findViewById(R.id.ad_content);
				adContent.setText(ad.getString("content"));
			} catch (Exception e) {
				LOG.e("AdActivity get JSONObject error ", e);
			}
		}
	}

	@Override
	protected int getActionBarTitle() {
		return R.string.title_activity_ad;
	}
	
	public void viewProductButtonClick(View v) {
		// MapActivity.onCreate reads these extras under the same keys.
		Intent intent = new Intent(this, MapActivity.class);
		intent.putExtra("productId", this.productId);
		intent.putExtra("scenicId", this.scenicId);
		startActivity(intent);
		overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ad, menu);
		return true;
	}

}
