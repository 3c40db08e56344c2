/*
 * Runs playback for a list of Items sent in as intents. onStartCommand dispatches each action, and
 * playSong, play, pause and stop move mState among Stopped, Preparing, Playing and Paused around
 * one MediaPlayer, which release discards before each new song. A prepared player starts in
 * onPrepared. onCompletion picks the next song from mLoop and either nextIndex or firstIndex,
 * which follow plain order or the shuffle links that makeShuffle writes into the Items. sendState
 * broadcasts the current song's details, and the audio focus callbacks duck, restore or pause the
 * player.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Plays the play list that MusicPlayer and the screens send as intents, and broadcasts its state
 * back with ACTION_STATE_CHANGED when the state or the song changes.
 */
public class MusicPlayerService extends Service implements MusicFocusable,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	static final String TAG = MusicPlayerService.class.getSimpleName();
	static final String ACTION = "com.norrelix.MusicGirl_Miku_en.ACTION_";

	enum State { Stopped, Preparing, Playing, Paused }

	State mState = State.Stopped;
	ArrayList<Item> mList = new ArrayList<Item>();
	/**
	 * Position in mList of the current song; a SETLIST shorter than it resets it to 0.
	 */
	int mIndex = 0;
	int mLoop = MusicPlayer.RepeatMode_None;
	boolean mShuffle = false;
	MediaPlayer mPlayer;
	AudioFocusHelper mAudioFocusHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		// The received list replaces the old one outright; with shuffle on, its links are rebuilt
		// starting from the kept or reset mIndex.
		if (action.equals(ACTION + "SETLIST")) {
			mList = new ArrayList<Item>((ArrayList<Item>) intent.getSerializableExtra("LIST"));
			if (mIndex >= mList.size()) {
				mIndex = 0;
			}
			if (mShuffle && !mList.isEmpty()) {
				makeShuffle();
			}
		} else if (action.equals(ACTION + "REQUEST_STATE")) {
			sendState();
		} else if (action.equals(ACTION + "PAUSE")) {
			pause();
		} else if (action.equals(ACTION + "STOP")) {
			stop();
		} else if (action.equals(ACTION + "SETLOOP")) {
			mLoop = intent.getIntExtra("loop", MusicPlayer.RepeatMode_None);
		} else if (action.equals(ACTION + "SETSHUFFLE")) {
			mShuffle = intent.getBooleanExtra("shuffle", false);
			if (mShuffle && !mList.isEmpty()) {
				makeShuffle();
			}
		} else if (mList.isEmpty()) {
			// 空のリストでは再生系のコマンドは何もしない
		} else if (action.equals(ACTION + "SETINDEX")) {
			mIndex = intent.getIntExtra("playNum", 0);
			playSong();
		} else if (action.equals(ACTION + "PLAY")) {
			play();
		} else if (action.equals(ACTION + "REWIND")) {
			if (mPlayer != null) {
				mPlayer.seekTo(0);
			}
		} else if (action.equals(ACTION + "SKIP")) {
			// At the last song nextIndex gives -1, and the skip wraps to the first song: index 0,
			// or the head of the shuffle chain.
			int next = nextIndex();
			mIndex = next < 0 ? firstIndex() : next;
			// While stopped or paused a skip only moves to the new song and broadcasts its details
			// without playing it; during Preparing or Playing the new song starts.
			if (mState == State.Stopped || mState == State.Paused) {
				release();
				mState = State.Stopped;
				sendState();
			} else {
				playSong();
			}
		} else if (action.equals(ACTION + "SETSEEK")) {
			if (mPlayer != null) {
				mPlayer.seekTo(intent.getIntExtra("seek", 0));
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		release();
		mAudioFocusHelper.abandonFocus();
		super.onDestroy();
	}

	// シャッフル順: 今の曲から始め、未使用(use)の曲をランダムにつなぐ
	void makeShuffle() {
		Random random = new Random();
		for (Item item : mList) {
			item.setUse(false);
		}
		int prev = mIndex;
		mList.get(prev).setUse(true);
		mList.get(prev).setShufflePrevIndex(-1);
		// Draws n-1 times, retrying until an unused index comes up, so every song joins the chain
		// once; with 3 songs and mIndex 1 one outcome is 1, 2, 0, giving item 1 prev -1, item 2
		// prev 1 and next 0, and item 0 next -1.
		for (int n = 1; n < mList.size(); n++) {
			int i;
			do {
				i = random.nextInt(mList.size());
			} while (mList.get(i).getUse());
			mList.get(i).setUse(true);
			mList.get(prev).setShuffleNextIndex(i);
			mList.get(i).setShufflePrevIndex(prev);
			prev = i;
		}
		mList.get(prev).setShuffleNextIndex(-1);
	}

	// 次の曲番号、最後の曲の後は-1
	int nextIndex() {
		if (mShuffle) {
			return mList.get(mIndex).getShuffleNextIndex();
		}
		return mIndex + 1 < mList.size() ? mIndex + 1 : -1;
	}

	/**
	 * Returns 0 without shuffle; with shuffle it follows prev links back from mIndex to the item
	 * whose prev is -1.
	 */
	int firstIndex() {
		int i = 0;
		if (mShuffle) {
			for (i = mIndex; mList.get(i).getShufflePrevIndex() >= 0; i = mList.get(i).getShufflePrevIndex()) {
			}
		}
		return i;
	}

	void playSong() {
		release();
		Item item = mList.get(mIndex);
		// The bpm is worked out before playback so that the broadcast from onPrepared can carry
		// it.
		item.funcBpm(this);
		mAudioFocusHelper.requestFocus();
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		try {
			mPlayer.setDataSource(getApplicationContext(), item.getURI());
			mState = State.Preparing;
			mPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			stop();
		}
	}

	void play() {
		if (mState == State.Paused) {
			mPlayer.start();
			setState(State.Playing);
		} else if (mState == State.Stopped) {
			playSong();
		}
	}

	/**
	 * Only a playing player pauses, so a pause during Preparing is ignored and the song still
	 * starts once prepared.
	 */
	void pause() {
		if (mState == State.Playing) {
			mPlayer.pause();
			setState(State.Paused);
		}
	}

	void stop() {
		release();
		setState(State.Stopped);
	}

	void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	// 状態が変わった時だけ通知する(MusicPlayerがPAUSE/STOPを送り返すため)
	void setState(State state) {
		if (mState != state) {
			mState = state;
			sendState();
		}
	}

	void sendState() {
		// Song fields go out only for a non-empty list; the state is sent as the enum name, and
		// currentPosition is 0 when no player exists.
		Intent intent = new Intent(ACTION + "STATE_CHANGED");
		if (!mList.isEmpty()) {
			Item item = mList.get(mIndex);
			intent.putExtra("title", item.title);
			intent.putExtra("artist", item.artist);
			intent.putExtra("album", item.album);
			intent.putExtra("bpm", item.bpm);
			intent.putExtra("duration", (int) item.duration);
		}
		intent.putExtra("state", mState.toString());
		intent.putExtra("currentPosition", mPlayer == null ? 0 : mPlayer.getCurrentPosition());
		sendBroadcast(intent);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		// Broadcasts here because playSong set Preparing without one, so this is the first notice
		// of the new song.
		mState = State.Playing;
		sendState();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// RepeatMode_One replays mIndex and RepeatMode_All wraps past the end to firstIndex;
		// otherwise, with 3 songs, finishing index 2 stops playback.
		int next = mLoop == MusicPlayer.RepeatMode_One ? mIndex : nextIndex();
		if (next < 0 && mLoop == MusicPlayer.RepeatMode_All) {
			next = firstIndex();
		}
		if (next < 0) {
			stop();
		} else {
			mIndex = next;
			playSong();
		}
	}

	@Override
	public void onGainedAudioFocus() {
		if (mPlayer != null) {
			// Regaining focus restores full volume but does not resume a player that a focus loss
			// paused.
			mPlayer.setVolume(1.0f, 1.0f);
		}
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		// A loss that allows ducking lowers the volume to a tenth and keeps playing; any other
		// loss pauses.
		if (canDuck) {
			if (mPlayer != null) {
				mPlayer.setVolume(0.1f, 0.1f);
			}
		} else {
			pause();
		}
	}
}
