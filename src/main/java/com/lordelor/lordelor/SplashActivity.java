/*
 * Shows a splash image and swaps in a remote image while its configured expiry is still ahead. It
 * can also show a warning dialog, which stretches the wait to 5000 ms. An AsyncTask then sleeps
 * for LordelorApplication.SPLASH_DURATION milliseconds, opens MainActivityWithNavigationBar and
 * finishes this activity, with the static isRunning flag guarding the task body.
 */
package com.lordelor.lordelor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.gc.materialdesign.widgets.Dialog;
import com.lordelor.lordelor.base.UmengBaseActivity;

public class SplashActivity extends UmengBaseActivity{
	
	static boolean isRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate, since window features must be
		// set before content is added.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		ImageView imageView = (ImageView) findViewById(R.id.img_splash);
		imageView.setImageResource(R.drawable.img_splash_screen);
		
		// SPLASH_IMAGE_EXPIRED is parsed as seconds since the epoch and compared with the current
		// time divided by 1000; an expiry of 1000, for example, holds only while currentTimeMillis
		// is below 1,000,000.
		if (LordelorApplication.SPLASH_IMAGE_EXPIRED != null &&
				System.currentTimeMillis()/1000 < Long.parseLong(LordelorApplication.SPLASH_IMAGE_EXPIRED) && LordelorApplication.SPLASH_IMAGE_URL != null) {
			IMAGE_SD_CACHE.get(LordelorApplication.SPLASH_IMAGE_URL, imageView);
		}

		if (LordelorApplication.APP_SHOW_WARNING) {
			try {
				Dialog dialog = new Dialog(SplashActivity.this, LordelorApplication.APP_IS_SHOW_WARNING_TITLE,
						LordelorApplication.APP_SHOW_WARNING_INFO);
				dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				dialog.show();
			} catch (Exception e) {
			}
			// The longer duration is written to the shared static, so it is the value the task
			// below receives.
			LordelorApplication.SPLASH_DURATION = 5000;
		}

		GoToMainActivityTask task = new GoToMainActivityTask();
		task.execute(LordelorApplication.SPLASH_DURATION);

		isRunning = false;
	}
	
	@Override
	public String getPageName() {
		return "SplashActivity";
	}

	class GoToMainActivityTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			if (!isRunning) {
				isRunning = true;
				try {
					Thread.sleep(params[0]);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(SplashActivity.this, MainActivityWithNavigationBar.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, 0);
				finish();
				isRunning = false;
			}
			return null;
		}
	}
}
