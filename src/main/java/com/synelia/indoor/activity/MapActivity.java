/*
 * Shows the indoor map page in a WebView and keeps it pointed at the current device code. Bytes
 * from SerialDecoder pass through the bytes listener into FramingEngine. Its packet listener
 * stores each id through CONFIG and redraws through updateLoction, which calls the page's
 * navigation or setCurrentLoction script. onResume starts the decoder and registers the headset
 * receiver, and onPause undoes both. In debug builds, RefreshTask also steps a fake code every 3
 * seconds while the map is on top.
 */
package com.synelia.indoor.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.synelia.indoor.R;
import com.synelia.indoor.broadcast.HeadsetPlugReceiver;
import com.synelia.indoor.util.ConfigUtil;

import light.beacon.core.FramingEngine;
import light.beacon.core.OnBytesAvailableListener;
import light.beacon.core.SerialDecoder;

public class MapActivity extends BaseActivity {
	
	private int productId, scenicId;

	// the framing engine
	private FramingEngine _framer;
	private SerialDecoder _serialDecoder;
	
	// Written by the decoder and RefreshTask threads and read on the UI thread.
	private volatile String currentDeviceCode;
	private HeadsetPlugReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		// create a new instance of the framing engine
		_framer = new FramingEngine();
		// register our listener with the framer so that when a packet is
		// found in the byte stream it will be passed to IncomingPacketReceive
		_framer.registerIncomingPacketListener(_incomingPacketListener);
		// instantiate the serial decoder
		_serialDecoder = new SerialDecoder();
		// register the decoder with the engine
		_serialDecoder.registerBytesAvailableListener(_bytesAvailableListener);
		
		receiver = new HeadsetPlugReceiver();

		// Debug builds seed a code so that the map and RefreshTask have a starting value.
		if (ConfigUtil.IS_DEBUG && CONFIG.getCurrentDeviceCode() == null){
			CONFIG.setCurrentDeviceCode(ConfigUtil.DEBUG_DEVICE_CODE);
		}
		
		currentDeviceCode = CONFIG.getCurrentDeviceCode();
		
		// A missing extra reads as 0. Product 0 means only the location is shown, and scenic 0 is
		// replaced by the default scenic.
		productId = getIntent().getIntExtra("productId", 0);
		scenicId = getIntent().getIntExtra("scenicId", 0);
		if (scenicId == 0){
			scenicId = ConfigUtil.DEFAULT_SCENIC_ID;
		}
			
		WebView webView = (WebView) findViewById(R.id.map_web_view);
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts can call WebAppInterface.showToast as Android.showToast.
		webView.addJavascriptInterface(new WebAppInterface(this), "Android");
		webView.setWebViewClient( new WebViewClient(){  
			@Override  
		    public void onPageFinished(WebView view, String url) {  
				// The page's functions exist only after it loads, so initMap and the first
				// location draw run here rather than in onCreate.
				view.loadUrl("javascript:initMap("+scenicId+",'"+ConfigUtil.SERVER_URL+"','"+ConfigUtil.getLocalScenicFilePath(scenicId)+"');");  
		        updateLoction();
		    }  
	    });
		webView.loadUrl("file:///android_asset/map.html");
		
		isOnMap();
		
		if (ConfigUtil.IS_DEBUG){
			new RefreshTask().execute();
		}
	}

	@Override
	protected int getActionBarTitle() {
		return R.string.title_activity_map;
	}
	
	/**
	 * Drives the WebView, so it must run on the UI thread; the packet listener and RefreshTask
	 * reach it through UI-thread hooks. With a product id it asks the page for a route from the
	 * current code to that product. Otherwise it only marks the current location.
	 */
	public void updateLoction() {
		
		WebView webView = (WebView) findViewById(R.id.map_web_view);

		if (productId>0){
			//当有商品ID时 显示导航路径
			webView.loadUrl("javascript:navigation('"+currentDeviceCode+"',"+productId+");");
		}else{
			webView.loadUrl("javascript:setCurrentLoction('"+currentDeviceCode+"',true);");            					
		}
	}
	
	/**
	 * Reports whether the top activity of the most recent task is this class. RefreshTask uses it
	 * as its loop condition, so polling ends once another screen is on top.
	 */
	private boolean isOnMap(){
		boolean retVal = true;
		LOG.d("isOnMap ...");
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = manager.getRunningTasks(1).get(0);
        // 找到任务栈栈顶的Activity
        ComponentName cn = task.topActivity;
        // 获取类名
        String name = cn.getClassName();
        LOG.d("CURRENT Activity ::"+name+","+MapActivity.class.getCanonicalName());
        if (!name.equals(MapActivity.class.getCanonicalName())){
        	retVal = false;
        }	
        return retVal;
	}
	
	class RefreshTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			updateLoction();
		}
		@Override
		protected Object doInBackground(Object... params) {

			// Each pass sleeps 3 seconds, reads the stored code, and publishes only when the code
			// differs from the current one, so onProgressUpdate redraws on the UI thread.
			while (isOnMap()){
				try {
					Thread.sleep(3000);// 每隔3秒检测一次
					LOG.d("RefreshTask excute..");
					String newDeviceCode = CONFIG.getCurrentDeviceCode();
					if (ConfigUtil.IS_DEBUG){
						//mock
						newDeviceCode = "0000"+(Integer.valueOf(currentDeviceCode)+1);
						newDeviceCode = newDeviceCode.substring(newDeviceCode.length() - 4);
					}
					if (newDeviceCode!=null && !newDeviceCode.equals(currentDeviceCode)){
						currentDeviceCode = newDeviceCode;
						publishProgress(params);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
	
	/**
	 * The framer calls this for each complete packet, passing its id. The redraw and the server
	 * log happen only when setCurrentDeviceCode returns true. The WebView work is posted to the UI
	 * thread, while the server save runs in this callback.
	 */
	private FramingEngine.IncomingPacketListener _incomingPacketListener = new FramingEngine.IncomingPacketListener() {
		@Override
		public void IncomingPacketReceive(int id) {
			
			LOG.d("get device code:" + id);
			
			if (CONFIG.setCurrentDeviceCode(String.valueOf(id))){
				
				currentDeviceCode = CONFIG.getCurrentDeviceCode();
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						updateLoction();
						
					}
				});
				
				CONFIG.saveDeviceCodeLogToServer(currentDeviceCode);
				
			}
		}
	};

	private OnBytesAvailableListener _bytesAvailableListener = new OnBytesAvailableListener() {
		@Override
		public void onBytesAvailable(int bytesAvailable) {
			int b;
			// move the available bytes off the decoder into the framer
			while (bytesAvailable > 0) {
				b = _serialDecoder.readByte();

				_framer.receiveByte(b);
				// decrement the number of bytes available
				bytesAvailable -= 1;
			}
		}
	};
	
	public class WebAppInterface {
	    Context mContext;

	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }

	    /** Show a toast from the web page */
	    @JavascriptInterface
	    public void showToast(String toast) {
	        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.map, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        int id = item.getItemId();
        if (id == R.id.action_my_loction){
        	
        	LOG.d("click my_loction");
        	
        	// Re-reads the stored code instead of using the field, so the item shows the latest
        	// value CONFIG holds.
        	currentDeviceCode = CONFIG.getCurrentDeviceCode();
        	if (currentDeviceCode == null){
        		MSG.showHint("暂未获得您当前的位置");
        	}else{
        		WebView webView = (WebView) findViewById(R.id.map_web_view);
        		webView.loadUrl("javascript:setCurrentLoction('"+currentDeviceCode+"',true);");
        	}
        	
        }else {
            retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean retval = true;
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		
		LOG.d("press key:"+keyCode+",action:"+action);
		
		// Volume up sets the music stream to maximum on both press and release, and volume down is
		// swallowed without any change. Other keys, back included, go through normal dispatch and
		// so reach BaseActivity.onKeyDown.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			
			AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			

			// 获取系统最大音量
			int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// 设置音量为最大
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			retval = true;
			break;
		default:
			retval = super.dispatchKeyEvent(event);
		}

		return retval;
	}
	
	@Override
	public void onPause() {
		// Serial input stops while the map is not in front.
		_serialDecoder.stop(); // be kind, close the serial port =)
		if (receiver!=null){
			unregisterReceiver(receiver);	
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Registering here and unregistering in onPause keeps the two paired, since unregistering
		// a receiver that is not registered throws.
		_serialDecoder.start(); // start pumping data
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(receiver, filter);
		
		super.onResume();
	}

}
