/*
 * Connects system audio-focus events to a MusicFocusable. requestFocus asks for lasting focus on
 * the music stream with this object as the listener, and abandonFocus releases it. Each later
 * focus change is passed on as a gain or a loss call, and both methods report whether the system
 * granted the request.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.content.Context;
import android.media.AudioManager;

// あなたのアプリが他のアプリと相互に接続する必要があるとき、オーディオフォーカスが利用可能かどうか確認することを誠実にしなければなりません。
// オーディオフォーカスとフォーカスの損失/ゲインをモニタリングするために、OnAudioFocusChangeListenerを実装してください。
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	// オーディオマネジャーオブジェクト
	private AudioManager mAM;
	// フォーカス可能オブジェクト
	private MusicFocusable mFocusable;

	// コンストラクタ
	public AudioFocusHelper(Context ctx, MusicFocusable focusable){
		// システムサービスからオーディオマネジャー取得
		mAM = (AudioManager)(ctx.getSystemService(Context.AUDIO_SERVICE));
		// フォーカス可否オブジェクト設定
		mFocusable = focusable;
	}
    // リクエストフォーカス
    public boolean requestFocus(){
        // オーディオフォーカスリクエスト
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}
    // アバンドンオーディオフォーカス
	public boolean abandonFocus(){
		// オーディオフォーカスアバンダン
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
	}
    // オーディオフォーカス変化時コールバック
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			mFocusable.onGainedAudioFocus();
			break;
        // A loss that allows ducking is reported with true.
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            mFocusable.onLostAudioFocus(true);
            break;
		// Temporary and permanent losses are both reported with false, so the receiver cannot tell
		// them apart.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS:
			mFocusable.onLostAudioFocus(false);
			break;
		// Any other change code is ignored.
		default:
			break;
		}
	}
}
