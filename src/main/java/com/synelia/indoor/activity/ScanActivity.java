/*
 * Shows the camera scanner full screen while the activity is in the foreground and, for each code
 * it decodes, starts SearchActivity with the decoded text in the SCAN_RESULT extra and the
 * push_left transition.
 */
package com.synelia.indoor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;
import com.synelia.indoor.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Barcode scan: the camera view decodes a code and hands it to the search screen as SCAN_RESULT.
 */
public class ScanActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

	/**
	 * Created in onCreate and set as the whole content view, so it exists before onResume sets the
	 * handler and starts the camera.
	 */
	private ZXingScannerView scannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scannerView = new ZXingScannerView(this);
		setContentView(scannerView);
	}

	@Override
	protected int getActionBarTitle() {
		return R.string.title_activity_scan;
	}

	@Override
	public void onResume() {
		super.onResume();
		scannerView.setResultHandler(this);
		scannerView.startCamera();
	}

	@Override
	public void onPause() {
		// The camera is stopped before the superclass pause runs, so starting and stopping it
		// follow each resume and pause.
		scannerView.stopCamera();
		super.onPause();
	}

	@Override
	public void handleResult(Result result) {
		LOG.d("scan result:" + result.getText());
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("SCAN_RESULT", result.getText());
		startActivity(intent);
		overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
	}

}
