/*
 * Static front end for the player service. Commands go out as startService intents with ACTION_*
 * strings, and the service's state comes back through ACTION_STATE_CHANGED broadcasts. initialize
 * must run first, because the other methods use the context, chronometer, audio manager or filter
 * it sets. The receiver is registered only between onResume and onPause, and onResume also asks
 * the service to send its current state. Playback time is kept as a base timestamp on the
 * elapsedRealtime clock, so getPlaybackTime can extrapolate between broadcasts, and
 * position-changing commands update that base at once.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Chronometer;

public class MusicPlayer {
	private static final String TAG = MusicPlayer.class.getSimpleName();
	
	static final int RepeatMode_None = 0;
	static final int RepeatMode_All = 1;
	static final int RepeatMode_One = 2 ;
	
    static final int STATE_RETRIEVING = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PLAYING = 2;
    static final int STATE_PAUSED = 3;
    static final int STATE_STOPPED = 4;
	
	/**
	 * Created when the class is first initialized, so it posts to the looper of that thread, and
	 * broadcast handling runs there.
	 */
	static Handler mHandler = new Handler();
	static String mTitle;
	static String mArtist;
	static String mAlbum;
	static int mDuration;
	static int mBpm;
	static String mState;
	static long mCurrentPosition;
	static long mPlayTimeBase;
	static long mPlayTimeCurrent;
	static Chronometer mChronometer;

	static int repeatMode = RepeatMode_None;
	static boolean shuffleMode;

	private static Context mContext;

	private static boolean nowPlaying = false;
	private static AudioManager audioManager;

	private static IntentFilter mFilter;
	public static boolean mRefreshStatus = false;

	/**
	 * Copies title, artist, album, bpm, state, duration and position from each state broadcast. It
	 * then rebases both clocks on the reported position and sets mRefreshStatus so a reader can
	 * tell new info has arrived.
	 */
	private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mTitle = intent.getStringExtra("title");
					mArtist = intent.getStringExtra("artist");
					mAlbum = intent.getStringExtra("album");
					mBpm = intent.getIntExtra("bpm", 0);
					mState = intent.getStringExtra("state");
					
					mDuration = intent.getIntExtra("duration", 0);
					mCurrentPosition = intent.getIntExtra("currentPosition", 0);
					mChronometer.setBase(SystemClock.elapsedRealtime() - mCurrentPosition);

					mPlayTimeCurrent = intent.getIntExtra("currentPosition", 0);
					// For example, a position of 30000 ms reported at elapsedRealtime 100000 gives
					// a base of 70000, so getPlaybackTime returns 35000 five seconds later while
					// playing.
					mPlayTimeBase = SystemClock.elapsedRealtime() - mCurrentPosition;

					// Only Playing sets nowPlaying here. Paused and Stopped clear it through
					// paused() and stopped(), which also send commands to the service.
					if(mState.equals(MusicPlayerService.State.Playing.toString())){
						nowPlaying = true;
						playing();
					} else if(mState.equals(MusicPlayerService.State.Paused.toString())){
						paused();
					} else if(mState.equals(MusicPlayerService.State.Stopped.toString())){
						stopped();
					}					
					
					mRefreshStatus = true;
				}
			});
		}
	};
	
	public static void initialize(Context con) {
		mDuration = 0;
		mBpm = 0;
		mContext = con;
		mChronometer = new Chronometer(con);
		mPlayTimeCurrent = 0;
		mPlayTimeBase = 0;
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mFilter = new IntentFilter();
		mFilter.addAction("com.norrelix.MusicGirl_Miku_en.ACTION_STATE_CHANGED");
	}

	public static void onResume() {
		mContext.registerReceiver(mReceiver, mFilter);
		Intent intent = new Intent("com.norrelix.MusicGirl_Miku_en.ACTION_REQUEST_STATE");
		mContext.startService(intent);		
	}

	public static void onPause() {
		mContext.unregisterReceiver(mReceiver);
	}

	public static void onDestroy() {
		MusicPlayer.stopped();
	}

	/**
	 * Toggles on the local flag only: when not playing it asks the service to play, otherwise it
	 * pauses and freezes the elapsed time.
	 */
	public static void playPause() {
		if(!nowPlaying){
			requestPlay();
		} else {
			paused();
		}
	}
	
	public static void paused(){
		nowPlaying = false;
	    Intent intent = new Intent("com.norrelix.MusicGirl_Miku_en.ACTION_PAUSE");
	    mContext.startService(intent);
		mCurrentPosition = SystemClock.elapsedRealtime() - mChronometer.getBase();
	    mChronometer.stop();
		mPlayTimeCurrent = SystemClock.elapsedRealtime() - mPlayTimeBase;
	}
	
	/**
	 * Starts the track at index num only when the shared play list has entries, and resumes the
	 * clocks from the last known position.
	 */
	public static void playing(int num){
		if (!BaseActivity.mPlayList.isEmpty()){
			nowPlaying = true;
			Intent intent = new Intent("com.norrelix.MusicGirl_Miku_en.ACTION_SETINDEX");
			intent.putExtra("playNum", num);
			mContext.startService(intent);
			
			mChronometer.setBase(SystemClock.elapsedRealtime() - mCurrentPosition);
			mChronometer.start();
			mPlayTimeBase = SystemClock.elapsedRealtime() - mPlayTimeCurrent;			
		}		
	}

	public static void requestPlay(){
		if (!BaseActivity.mPlayList.isEmpty()){
			Intent intent = new Intent("com.norrelix.MusicGirl_Miku_en.ACTION_PLAY");
			mContext.startService(intent);
			nowPlaying = true;
		}
	}

    public static void playing(){
		mChronometer.setBase(SystemClock.elapsedRealtime() - mCurrentPosition);
		mChronometer.start();	
		mPlayTimeBase = SystemClock.elapsedRealtime() - mPlayTimeCurrent;
	}

    /**
     * Cancels playback in the service and resets both clock bases to now.
     */
    public static void stopped(){
    	nowPlaying = false;
	    Intent intent = new Intent("com.norrelix.MusicGirl_Miku_en.ACTION_STOP");
        intent.putExtra("cancel", true);
	    mContext.startService(intent);
		mChronometer.stop();
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mPlayTimeBase = SystemClock.elapsedRealtime();
	}
    
	/**
	 * Rewind and skip zero the local time at once instead of waiting for the next broadcast.
	 */
	public static void rewind(){
		if (!BaseActivity.mPlayList.isEmpty()){
			Intent intent = new Intent("com.norrelix.MusicGirl_Miku_en.ACTION_REWIND");
			mContext.startService(intent);
			mPlayTimeCurrent = 0;
			mPlayTimeBase = SystemClock.elapsedRealtime() - mPlayTimeCurrent;
		}
	}
	
	public static void forward() {
		if (!BaseActivity.mPlayList.isEmpty()){
			Intent intent = new Intent("com.norrelix.MusicGirl_Miku_en.ACTION_SKIP");
			mContext.startService(intent);
			mPlayTimeCurrent = 0;
			mPlayTimeBase = SystemClock.elapsedRealtime() - mPlayTimeCurrent;
		}
	}

	public static void setSeek(int playTime) {
		if (!BaseActivity.mPlayList.isEmpty()){
			Intent intent = new Intent("com.norrelix.MusicGirl_Miku_en.ACTION_SETSEEK");
			intent.putExtra("seek",playTime);
			mContext.startService(intent);
			// playTime is in milliseconds on the same scale as the clock, and the base is set so
			// elapsed time continues from the seek point.
			mPlayTimeBase = SystemClock.elapsedRealtime() - playTime;
			mPlayTimeCurrent = playTime;						
		}
	}
	
	public static int getState() {
		// Returns -1 before any broadcast has set mState, otherwise STATE_PLAYING or STATE_PAUSED
		// from the local flag. The other state constants are never returned here.
		return ((mState == null) ? -1 : (nowPlaying ? STATE_PLAYING : STATE_PAUSED));
	}
	public static boolean isPlaying() {
		return nowPlaying;
	}
	public static String getTitle() {
		return mTitle;
	}
	public static int getDuration() {
		return mDuration;
	}
	public static long getPlaybackTime() {
		if (nowPlaying){
			mPlayTimeCurrent = SystemClock.elapsedRealtime() - mPlayTimeBase;
		} 
		return mPlayTimeCurrent;
	}
	
	public static int getBpm() {
		return mBpm;
	}
	public static void musicInfoClear() {
		mDuration = 0;
		mPlayTimeCurrent = 0;
		mRefreshStatus = true;
	}
	
	public static int getVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	public static int getMaxVolume() {
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	public static void setVolume(int vol) {
		// Clamps into 0..max before applying: with a maximum of 15, a request of 20 sets 15 and -3
		// sets 0. FLAG_SHOW_UI shows the system volume panel.
		if (vol < 0)
			vol = 0;
		if (vol > getMaxVolume())
			vol = getMaxVolume();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,vol, AudioManager.FLAG_SHOW_UI);
	}
	/**
	 * The mode is sent to the service and recorded locally without confirmation, so getRepeatMode
	 * reports what was last requested.
	 */
	public static void setRepeatMode(int mode) {
		Intent intent = new Intent("com.norrelix.MusicGirl_Miku_en.ACTION_SETLOOP");
		intent.putExtra("loop", mode);
		mContext.startService(intent);
		repeatMode = mode;
	}

	public static int getRepeatMode() {
		return repeatMode;
	}
	public static void setShuffleModeEnable(boolean enable) {
		Intent intent = new Intent("com.norrelix.MusicGirl_Miku_en.ACTION_SETSHUFFLE");
		intent.putExtra("shuffle", enable);
		mContext.startService(intent);
		shuffleMode = enable;
	}

	public static boolean isShuffleMode() {
		return shuffleMode;
	}
}
