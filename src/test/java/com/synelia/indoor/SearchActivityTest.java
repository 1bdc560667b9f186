/*
 * Checks the search screen: a submitted word fills result rows whose buttons open the map at the
 * product, a word with no match clears the list with a hint, and a scan result prefills the query.
 */
package com.synelia.indoor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.synelia.indoor.activity.MainActivity;
import com.synelia.indoor.activity.MapActivity;
import com.synelia.indoor.activity.ScanActivity;
import com.synelia.indoor.activity.SearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class SearchActivityTest extends AppTest {

	@Test
	public void submittedWordFillsRowsThatOpenTheMap() {
		List<Runnable> background = new ArrayList<Runnable>();
		// AsyncTasks are queued instead of run, so the test controls when the server is asked.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.search_result_list);
		((SearchView) activity.findViewById(R.id.search_view)).setQuery("苹果", true);
		ListAdapter adapter = list.getAdapter();
		// the server is asked off the UI thread
		assertEquals(0, adapter.getCount());
		// Runs the queued search task; idle then delivers its result to the list on the main
		// looper.
		background.remove(0).run();
		idle();
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(1, null, list);
		assertEquals("红富士苹果", ((TextView) row.findViewById(R.id.search_list_name)).getText().toString());
		// Row 1 is the second match, showing its name and its price per kilogram.
		assertEquals("¥19.99/kg", ((TextView) row.findViewById(R.id.search_list_price)).getText().toString());
		row.findViewById(R.id.search_list_button).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The row button passes that product's ids: product 3 in scenic 1.
		assertEquals(3, map.getIntExtra("productId", 0));
		assertEquals(1, map.getIntExtra("scenicId", 0));

		((SearchView) activity.findViewById(R.id.search_view)).setQuery("榴莲", true);
		// Each submitted query queues one task, taken from the front in order.
		background.remove(0).run();
		idle();
		// No match empties the adapter left from the earlier search and shows a hint.
		assertEquals(0, adapter.getCount());
		assertEquals("没有找到相关商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanResultPrefillsAndMenusLeave() {
		Intent intent = new Intent(context, SearchActivity.class).putExtra("SCAN_RESULT", "牛奶");
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		assertEquals("牛奶", ((SearchView) activity.findViewById(R.id.search_view)).getQuery().toString());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan));
		assertEquals(ScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Up goes to MainActivity by starting it.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

}
