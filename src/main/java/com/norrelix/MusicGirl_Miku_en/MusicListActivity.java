/*
 * Shows the items delivered by PrepareMusicRetrieverTask as a title-sorted list and lets the user
 * pick tracks for the shared send list. The list fills in asynchronously once the task hands back
 * its items. Each tap grays the row and appends that item to mSendPlayList, which is cleared on
 * every create so a visit starts with no picks. Done only finishes the activity, leaving the picks
 * in mSendPlayList.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MusicListActivity extends BaseActivity {
	static final String TAG = MusicListActivity.class.getSimpleName();

	Context mContext;

	Button noneButton;
	Button backButton;
	
	ListView mListView;
	ItemAdapter mAdapter;

	private List<Item> mItems;

	/**
	 * Binds each Item to a recycled or newly inflated playlist_row and shows only its title.
	 */
	public class ItemAdapter extends ArrayAdapter<Item> {
        private List<Item> mItems;
        private LayoutInflater inflater;

        // Constructer
        public ItemAdapter(Context context, int textViewResourceId, List<Item> objects) {
            super(context, textViewResourceId, objects);

            mItems = objects;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.playlist_row, null);
            }
            
            // データの取得
            Item item = mItems.get(position);

            // Every bind resets the row to black on white, so a row grayed by a tap shows its
            // default colors again once it is rebound after scrolling.
            TextView textView = (TextView)view.findViewById(R.id.textView1);
            textView.setText(item.title);
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(Color.WHITE);
            

            return view;
        }

    }
	
	/**
	 * Orders titles with String.compareTo, which is case-sensitive: "Zoo" sorts before "apple"
	 * because uppercase letters have lower char values.
	 */
	public class TitleComparator implements Comparator<Item> {
	  @Override
	  public int compare(Item source, Item target) {
	    return source.title.compareTo(target.title);
	  }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mContext = this;
		
		setContentView(R.layout.musiclist_layout);
		
	    RelativeLayout titleBarGroup = (RelativeLayout)findViewById(R.id.titleBar_group);
	    TextView titleBarText = (TextView)titleBarGroup.findViewById(R.id.titleBar_text);
	    titleBarText.setText(getString(R.string.barMusic));
		
		noneButton = (Button)findViewById(R.id.titleBarLeft_btn);
		noneButton.setVisibility(View.GONE);
		backButton = (Button)findViewById(R.id.titleBarRight_btn);
		backButton.setText("Done");
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		mSendPlayList.clear();
		mItems = new ArrayList<Item>();
		mItems.clear();
		mListView = (ListView) findViewById(R.id.musicList);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	TextView textView = (TextView)view.findViewById(R.id.textView1);
            	textView.setTextColor(Color.GRAY);
            	// Tapping the same row twice appends the item twice. The position matches mItems
            	// because the adapter sorted that same list in place.
            	mSendPlayList.add(mItems.get(position));
            }
        });
				
		new PrepareMusicRetrieverTask(new PrepareMusicRetrieverTask.MusicRetrieverPreparedListener(){
			@Override
			public void onMusicRetrieverPrepared(List<Item> items) {
				mItems = items;
				mListView = (ListView) findViewById(R.id.musicList);
				mAdapter = new ItemAdapter(mContext, R.layout.playlist_row, mItems);
			    // ArrayAdapter sorts the list object it was given, which is mItems itself, and
			    // then notifies the list view.
			    mAdapter.sort(new TitleComparator());
	    		mListView.setAdapter(mAdapter);
			}
			
		}).execute(this.getApplicationContext());
	}
}
