/*
 * Product search screen. A submitted query runs CONFIG.searchProduct in SearchTask off the UI
 * thread, and the results replace the contents of ResultListAdapter. Each row shows a product's
 * name and price, with a button that opens MapActivity using that product's id and scenic id. A
 * scan result passed in as the SCAN_RESULT extra pre-fills the query. The action bar offers a scan
 * screen and a home item that opens MainActivity.
 */
package com.synelia.indoor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.synelia.indoor.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	
	private ResultListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        
        ListView resultList = (ListView) findViewById(R.id.search_result_list);
		
		// The adapter wraps this list directly, so its values field and the adapter's clear and
		// addAll act on the same items.
		adapter = new ResultListAdapter(this, new ArrayList<JSONObject>());
		resultList.setAdapter(adapter);
		
		SearchView searchView = (SearchView) findViewById(R.id.search_view); 
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        
        //搜索扫描结果
        String word = getIntent().getStringExtra("SCAN_RESULT");
        if (!"".equals(word)){
    		// Fills the box without submitting, so the user still presses search to run the query.
    		searchView.setQuery(word, false);
        }
        
	}

	@Override
	protected int getActionBarTitle() {
		return R.string.title_activity_search;
	}

	@Override
	public boolean onQueryTextSubmit(String word) {
		
		new SearchTask().execute(word);
		
		// Returning false lets the SearchView also run its default submit handling.
		return false;
	}

	/**
	 * Asks the server off the UI thread, then fills the list.
	 */
	class SearchTask extends AsyncTask<String, Object, ArrayList<JSONObject>> {
		@Override
		protected ArrayList<JSONObject> doInBackground(String... words) {
			return CONFIG.searchProduct(words[0]);
		}
		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			// Cleared first so that old results disappear even when the new search finds nothing.
			adapter.clear();
			
	        if (result.size()>0){
	        	adapter.addAll(result);
	        }else{
	        	MSG.showHint("没有找到相关商品");
	        }
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        int id = item.getItemId();
        if (id == R.id.action_scan){
        	Intent intent = new Intent(this, ScanActivity.class);
            startActivity(intent);
    		overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
        	
        }else if(id == android.R.id.home){
        	Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
    		overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
        	
        }else {
            retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }
	
	
	private class ResultListAdapter extends ArrayAdapter<JSONObject> {
		private final Context context;
		private final List<JSONObject> values;

		public ResultListAdapter(Context context, List<JSONObject> values) {
			super(context, R.layout.search_list_item, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.search_list_item, parent, false);
			
			TextView name = (TextView) rowView.findViewById(R.id.search_list_name);
			TextView price = (TextView) rowView.findViewById(R.id.search_list_price);
			ImageView button = (ImageView) rowView.findViewById(R.id.search_list_button);

			// Declared final so the click listener below reads this row's item.
			final JSONObject result = values.get(position);
			try {
				name.setText(result.getString("name"));
				// The price is in cents, shown in yuan without trailing zeros. For example, price
				// 1999 with unit "kg" shows "¥19.99/kg", and 800 with "个" shows "¥8/个".
				price.setText("¥" + BigDecimal.valueOf(result.getInt("price"), 2).stripTrailingZeros().toPlainString() + "/"+result.getString("unit"));
			} catch (Exception e) {
				LOG.e("ResultListAdapter getView error", e);
			}
			
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchActivity.this, MapActivity.class);
					// If a key is missing, the error is logged and MapActivity still opens. Its
					// absent extras read as 0 there, giving the default scenic and no route.
					try {
						intent.putExtra("productId", result.getInt("id"));
						intent.putExtra("scenicId", result.getInt("scenic_id"));
					} catch (Exception e) {
						LOG.e("ResultListAdapter setOnClickListener error", e);
					}
					startActivity(intent);
					overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
				}
			});
			

			return rowView;
		}
	}
	
}
