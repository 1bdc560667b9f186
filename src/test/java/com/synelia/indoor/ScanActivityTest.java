/*
 * Runs a full scan: the search menu opens the scanner, a generated QR code is fed to the camera as
 * a preview frame, and the decoded text must come back to a search screen as its query.
 */
package com.synelia.indoor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.synelia.indoor.activity.ScanActivity;
import com.synelia.indoor.activity.SearchActivity;

import java.util.Arrays;
import java.util.Collections;

import me.dm7.barcodescanner.core.CameraPreview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

public class ScanActivityTest extends AppTest {

	@Test
	public void scannedCodeIsSearched() throws Exception {
		SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
		search.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan));
		Intent scan = shadowOf(search).getNextStartedActivity();
		assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

		// Registers a back-facing camera 0 so the scanner has a camera to open.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
		Object scanner = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The camera opens off the main thread; this waits up to 50 rounds of 20 ms, one second in
		// all, for the private mCamera field to be set.
		for (int i = 0; i < 50 && ReflectionHelpers.getField(scanner, "mCamera") == null; i++) {
			Thread.sleep(20);
			idle();
		}
		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		((CameraPreview) ReflectionHelpers.getField(scanner, "mPreview")).showCameraPreview();

		// the host's part: a camera frame (NV21) showing a QR code
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code's side is half the preview height, so it fits inside the frame with room around
		// it.
		BitMatrix code = new QRCodeWriter().encode("牛奶", BarcodeFormat.QR_CODE, size.height / 2, size.height / 2,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// An NV21 frame holds a full-size luma plane followed by half as many chroma bytes: 640 by
		// 480 gives 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma; the loop below overwrites only the luma plane.
		Arrays.fill(frame, (byte) 128);
		int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean inCode = x >= left && y >= top && x - left < code.getWidth() && y - top < code.getHeight();
				// Dark modules become luma 0, everything else, the margin included, luma 255.
				frame[y * size.width + x] = (byte) (inCode && code.get(x - left, y - top) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// Runs work the frame posted to the main looper, so the result has been handled before the
		// checks.
		idle();

		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("牛奶", result.getStringExtra("SCAN_RESULT"));
		SearchActivity scanned = Robolectric.buildActivity(SearchActivity.class, result).setup().get();
		assertEquals("牛奶", ((SearchView) scanned.findViewById(R.id.search_view)).getQuery().toString());
	}

}
