/*
 * Plays a video from a URL on an inflated surface with a seek bar, time labels, a play/pause
 * button, a pause overlay and a menu bar. playUrl() makes a fresh MediaPlayer and a one-second
 * Timer, surfaceCreated() attaches the display and listeners, play() starts asynchronous
 * preparation and onPrepared() starts playback. While playing, timer ticks post to handleProgress,
 * which moves the bar, updates the time and hides the menu. hideCount is shared by those ticks and
 * the tap handlers.
 */
package com.lordelor.lordelor.utils;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordelor.lordelor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class VideoView extends FrameLayout implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
	
	

	/**
	 * Counts playing ticks since the menu was shown or the bar was held; handleProgress hides the
	 * menu once it exceeds 3.
	 */
	int hideCount = 0;
	
	private Timer mTimer;
	
	
	/**
	 * Never scheduled itself; playUrl() wraps it for each new Timer. While the bar is pressed it
	 * only resets hideCount and posts nothing, so the thumb is not moved under the finger and the
	 * menu stays shown.
	 */
	TimerTask mTimerTask = new TimerTask(){
		@Override
		public void run() {
			if (mediaPlayer != null)
			{
				try
				{
					if (mediaPlayer.isPlaying())
					{
						if(seekBar.isPressed())
						{
							hideCount=0;
						}
						else
						{
							handleProgress.sendEmptyMessage(0);
						}
					}
				}
				catch(Exception  e)
				{
					e.printStackTrace();
					// Any player error stops the ticks until playUrl() makes a new timer.
					mTimer.cancel();
				}
			}
		}
	};

	private SurfaceHolder surfaceHolder;
	
	public MediaPlayer mediaPlayer;

	SurfaceView surfaceView;

	SeekBar seekBar;

	TextView nowTimeTextView;

	TextView maxTimeTextView;

	ImageView playBtn;
	
	FrameLayout pauseIcoLayout;
	
	LinearLayout menuLayout;
	
	private int videoWidth;
	private int videoHeight;

	public VideoView(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.layout_video_player,this,true);		

		initialize(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.layout_video_player,this,true);		

		initialize(context);
	}

	private void initialize(Context context) {

		surfaceView = (SurfaceView) findViewById(R.id.surface_video);
		// mediaPlayer 就不用多说了，主角
		mediaPlayer = new MediaPlayer();
		pauseIcoLayout = (FrameLayout) findViewById(R.id.layout_video_pauseico);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Older Android releases need push buffers for MediaPlayer output; newer ones set the type
		// themselves and ignore this call.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		menuLayout = (LinearLayout)findViewById(R.id.layout_video_menu);
		
		// sdf is a field initializer, so it already exists here. Formatting milliseconds as a GMT
		// date gives elapsed minutes and seconds: 95000 ms shows 01:35, and hours are dropped, so
		// 3725000 ms shows 02:05.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		nowTimeTextView = (TextView) findViewById(R.id.text_video_currenttime);
		maxTimeTextView = (TextView) findViewById(R.id.text_video_maxtime);
		
		playBtn = (ImageView) findViewById(R.id.btn_video_play);
		
		playBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						pause();
					} else {
						play();
					}
				}

			}

		});
		

		seekBar = (SeekBar) findViewById(R.id.seekbar_video);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progress;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Converts the bar position to milliseconds: with max 100 and a 120000 ms video,
				// progress 50 gives 60000. Only the last value is kept and is applied on release.
				this.progress = progress * mediaPlayer.getDuration()
						/ seekBar.getMax();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// seekTo() 的参数是相对与影片时间的数字，而不是与 SeekBar.getMax() 相对的数字
				mediaPlayer.seekTo(progress);
			}
		});

		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		// While the menu is hidden a tap only reveals it and restarts the countdown; while it is
		// visible a tap toggles play and pause.
		surfaceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(menuLayout.getVisibility()==View.VISIBLE)
				{
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							pause();
						} else {
							play();
						}
					}
				}
				else
				{
					menuLayout.setVisibility(View.VISIBLE);
					hideCount = 0;
				}				
			}
		});	
		
		
				
	}	

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// 指定流媒体类型
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// 指定缓存进度监听，指定影片是否准备完毕监听
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			// 指定输出到哪个控件上
			mediaPlayer.setDisplay(surfaceHolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	/**
	 * percent runs from 0 to 100 and is used as-is, so it lines up with the main progress only
	 * when the bar's maximum is 100.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// 缓存进度更新时，设置 SeekBar 的第二进度，形象一点就是一节一节向前装进度
		seekBar.setSecondaryProgress(percent);

	}

	@Override
	public void onPrepared(MediaPlayer mp) {


		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		// A zero width or height means no video track or no known size yet; playback is then not
		// started and the labels stay unchanged.
		if (videoHeight != 0 && videoWidth != 0) {
			mp.start();
			date.setTime(mp.getDuration());
			
			String maxTime = sdf.format(date);
			// The surface's background covers the video frames, so it is cleared once playback
			// starts.
			surfaceView.setBackgroundColor(Color.TRANSPARENT);
			maxTimeTextView.setText(maxTime);
			
		}

	}
	
	/**
	 * The first call after playUrl() prepares and onPrepared() starts playback. Once prepared,
	 * prepareAsync() throws IllegalStateException, so the catch resumes with start() and the
	 * total-time label is not overwritten.
	 */
	public void play()
	{
		try
		{			
			pauseIcoLayout.setVisibility(View.GONE);
			mediaPlayer.prepareAsync();
			maxTimeTextView.setText("缓冲中");
		}
		catch(Exception e)
		{
			mediaPlayer.start();
		}
		
		playBtn.setImageResource(R.drawable.ico_video_pause);
	}
	
	public void playUrl(String videoUrl)
	{
		try
		{
			// The player and timer in use are released and cancelled before they are replaced; the
			// new player has no display or listeners until surfaceCreated() runs.
			if (mediaPlayer != null)
				mediaPlayer.release();
			if (mTimer != null)
				mTimer.cancel();
			mediaPlayer 		= new MediaPlayer();
			mTimer      		= new Timer();
			// A TimerTask can be scheduled only once, so each timer gets a new one that runs
			// mTimerTask.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mTimerTask.run();
				}
			},0,1000);
			mediaPlayer.setDataSource(videoUrl);			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void pause()
	{
		try
		{
			mediaPlayer.pause();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
				
		pauseIcoLayout.setVisibility(View.VISIBLE);
		playBtn.setImageResource(R.drawable.ico_video_play);
	}

	Date date = new Date();
	SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
	
	

	/**
	 * Made on the thread that builds the view, so handleMessage runs there and can update the
	 * views, which the timer thread cannot.
	 */
	Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			if (mediaPlayer != null) {
				// 得到当前进度

				int position = mediaPlayer.getCurrentPosition();
				int mMax = mediaPlayer.getDuration();
				
				if (mMax > 0) {
					date.setTime(mediaPlayer.getCurrentPosition());
					nowTimeTextView.setText(sdf.format(date));
					// Scales the position to the bar: with max 100, 30000 ms into a 120000 ms
					// video gives 25.
					long pos = seekBar.getMax() * position / mMax;
					seekBar.setProgress((int) pos);
					// hideCount goes 1, 2, 3, 4 over four ticks and the fifth tick hides the menu,
					// about five seconds after it was shown.
					if(hideCount > 3)
					{						
						menuLayout.setVisibility(View.GONE);
					}
					else
					{						
						hideCount ++ ;
					}
				}
			}
		}
	};
	
	/**
	 * Leaves mediaPlayer null, so the click handlers' null checks ignore taps until playUrl()
	 * makes a new player.
	 */
	public void stop()
	{
		
		if(mediaPlayer !=null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// the timer only exists once playUrl() has been called
		if(mTimer != null)
		{
			mTimer.cancel();
		}
		
	}

	public void resume() {
		

	}
	
	


}
