/*
 * Describes one music file from the device media store and builds the full list of them in sorted
 * order. getItems queries external audio marked as music, creates one Item per row and sorts the
 * list with compareTo by artist, album and track number. funcBpm reads the start of the file to
 * fill bpm from an ID3v2 TBPM text frame, and leaves it at 0 when no usable frame is found. The
 * use flag and the shuffle indexes are plain state that callers set and read.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

// アイテム情報クラス(getItemで配列に変換)
public class Item implements Comparable<Object>, Serializable {
	private static final String TAG = "Item";
	final long id;// ID
	final String artist;// アーティスト
	final String title;// タイトル
	final String album;// アルバム
	final long duration;// 再生時間
    /**
     * Track number from the media store, used as the last sort key.
     */
    final int truck;
    /**
     * Neighbour indexes for a shuffle order; this class only stores them through the accessors
     * below.
     */
    int shuffleNext;
    int shufflePrev;
    boolean use;
    // BPM情報
    public int bpm;

    public void setUse(boolean flg){ use = flg;}
    public boolean getUse(){return use;}
    public void setShufflePrevIndex(final int idx){shufflePrev = idx;}
    public int  getShufflePrevIndex(){return shufflePrev;}
    public void setShuffleNextIndex(final int idx){shuffleNext = idx;}
    public int  getShuffleNextIndex(){return shuffleNext;}

	// コンストラクタ
	public Item(long id, String artist, String title, String album, int truck, long duration) {
		this.id = id;
		this.artist = artist;
		this.title = title;
		this.album = album;
		this.truck = truck;
		this.duration = duration;
		use = false;
		bpm = 0;
	}

	// URI作成
	public Uri getURI() {
		// Content URI of this row in external audio media; funcBpm opens the file through it.
		return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
	}
    // BPM取得
    public void funcBpm(Context context){
        // Reads the 10-byte ID3v2 header, then the whole tag body into memory, and takes the text
        // of the first TBPM frame as the tempo.
        ContentResolver cr = context.getContentResolver();
        int bpm = 0;
        InputStream is = null;
        try {
            byte[] bite = new byte[10];
            is = cr.openInputStream(getURI());
            is.read(bite);
            if(bite[0] == 0x49){// ＩＤ３ですかね？
            	if(bite[1] == 0x44){
            		if(bite[2] == 0x33){
		                // The last four header bytes hold the tag size in 7-bit groups; bytes 00
		                // 00 02 01 give (2 << 7) + 1 = 257.
		                int put = (bite[6] << 24) | (bite[7] << 16) | (bite[8] << 8) | bite[9];
		                int size = ((put >> 3) & 0x0fe00000) | ((put >> 2) & 0x001fc000) | ((put >> 1) & 0x00003f80) | (put & 0x0000007f);
		                ByteArrayOutputStream tag = new ByteArrayOutputStream();
		                byte[] buf = new byte[8192];
		                int remain = size;
		                // Loops because one read may return fewer bytes than asked for; it stops
		                // early at the end of the stream and keeps what was read.
		                while(remain > 0){
		                    int n = is.read(buf, 0, Math.min(buf.length, remain));
		                    if(n < 0){
		                        break;
		                    }
		                    tag.write(buf, 0, n);
		                    remain -= n;
		                }
		                bite = tag.toByteArray();
		                int len = bite.length;
		                // Scans for the bytes T, B, P, M; the 4-byte frame ID is followed by 4
		                // size bytes, 2 flag bytes and one text-encoding byte, so the text starts
		                // at i + 11.
		                for(int i=0;i+3<len;i++){
		                    if(bite[i]== 0x54){// T
		                    	if(bite[i+1]== 0x42){// B
		                    		if(bite[i+2]== 0x50){// P
		                    			if(bite[i+3]== 0x4d){// M 発見
		                    				if(i+7 < len){
		                    					// The text length is the lowest size byte minus one
		                    					// for the encoding byte: a size of 4 gives 3 text
		                    					// bytes, such as 120, which parses as 120.
		                    					int bpmSize = bite[i+7] - 1;
		                    					if(bpmSize > 0 && i+11+bpmSize <= len){
		                    						byte[] bpmBite = new byte[bpmSize];
													for(int j=0;j<bpmSize;j++) {
														bpmBite[j] = bite[i+11+j];
													}
		                    						try {
		                    							// Text that is not a whole number, such as 120.5,
		                    							// falls back to 0.
		                    							bpm = Integer.parseInt(new String(bpmBite).trim());
		                    						} catch (NumberFormatException e) {
		                    							bpm = 0;
		                    						}
		                    					}
		                    				}
		                    				// Setting i to len ends the scan after the first TBPM
		                    				// match, even when its text could not be used.
		                    				i = len;
		                    			}
		                    		}
		                    	}
		                    }
		                }
            		}
            	}
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Assigned only here, at the end, so a file with no usable tag or a failed read sets bpm
        // back to 0.
        this.bpm = bpm;
    }

	// メインストレージからオーディオファイルの配列を形成し、アーティスト・アルバム・トラック順でソート
	public static List<Item> getItems(Context context) {
		List<Item> items = new LinkedList<Item>();

		// アイテム配列取得
		ContentResolver cr = context.getContentResolver();
		// Only rows flagged is_music = 1 are read; a null projection returns all columns.
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, null, "is_music = 1", null, null);
		// A null cursor or a cursor with no rows gives an empty list.
		if (cur != null) {
			if (cur.moveToFirst()) {
				int idArtist = cur.getColumnIndex(Media.ARTIST);
				int idTitle = cur.getColumnIndex(Media.TITLE);
				int idAlbum = cur.getColumnIndex(Media.ALBUM);
				int idDuration = cur.getColumnIndex(Media.DURATION);
				int idId = cur.getColumnIndex(Media._ID);
                int idTruck = cur.getColumnIndex(MediaStore.Audio.Media.TRACK);
				do {
					items.add(new Item(
							cur.getLong(idId), 
							cur.getString(idArtist), 
							cur.getString(idTitle), 
							cur.getString(idAlbum), 
							cur.getInt(idTruck), 
							cur.getLong(idDuration)
							));
				} while (cur.moveToNext());
			}
			cur.close();
		}
	    // item ソート
	    Collections.sort(items);	    

		return items;
	}

    // コンペア
    @Override
    public int compareTo(Object another) {
        // Any Item compares greater than null, so null sorts first.
        if (another == null) {
            return 1;
        } else {
            Item item = (Item) another;
            int value = artist.compareTo(item.artist);

            if (value == 0) {
                value = album.compareTo(item.album);
                if (value == 0) {
                    // When artist and album are equal, the track number decides: track 3 comes
                    // before track 10 because 3 - 10 is negative.
                    value =truck - item.truck;
                }
            }
            return value;
        }
    }

}
