/*
 * Drives the main screen through a five-button bottom bar. The first four buttons swap a
 * PlaceholderFragment into fragment_main and restyle the bar, while the fifth toggles a
 * full-screen popup listing the navigation entries from index 5 onward. Bar views and icons are
 * found by building resource names from the button index. The popupWindow field is shared by the
 * bar, the popup's listeners, the list rows and the back key, and each closing path sets it to
 * null so the next tap on the fifth button reopens the popup. onCreate also sets up Umeng push and
 * an update check whose result goes into AppConfig.hasNewVersion.
 */
package com.lordelor.lordelor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.trinea.android.common.util.PreferencesUtils;

import com.gc.materialdesign.widgets.SnackBar;
import com.lordelor.lordelor.base.PlaceholderFragment;
import com.lordelor.lordelor.news.NewsTabFragment;
import com.lordelor.lordelor.settings.SettingsActivity;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MainActivityWithNavigationBar extends ActionBarActivity {

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;
	private int selectedIndex;
	private long exitTimeMillis = System.currentTimeMillis();
	Fragment activityFragment;
	PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_with_navigation_bar);

		// Umeng 消息推送
		if (PreferencesUtils.getBoolean(this,
				"setting_push_news", true)) {
			PushAgent mPushAgent = PushAgent.getInstance(this);
			mPushAgent.enable();
		}
		PushAgent.getInstance(this).onAppStart();

		// 友盟版本更新
		// 友盟设置更新监听器
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int event,
					UpdateResponse updateInfo) {
				// Event 0 shows the update dialog and records a newer version, and event 1 records
				// none; any other event leaves AppConfig.hasNewVersion unchanged.
				switch (event) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(MainActivityWithNavigationBar.this,
							updateInfo);
					AppConfig.hasNewVersion = true;
					break;
				case 1: // has no update
					AppConfig.hasNewVersion = false;
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);

		// Selecting tab 0 first builds the initial fragment and highlights the first button before
		// any click listeners exist.
		onNavigationDrawerItemSelected(0);
		for (int i = 0; i < 5; i++) {
			// Ids are looked up by name, so i = 0 resolves btn_navigation_bar_1 and i = 4 resolves
			// btn_navigation_bar_5.
			int layoutName = getResources().getIdentifier("btn_navigation_bar_" + (i + 1), "id", getPackageName());
			LinearLayout layout = (LinearLayout) findViewById(layoutName);
			final int finalI = i;
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onNavigationDrawerItemSelected(finalI);
				}
			});
		}
		mTitle = "掌上广西-广西24小时";
		restoreActionBar();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The news tab gets the back key first; if it reports the press as handled, nothing
			// else here runs.
			if (activityFragment instanceof NewsTabFragment) {
				NewsTabFragment fragment = (NewsTabFragment) activityFragment;
				if (fragment.onKeyDown(keyCode, event)) {
					return true;
				}
			}
			// A showing popup is closed by the back press. If the field is set but the popup is no
			// longer showing, neither dismissal nor the exit prompt happens, and the press goes to
			// super.
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			} else {
				long currentTime = System.currentTimeMillis();
				if (currentTime - exitTimeMillis > 1500) {
					exitTimeMillis = System.currentTimeMillis();
					SnackBar snackBar = new SnackBar(this,
							"连按两次退出" + getString(R.string.app_name), "现在退出",
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									MainActivityWithNavigationBar.this.finish();
								}
							});
					snackBar.setColorButton(getResources().getColor(R.color.app_main_color));
					snackBar.show();
					return false;
				} else {
					finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityFragment != null) {
			activityFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.global, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public void onNavigationDrawerItemSelected(int position) {
		// Position 4 is the More button: it toggles the popup instead of changing the content
		// fragment, so the highlighted tab and the title stay as they were.
		if (position == 4) {
			// 更多
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			} else {
				View popView = getLayoutInflater().inflate(R.layout.layout_main_with_navigation_more, null);
				ListView listView = (ListView) popView.findViewById(R.id.list_nav_bar);
				popView.findViewById(R.id.layout_nav_bar_bg).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				});
				listView.setAdapter(new NavBarMoreAdapter());
				// A non-null background drawable is set so the focusable, outside-touchable popup
				// can be dismissed by touches outside its content.
				popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				ColorDrawable dw = new ColorDrawable(0x00000000);
				popupWindow.setBackgroundDrawable(dw);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.update();
				// The popup is anchored at the bottom right and raised by 64 sp converted to
				// pixels with the display metrics; for example, a scaled density of 2.0 gives a
				// 128 px offset.
				popupWindow.showAtLocation(findViewById(R.id.fragment_main), Gravity.BOTTOM | Gravity.RIGHT, 0, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 64, getResources().getDisplayMetrics())));
				// Every dismissal, including ones made by the framework, nulls the field so the
				// More button's toggle stays in step.
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						popupWindow = null;
					}
				});
			}
		} else {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			for (int i = 0; i < 5; i++) {
				int imgName = getResources().getIdentifier("img_nav_bar_" + (i + 1), "id", getPackageName());
				ImageView img = (ImageView) findViewById(imgName);
				int textName = getResources().getIdentifier("text_nav_bar_" + (i + 1), "id", getPackageName());
				TextView textView = (TextView) findViewById(textName);
				int imgResId = getResources().getIdentifier("ico_nav_bar_" + (i + 1), "drawable", getPackageName());
				int imgActiveResId = getResources().getIdentifier("ico_nav_bar_" + (i + 1)+ "_active", "drawable", getPackageName());
				// Only the selected index gets the main colour and the _active drawable; the other
				// buttons get the normal text colour and icon, so each call repaints all five, the
				// More button included.
				if (i == position) {
					textView.setTextColor(getResources().getColor(R.color.app_main_color));
					img.setImageResource(imgActiveResId);
				} else {
					textView.setTextColor(getResources().getColor(R.color.text_color_level_1));
					img.setImageResource(imgResId);
				}
			}
			// 更新 Title
			if (position == 0) {
				mTitle = "掌上广西-广西24小时";
			} else {
				mTitle = AppConfig.navigationList.get(position).title;
			}
			restoreActionBar();
			// update the main content by replacing fragments
			FragmentManager fragmentManager = getSupportFragmentManager();
			activityFragment = PlaceholderFragment.newInstance(position + 1);
			fragmentManager.beginTransaction()
					.replace(R.id.fragment_main, activityFragment)
					.commit();
			selectedIndex = position;
		}
	}

	/**
	 * Only stores the title; restoreActionBar must run afterwards for it to appear.
	 */
	public void onSectionAttached(int number) {
		mTitle = AppConfig.navigationList.get(number).title;
	}


	/**
	 * Lists the navigationList entries after the first five; row position p shows entry p + 5.
	 */
	class NavBarMoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// If getNavigationCount() returned 12, the popup would show 7 rows at positions 0 to
			// 6.
			return AppConfig.getNavigationCount() - 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			NavBarMoreAdapter.ViewHolder holder;
			if (convertView == null) {
				holder = new NavBarMoreAdapter.ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.listitem_nav_bar_more, parent, false);
				holder.titleText = (TextView) convertView.findViewById(R.id.text_nav_bar_more);
				holder.imageView = (ImageView) convertView.findViewById(R.id.img_nav_bar_more);
				convertView.setTag(holder);
			} else {
				holder = (NavBarMoreAdapter.ViewHolder) convertView.getTag();
			}
			holder.imageView.setImageResource(AppConfig.navigationList.get(position + 5).resId);
			holder.titleText.setText(AppConfig.navigationList.get(position + 5).title);

			// The listener is replaced on every bind so it always carries the row's current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					// The switch uses the row position, not the list index: row 6 (navigationList
					// entry 11) opens SettingsActivity, and every other row passes its row
					// position as nav_more_index to NavigationMoreActivity.
					switch (position) {
						case 6:
							Intent intent = new Intent(MainActivityWithNavigationBar.this, SettingsActivity.class);
							startActivity(intent);
							break;
						default:
							intent = new Intent(MainActivityWithNavigationBar.this, NavigationMoreActivity.class);
							intent.putExtra("nav_more_index", position);
							startActivity(intent);
							break;
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView titleText;
			private ImageView imageView;
		}

	}
}
