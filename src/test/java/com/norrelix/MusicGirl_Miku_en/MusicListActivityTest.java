/*
 * Backs the media store with a test ContentProvider registered under the "media" authority, whose
 * query turns the static songs rows into a cursor; the rows are cleared before each test. open
 * waits for the activity's background load. The tests then check the sorted titles, the title bar,
 * taps that queue songs in BaseActivity.mSendPlayList and grey them, and that an empty store gives
 * an empty list.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music list screen over the device's media store. */
public class MusicListActivityTest extends AppTest {
    static final List<Object[]> songs = new ArrayList<Object[]>();

    /** The device's media store: the songs the test puts in it. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns follow the order of each row array: id, artist, title, album, duration,
            // track.
            MatrixCursor cursor = new MatrixCursor(
                    new String[] { Media._ID, Media.ARTIST, Media.TITLE, Media.ALBUM, Media.DURATION, Media.TRACK });
            // Projection, selection and sort order are ignored, so rows come back in insertion
            // order and any sorting seen is done by the code under test.
            for (Object[] song : songs) {
                cursor.addRow(song);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUpMediaStore() {
        songs.clear();
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
    }

    /** Opens the screen and waits for the songs read off the main thread. */
    static ListView open(ActivityController<MusicListActivity> screen) throws InterruptedException {
        ListView list = screen.get().findViewById(R.id.musicList);
        // Polls up to 500 times at 10 ms, about five seconds, idling between sleeps so the
        // background result is delivered on the main looper.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return list;
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Item) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    @Test
    public void listsSongsByTitleAndTappedSongsAreGreyedAndSent() throws Exception {
        // Inserted as Cherry, Apple, Banana, so the screen must sort them by title.
        songs.add(new Object[] { 1, "Ann", "Cherry", "X", 5000, 1 });
        songs.add(new Object[] { 2, "Ann", "Apple", "X", 5000, 2 });
        songs.add(new Object[] { 3, "Bob", "Banana", "Y", 5000, 1 });
        ActivityController<MusicListActivity> screen = Robolectric.buildActivity(MusicListActivity.class).setup();
        ListView list = open(screen);
        assertEquals(Arrays.asList("Apple", "Banana", "Cherry"), titles(list));
        assertEquals("Music", ((TextView) screen.get().findViewById(R.id.titleBar_text)).getText().toString());
        assertEquals(View.GONE, screen.get().findViewById(R.id.titleBarLeft_btn).getVisibility());
        Button done = screen.get().findViewById(R.id.titleBarRight_btn);
        assertEquals("Done", done.getText().toString());

        // Idles before clicking so that pending main-thread work has run.
        idle();
        // Tapping Cherry and then Apple queues them in tap order, not list order.
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(0);
        assertEquals(Arrays.asList("Cherry", "Apple"),
                Arrays.asList(BaseActivity.mSendPlayList.get(0).title, BaseActivity.mSendPlayList.get(1).title));
        TextView cherry = list.getChildAt(2).findViewById(R.id.textView1);
        // Tapped rows turn grey while untapped rows stay black.
        assertEquals(Color.GRAY, cherry.getCurrentTextColor());
        TextView banana = list.getChildAt(1).findViewById(R.id.textView1);
        assertEquals(Color.BLACK, banana.getCurrentTextColor());

        done.performClick();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void noSongsGiveAnEmptyList() throws Exception {
        ListView list = open(Robolectric.buildActivity(MusicListActivity.class).setup());
        // With no rows the adapter still arrives, with a count of 0.
        assertEquals(0, list.getAdapter().getCount());
    }
}
