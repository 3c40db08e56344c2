/*
 * Shows BaseActivity's shared static play list and edits it. The left button toggles edit mode, in
 * which a tapped song is removed and the whole list is resent to the service. Outside edit mode, a
 * tap records the song's position in mSetPlayNumber and closes the screen. The right button opens
 * MusicListActivity, whose picks wait in mSendPlayList until onResume appends them.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PlayListActivity extends BaseActivity {
	static final String TAG = PlayListActivity.class.getSimpleName();

	Button editButton;
	Button selButton;

	ListView mListView;
	ArrayAdapter<Item> mAdapter;

	// 編集モード中はタップした曲を削除する
	boolean mEditMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.playlist_layout);

	    RelativeLayout titleBarGroup = (RelativeLayout)findViewById(R.id.titleBar_group);
	    TextView titleBarText = (TextView)titleBarGroup.findViewById(R.id.titleBar_text);
	    titleBarText.setText(getString(R.string.app_name));

		editButton = (Button)findViewById(R.id.titleBarLeft_btn);
		editButton.setText(getString(R.string.editBtn));
		editButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the label changes here; the flag is read again on each tap.
				mEditMode = !mEditMode;
				editButton.setText(getString(mEditMode ? R.string.doneBtn : R.string.editBtn));
			}
		});
		selButton = (Button)findViewById(R.id.titleBarRight_btn);
		selButton.setText(getString(R.string.selBtn));
		selButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(PlayListActivity.this, MusicListActivity.class));
			}
		});

		// The adapter wraps mPlayList itself, so removals and appends made there show after
		// notifyDataSetChanged; each row shows the song's title.
		mAdapter = new ArrayAdapter<Item>(this, R.layout.playlist_row, R.id.textView1, mPlayList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView)view.findViewById(R.id.textView1)).setText(getItem(position).title);
				return view;
			}
		};
		mListView = (ListView) findViewById(R.id.playList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	if (mEditMode) {
            		mPlayList.remove(position);
            		mAdapter.notifyDataSetChanged();
            		// The service replaces its list with this one and resets its index to 0 when
            		// the old index no longer fits.
            		sendPlayList();
            	} else {
            		// MainActivity.onResume plays this song
            		mSetPlayNumber = position;
            		finish();
            	}
            }
        });
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 曲一覧画面で選んだ曲をプレイリストの最後に追加
		if (!mSendPlayList.isEmpty()) {
			mPlayList.addAll(mSendPlayList);
			// Cleared after copying so a later resume does not add the same songs twice.
			mSendPlayList.clear();
			mAdapter.notifyDataSetChanged();
			sendPlayList();
		}
	}

	void sendPlayList() {
		Intent intent = new Intent("com.norrelix.MusicGirl_Miku_en.ACTION_SETLIST");
        intent.putExtra("LIST", mPlayList);
        getApplication().startService(intent);
	}
}
