/*
 * Same action-bar behaviour as MySherlockActivity, for screens built on SherlockFragmentActivity.
 * Since Java allows one superclass, it delegates to that class's package-private static helpers
 * instead of inheriting them.
 */
package it.alrania.ciro.activity;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import it.alrania.ciro.R;

/**
 * MySherlockActivity's action bar on a SherlockFragmentActivity, for the screens that hold
 * fragments.
 */
public class MySherlockFragmentActivity extends SherlockFragmentActivity {

	/**
	 * Kept for onResume. It is null until the menu exists, so the first resume skips the icon
	 * refresh.
	 */
	private Menu menu;

	@Override
	protected void onResume() {
		super.onResume();
		if (menu != null)
			MySherlockActivity.updateLoginIcon(this, menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getSupportMenuInflater().inflate(R.menu.base_actionbar, menu);
		MySherlockActivity.setUpActionBar(getSupportActionBar());
		MySherlockActivity.updateLoginIcon(this, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MySherlockActivity.onActionBarItemSelected(this, item) || super.onOptionsItemSelected(item);
	}
}
