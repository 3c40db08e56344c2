/*
 * Keeps the play lists in static fields, so every activity built on this class shares the same
 * lists.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.app.Activity;

import java.util.ArrayList;

public class BaseActivity extends Activity {
	// タグ定義
	static final String TAG = "BaseActivity"; // タグ

	// プレイリスト
	static ArrayList<Item> mPlayList = null;// プレイリスト
	static ArrayList<Item> mSendPlayList = null;// 送り側プレイリスト
	static int mSetPlayNumber = -1;// 再生する曲番号
	// コンストラクタ
	BaseActivity(){
        // Each list is created only on the first construction, so later activities reuse its
        // contents.
        if(mPlayList == null){
			mPlayList = new ArrayList<Item>();// プレイリスト
			mPlayList.clear();
		}
        if(mSendPlayList == null){
			mSendPlayList = new ArrayList<Item>();// 送り側プレイリスト
			mSendPlayList.clear();
		}
	}
}
