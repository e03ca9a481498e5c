/*
 * Gives each subclass screen the same action bar. onCreateOptionsMenu inflates the shared menu,
 * styles the bar, sets the login icon and keeps the Menu, so that onResume can redraw the icon
 * after a login or logout made on another screen. Item taps go to onActionBarItemSelected first,
 * and only the ones it doesn't handle reach the framework. The three static helpers take the
 * activity as a parameter, so a class outside this hierarchy can call them.
 */
package it.alrania.ciro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import it.alrania.ciro.R;
import it.alrania.ciro.data.StaticValues;

/**
 * Base of the screens with the shared action bar: Up back to MainActivity and the login icon,
 * which opens PopupLoginActivity and is refreshed on resume. The static methods serve
 * MySherlockFragmentActivity too.
 */
public class MySherlockActivity extends SherlockActivity {

	/**
	 * Null until the framework first builds the options menu. onResume checks it because it can
	 * run before onCreateOptionsMenu.
	 */
	private Menu menu;

	@Override
	protected void onResume() {
		super.onResume();
		if (menu != null)
			updateLoginIcon(this, menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getSupportMenuInflater().inflate(R.menu.base_actionbar, menu);
		setUpActionBar(getSupportActionBar());
		updateLoginIcon(this, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return onActionBarItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	static void setUpActionBar(ActionBar mSupportActionBar) {
		mSupportActionBar.setDisplayShowHomeEnabled(false);
		mSupportActionBar.setDisplayHomeAsUpEnabled(true);
		// Fully opaque ARGB color, with alpha byte ff.
		mSupportActionBar.setBackgroundDrawable(new ColorDrawable(0xff33b5e5));
	}

	static void updateLoginIcon(Activity activity, Menu menu) {
		MenuItem action_login = menu.findItem(R.id.action_login);
		// Login state is read from the stored preferences on each call, so the icon follows a
		// login done in PopupLoginActivity once this screen resumes.
		if (StaticValues.isLogged(activity.getApplicationContext())) {
			action_login.setIcon(activity.getResources().getDrawable(R.drawable.custom_button_login_loggato));
		} else {
			action_login.setIcon(activity.getResources().getDrawable(R.drawable.custom_button_login_nonloggato));
		}
	}

	static boolean onActionBarItemSelected(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(activity, MainActivity.class);
			// With CLEAR_TOP, a MainActivity already in the task has the screens above it closed,
			// and finish() also drops this one. Up therefore lands on the home screen instead of
			// stacking another copy on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
			return true;
		case R.id.action_login:
			activity.startActivity(new Intent(activity.getApplicationContext(), PopupLoginActivity.class));
			return true;
		}
		// Returning false lets onOptionsItemSelected fall through to the superclass for every
		// other item.
		return false;
	}
}
