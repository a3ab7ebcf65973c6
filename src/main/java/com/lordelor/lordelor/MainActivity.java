/*
 * Hosts a navigation drawer and swaps a PlaceholderFragment into the content container for each
 * drawer selection. The action bar title follows the chosen entry in AppConfig.navigationList.
 * onCreate wires the drawer, enables the Umeng push agent if the stored push setting allows it,
 * and requests an update check. The current content fragment is kept so activity results can be
 * forwarded to it. The back key uses a timestamp so that two presses within 1.5 seconds finish the
 * activity.
 */
package com.lordelor.lordelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import cn.trinea.android.common.util.PreferencesUtils;

import com.gc.materialdesign.widgets.SnackBar;
import com.lordelor.lordelor.base.PlaceholderFragment;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private String mTitle;
	private int selectedIndex;
	/**
	 * The timestamp starts at construction time, so a back press within 1500 ms of the activity
	 * being created finishes it at once instead of showing the prompt.
	 */
	private long exitTimeMillis = System.currentTimeMillis();
	Fragment activityFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle().toString();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		
		// Umeng 消息推送
		if (PreferencesUtils.getBoolean(this, "setting_push_news", true)) {
			PushAgent mPushAgent = PushAgent.getInstance(this);
			mPushAgent.enable();
		}
		// onAppStart runs whether or not the agent was enabled above; the setting_push_news
		// preference counts as true when it was never saved.
		PushAgent.getInstance(this).onAppStart();

		// 友盟版本更新
		UmengUpdateAgent.update(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityFragment != null) {
			activityFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Section numbers passed to PlaceholderFragment are one-based while titles are looked up
		// by the zero-based position, so drawer position 0 creates section 1 and shows
		// navigationList entry 0.
		activityFragment = PlaceholderFragment.newInstance(position + 1);
		fragmentManager.beginTransaction()
				.replace(R.id.container, activityFragment)
				.commit();
		selectedIndex = position;
		onSectionAttached(selectedIndex);
	}

	public void onSectionAttached(int number) {
		mTitle = AppConfig.navigationList.get(number).title;
		restoreActionBar();
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.global, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// Example: presses at 10,000 ms and 11,200 ms differ by 1,200, so the second press
			// finishes the activity; a press 2,000 ms after the last prompt shows the prompt again
			// and resets the timestamp.
			if (currentTime - exitTimeMillis > 1500) {
				exitTimeMillis = System.currentTimeMillis();
				try {
					SnackBar snackBar = new SnackBar(this,
							"连按两次退出" + getString(R.string.app_name), "现在退出",
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MainActivity.this.finish();
								}
							});
					snackBar.setColorButton(getResources().getColor(R.color.app_main_color));
					snackBar.show();
				} catch (Exception e) {}
				// Returning false here skips super.onKeyDown, so this press does nothing beyond
				// showing the prompt.
				return false;
			} else {
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 切换导航抽屉
			mNavigationDrawerFragment.toggle();
		}
		return super.onKeyDown(keyCode, event);
	}

}
