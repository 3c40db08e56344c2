/*
 * Drives the play list screen under Robolectric, step by step. The renderer's show-music callback
 * opens it, and its add button starts MusicListActivity. Songs queued in
 * BaseActivity.mSendPlayList join the list on resume, a tap in edit mode removes a row, and a
 * normal tap closes the screen so the main screen plays the picked song. After each step the test
 * compares the service's list with the rows on screen.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The play list screen, opened by the renderer, and the song it picks. */
public class PlayListActivityTest extends AppTest {
    /**
     * Keeps only the titles, so lists can be compared with assertEquals against plain strings such
     * as A, B, C without relying on how Item compares.
     */
    static List<String> titles(List<Item> items) {
        List<String> titles = new ArrayList<String>();
        for (Item item : items) {
            titles.add(item.title);
        }
        return titles;
    }

    /** The list that the service has, after the screen's intents reach it. */
    List<String> sentList() {
        // Without this pump, mList could still hold the list from before the last click, since the
        // screen's changes travel by intent.
        pump();
        return titles(service.mList);
    }

    @Test
    public void addsRemovesAndPicksTheSongThatTheMainScreenPlays() {
        ItemFileManager.Save(app, new ArrayList<Item>(Arrays.asList(song(1, "A"), song(2, "B"))));
        createService();
        ActivityController<MainActivity> main = startMain();
        pump();
        EAGLView.onPushShowMusic();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<PlayListActivity> screen = Robolectric.buildActivity(PlayListActivity.class, open).setup();
        ListView list = screen.get().findViewById(R.id.playList);
        idle();
        assertEquals(2, list.getChildCount());
        assertEquals("B", ((TextView) list.getChildAt(1).findViewById(R.id.textView1)).getText().toString());

        Button add = screen.get().findViewById(R.id.titleBarRight_btn);
        add.performClick();
        assertEquals(MusicListActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        Item c = song(3, "C");
        // C gets a file of ten bytes and is queued as if MusicListActivity had chosen it; the
        // pause and resume below make the screen take it in and empty the queue.
        putFile(c, new byte[10]);
        BaseActivity.mSendPlayList.add(c);
        screen.pause().resume();
        assertEquals(Arrays.asList("A", "B", "C"), sentList());
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(BaseActivity.mSendPlayList.isEmpty());

        Button edit = screen.get().findViewById(R.id.titleBarLeft_btn);
        edit.performClick();
        assertEquals("Done", edit.getText().toString());
        // In edit mode a tap on row 0 removes A rather than picking it, leaving B and C.
        shadowOf(list).performItemClick(0);
        assertEquals(Arrays.asList("B", "C"), sentList());
        edit.performClick();
        assertEquals("Edit", edit.getText().toString());
        // Back in normal mode, row 1 is C now that A is gone, so this tap picks C and closes the
        // screen.
        shadowOf(list).performItemClick(1);
        assertTrue(screen.get().isFinishing());

        // Resuming the main screen lets it act on the pick; the player must then report C as its
        // title and be playing.
        main.pause().resume();
        pump();
        assertEquals("C", playing());
        assertEquals("C", MusicPlayer.getTitle());
        assertEquals(MusicPlayer.STATE_PLAYING, MusicPlayer.getState());
    }
}
