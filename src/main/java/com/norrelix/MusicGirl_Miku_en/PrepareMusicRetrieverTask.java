/*
 * execute must be given at least one Context, since only the first is used; the list Item.getItems
 * returns reaches the constructor's listener unchanged.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

// 端末の曲一覧をバックグラウンドで取得し、メインスレッドでリスナーに渡す
public class PrepareMusicRetrieverTask extends AsyncTask<Context, Void, List<Item>> {
	private MusicRetrieverPreparedListener mListener;

	public interface MusicRetrieverPreparedListener {
		public void onMusicRetrieverPrepared(List<Item> items);
	}

	public PrepareMusicRetrieverTask(MusicRetrieverPreparedListener listener) {
		mListener = listener;
	}

	@Override
	protected List<Item> doInBackground(Context... params) {
		return Item.getItems(params[0]);
	}

	@Override
	protected void onPostExecute(List<Item> items) {
		mListener.onMusicRetrieverPrepared(items);
	}
}
