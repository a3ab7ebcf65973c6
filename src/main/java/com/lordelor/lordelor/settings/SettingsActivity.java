/*
 * Shows the settings screen, where three on/off options (push news, show pictures, big font) are
 * each stored as a boolean preference. It also offers buttons to clear the image cache, send
 * feedback, check for updates and open two info screens. Each option has a switch and a
 * surrounding row, and both write the same preference key; the row first toggles the switch and
 * then reads its new state. refresh() copies the stored preferences and the cache folder size back
 * into the views, so the screen shows saved values after onCreate and after a cache clear.
 */
package com.lordelor.lordelor.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.trinea.android.common.util.PreferencesUtils;

import com.gc.materialdesign.views.Switch;
import com.gc.materialdesign.views.Switch.OnCheckListener;
import com.gc.materialdesign.widgets.SnackBar;
import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.UmengBaseActivity;
import com.lordelor.lordelor.utils.AppUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

public class SettingsActivity extends UmengBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final Switch pushnewsSwitch= (Switch)findViewById(R.id.btn_settings_push_news);
		pushnewsSwitch.setOncheckListener(new OnCheckListener(){
			@Override
			public void onCheck(boolean isCheck) {
				// Push news is the only option with a side effect beyond the preference: the push
				// agent is enabled or disabled to match the switch before the value is saved.
				PushAgent mPushAgent = PushAgent.getInstance(SettingsActivity.this);
				if(isCheck){
					mPushAgent.enable();
				}else{
					mPushAgent.disable();
				}
				// The key must match the one read in refresh(), or the switch would reset to its
				// default the next time the screen opens.
				PreferencesUtils.putBoolean(SettingsActivity.this, "setting_push_news", isCheck);
			}
		});
		
		findViewById(R.id.layout_settings_push_news).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The switch is flipped first and then read back, so the agent state and the
				// stored value always match what the switch now shows.
				pushnewsSwitch.setChecked(!pushnewsSwitch.isCheck());
				PushAgent mPushAgent = PushAgent.getInstance(SettingsActivity.this);
				if(pushnewsSwitch.isCheck()){
					mPushAgent.enable();
				}else{
					mPushAgent.disable();
				}
				PreferencesUtils.putBoolean(SettingsActivity.this, "setting_push_news", pushnewsSwitch.isCheck());
			}
		});
		
        final Switch showPicSwitch= (Switch) findViewById(R.id.btn_settings_show_pic);
        showPicSwitch.setOncheckListener(new OnCheckListener(){
            @Override
            public void onCheck(boolean isCheck) {
                PreferencesUtils.putBoolean(SettingsActivity.this, "setting_show_pic", isCheck);
            }
        });
        
        findViewById(R.id.layout_settings_show_pic).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                showPicSwitch.setChecked(!showPicSwitch.isCheck());
                PreferencesUtils.putBoolean(SettingsActivity.this, "setting_show_pic", showPicSwitch.isCheck());
            }
        });
        
		final Switch bigFontSwitch= (Switch)findViewById(R.id.btn_settings_bigfont);
		bigFontSwitch.setOncheckListener(new OnCheckListener(){
			@Override
			public void onCheck(boolean isCheck) {
				PreferencesUtils.putBoolean(SettingsActivity.this, "setting_big_font", isCheck);
			}
		});
		
		findViewById(R.id.layout_settings_big_font).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				bigFontSwitch.setChecked(!bigFontSwitch.isCheck());
				PreferencesUtils.putBoolean(SettingsActivity.this, "setting_big_font", bigFontSwitch.isCheck());
			}
		});
        
        findViewById(R.id.btn_settings_clear_cache).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// IMAGE_SD_CACHE is the image cache inherited from the base activity; refresh()
				// runs after clearing so the displayed size is recomputed.
				IMAGE_SD_CACHE.clear();
				// The empty action label and no-op listener make this a plain message with no real
				// action.
				SnackBar s = new SnackBar(SettingsActivity.this, "清除成功",
					    "", new OnClickListener() {
					            @Override
					            public void onClick(View v) {
					            }
					});
                s.setColorButton(getResources().getColor(R.color.app_main_color));
					s.show();
				refresh();
			}
		});
        
        findViewById(R.id.btn_settings_feedback).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				FeedbackAgent agent = new FeedbackAgent(SettingsActivity.this);
				agent.startFeedbackActivity();
			}
		});
        
		findViewById(R.id.btn_settings_update_check).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// AppConfig.hasNewVersion alone picks the branch: when set, the forced update flow
				// starts; otherwise only an "already latest" message is shown.
				if(AppConfig.hasNewVersion){
					UmengUpdateAgent.forceUpdate(SettingsActivity.this);
				}else{
					SnackBar s = new SnackBar(SettingsActivity.this, "已是最新版本",
						    "", new OnClickListener() {
						            @Override
						            public void onClick(View v) {
						            }
						});
					s.show();
				}
			}
		});
		
		findViewById(R.id.btn_settings_about).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
				// The exit animation id of 0 leaves the settings screen in place while the new
				// screen fades in.
				overridePendingTransition(R.anim.activity_fade_in, 0);
			}
		});
		
		findViewById(R.id.btn_settings_lovepea).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, LovepeaActivity.class));
				overridePendingTransition(R.anim.activity_fade_in, 0);
			}
		});
		
		refresh();
	}
	
	/**
	 * Re-reads the cache size and the three preferences into the views. Any exception while sizing
	 * the cache folder shows a failure text instead. The defaults (pictures on, push on, big font
	 * off) apply until each key is first written.
	 */
	private void refresh(){
		try {
			File cacheFolder = new File(IMAGE_SD_CACHE.getCacheFolder());
			long cacheFolderSize = AppUtils.getFileSize(cacheFolder);
			String cacheFolderSizeStr = AppUtils.formatFileSize(cacheFolderSize);
			((TextView)findViewById(R.id.text_settings_cache_size)).setText(cacheFolderSizeStr);
		} catch (Exception e) {
			((TextView)findViewById(R.id.text_settings_cache_size)).setText("获取失败");
		}
		
		((Switch)findViewById(R.id.btn_settings_show_pic)).setChecked(PreferencesUtils.getBoolean(this, "setting_show_pic", true));
		((Switch)findViewById(R.id.btn_settings_push_news)).setChecked(PreferencesUtils.getBoolean(this, "setting_push_news", true));
		((Switch)findViewById(R.id.btn_settings_bigfont)).setChecked(PreferencesUtils.getBoolean(this, "setting_big_font", false));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.global, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home arrow enabled in onCreate acts like the back key.
				onBackPressed();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getPageName() {
		return "SettingsActivity";
	}
}
