/*
 * Common base for the app's screens. It puts a custom action bar in place whose title comes from
 * getActionBarTitle, and gives subclasses the LOG, MSG and CONFIG helpers. It turns the action bar
 * home item into a back step with a right-slide animation. It also makes the back key need two
 * presses before it sends the user to the home screen.
 */
package com.synelia.indoor.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import com.synelia.indoor.R;
import com.synelia.indoor.util.ConfigUtil;
import com.synelia.indoor.util.LogUtil;
import com.synelia.indoor.util.MessageUtil;

public class BaseActivity extends ActionBarActivity {
	
	/**
	 * These are field initializers on each instance, so they are ready before any subclass
	 * onCreate code runs.
	 */
	protected LogUtil LOG = new LogUtil(this.getClass());
	protected MessageUtil MSG = new MessageUtil(this);
	protected ConfigUtil CONFIG = new ConfigUtil(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayOptions( ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		// setCustomView inflates partial_action_bar, which holds the action_bar_title view looked
		// up next, so this call must come first.
		getActionBar().setCustomView(R.layout.partial_action_bar);
		TextView textViewTitle = (TextView) findViewById(R.id.action_bar_title);
        textViewTitle.setText(getActionBarTitle());
        
        getActionBar().setIcon(R.drawable.button_nothing);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#13b3d0")));
        
	}
	
	/**
	 * Subclasses override this to supply their own title string resource.
	 */
	protected int getActionBarTitle(){
		return R.string.app_name;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
        case android.R.id.home:
        	LOG.d("click home button");
            onBackPressed();
            overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            break;
        default:
            retval = super.onOptionsItemSelected(item);
            break;
        }
        return retval;
    }
	
	/**
	 * Counts back presses for this activity instance. It is never reset, so after the first press
	 * every later press leaves for the home screen.
	 */
	private int backButtonCount = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (backButtonCount >= 1)
            {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else
            {
                ++backButtonCount;
                MSG.showHint("再按一次返回键将退出程序");
            }
            // Returning true consumes the key, so the default back handling does not finish the
            // activity.
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

}
