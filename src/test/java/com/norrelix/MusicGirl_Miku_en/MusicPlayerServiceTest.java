/*
 * Each test starts with songs A, B and C saved and given files, B's carrying a tag with bpm 120.
 * The service is then created, MainActivity started and intents pumped, so the service holds the
 * list. Tests call MusicPlayer's static API the way the renderer does and pump the resulting
 * intents. They check both the service's player and what MusicPlayer learned from the state
 * broadcasts. finishSong idles 10000 ms, the songs' length, so the player completes and the
 * service picks the next song.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MusicPlayer, as the renderer drives it, and the playback service. */
public class MusicPlayerServiceTest extends AppTest {
    // An ID3v2 tag whose only frame is TBPM "120".
    static final byte[] BPM_120 = { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 14,
            'T', 'B', 'P', 'M', 0, 0, 0, 4, 0, 0, 0, '1', '2', '0' };

    @Before
    public void setUpSongs() {
        ArrayList<Item> songs = new ArrayList<Item>(Arrays.asList(song(1, "A"), song(2, "B"), song(3, "C")));
        for (Item item : songs) {
            putFile(item, item.id == 2 ? BPM_120 : new byte[10]);
        }
        ItemFileManager.Save(app, songs);
        createService();
        startMain();
        pump();
    }

    void finishSong() {
        pump();
        // Advances the main looper's clock by 10000 ms so the shadow player reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        pump();
    }

    @Test
    public void playsPausesSkipsAndSeeksWithTheStateBroadcastBack() {
        assertEquals(3, service.mList.size());
        // Pause pressed while the song is still preparing: the service plays it all the same.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service.mList.get(1).getURI().toString()),
                new ShadowMediaPlayer.MediaInfo(10000, 100));
        MusicPlayer.playing(1);
        MusicPlayer.playPause();
        pump();
        // Covers the 100 ms preparation delay given to B above, so onPrepared runs and starts the
        // song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pump();
        assertEquals("B", playing());
        assertEquals(shadowOf(service.mPlayer).getSourceUri(), service.mList.get(1).getURI());
        assertEquals("B", MusicPlayer.getTitle());
        // The 120 comes from B's tag, read when playSong calls funcBpm.
        assertEquals(120, MusicPlayer.getBpm());
        assertEquals(10000, MusicPlayer.getDuration());
        assertEquals(MusicPlayer.STATE_PLAYING, MusicPlayer.getState());

        MusicPlayer.playPause();
        pump();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.mPlayer).getState());
        assertEquals(MusicPlayer.STATE_PAUSED, MusicPlayer.getState());
        MusicPlayer.playPause();
        pump();
        assertEquals("B", playing());
        assertEquals(MusicPlayer.STATE_PLAYING, MusicPlayer.getState());

        MusicPlayer.setSeek(4000);
        pump();
        assertEquals(4000, service.mPlayer.getCurrentPosition());
        MusicPlayer.rewind();
        pump();
        assertEquals(0, service.mPlayer.getCurrentPosition());

        MusicPlayer.forward();
        pump();
        assertEquals("C", playing());
        assertEquals("C", MusicPlayer.getTitle());
        // C's file is all zeros, so no bpm is found and 0 is sent.
        assertEquals(0, MusicPlayer.getBpm());
    }

    @Test
    public void repeatModesDecideWhatFollowsTheEndOfASong() {
        // Starts at C, the last song, so each finishSong shows what follows the end of one song or
        // of the list.
        MusicPlayer.playing(2);
        pump();
        MusicPlayer.setRepeatMode(MusicPlayer.RepeatMode_One);
        finishSong();
        assertEquals("C", playing());
        MusicPlayer.setRepeatMode(MusicPlayer.RepeatMode_All);
        finishSong();
        assertEquals("A", playing());
        MusicPlayer.setRepeatMode(MusicPlayer.RepeatMode_None);
        // After the wrap to A, RepeatMode_None moves on to B.
        finishSong();
        assertEquals("B", playing());
        MusicPlayer.playing(2);
        pump();
        finishSong();
        // Finishing C with RepeatMode_None stops the service, which MusicPlayer reports as paused.
        assertEquals(MusicPlayerService.State.Stopped, service.mState);
        assertEquals(MusicPlayer.STATE_PAUSED, MusicPlayer.getState());
        // Forward while stopped moves to A and broadcasts its title but does not play it.
        MusicPlayer.forward();
        pump();
        assertEquals("A", MusicPlayer.getTitle());
        assertEquals(MusicPlayerService.State.Stopped, service.mState);
    }

    @Test
    public void shuffleLinksEverySongOnceStartingWithTheCurrentOne() {
        MusicPlayer.playing(1);
        pump();
        MusicPlayer.setShuffleModeEnable(true);
        pump();
        List<Item> list = service.mList;
        HashSet<Integer> seen = new HashSet<Integer>();
        int last = -1;
        // Walks the chain from song 1, the current one, checking that each prev link points back
        // and that no song repeats.
        for (int i = 1; i >= 0; i = list.get(i).getShuffleNextIndex()) {
            assertEquals(last, list.get(i).getShufflePrevIndex());
            assertTrue(seen.add(i));
            last = i;
        }
        assertEquals(3, seen.size());

        int next = list.get(1).getShuffleNextIndex();
        MusicPlayer.forward();
        pump();
        assertEquals(list.get(next).title, playing());
        // The second forward reaches the chain's tail; with RepeatMode_All its completion wraps
        // back to the head, B, where the shuffle began.
        MusicPlayer.setRepeatMode(MusicPlayer.RepeatMode_All);
        MusicPlayer.forward();
        pump();
        finishSong();
        assertEquals("B", playing());
    }

    @Test
    public void audioFocusDucksPausesAndAGainRestoresTheVolumeOnly() {
        MusicPlayer.playing(0);
        pump();
        // Ducking lowers the volume, but A keeps playing.
        service.mAudioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(shadowOf(service.mPlayer).getLeftVolume() < 1.0f);
        assertEquals("A", playing());
        service.mAudioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        pump();
        // The gain restores full volume yet leaves the player paused until playPause.
        service.mAudioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        pump();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.mPlayer).getState());
        assertEquals(1.0f, shadowOf(service.mPlayer).getLeftVolume(), 0f);
        assertEquals(MusicPlayer.STATE_PAUSED, MusicPlayer.getState());
        MusicPlayer.playPause();
        pump();
        assertEquals("A", playing());
        assertEquals(MusicPlayer.STATE_PLAYING, MusicPlayer.getState());
    }

    @Test
    public void bpmIsFoundPastALargeFrameAndIsZeroWhenNotANumber() {
        // A tag of 8192 bytes (size bytes 00 00 40 00): 5000 bytes of another frame, then TBPM "96".
        final byte[] tag = new byte[10 + 8192];
        System.arraycopy(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0x40, 0 }, 0, tag, 0, 10);
        System.arraycopy(new byte[] { 'T', 'B', 'P', 'M', 0, 0, 0, 3, 0, 0, 0, '9', '6' }, 0, tag, 5010, 13);
        Item item = song(9, "Big");
        final int[] closed = { 0 };
        // Each call opens a new stream whose close is counted, so the count of 2 shows that
        // funcBpm closed the stream both times.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(item.getURI(),
                () -> new ByteArrayInputStream(tag) { public void close() { closed[0]++; } });
        item.funcBpm(app);
        assertEquals(96, item.bpm);
        // Offset 5021 is the '9' copied in at 5010 plus 11; "x6" is not a number, so the bpm
        // becomes 0.
        tag[5021] = 'x';
        item.funcBpm(app);
        assertEquals(0, item.bpm);
        assertEquals(2, closed[0]);
    }

    @Test
    public void emptyListPlaysNothing() {
        controller.withIntent(new Intent(MainActivityTest.ACTION + "SETLIST")
                .putExtra("LIST", new ArrayList<Item>())).startCommand(0, 0);
        // PLAY on an empty list is ignored, and no MediaPlayer is created.
        controller.withIntent(new Intent(MainActivityTest.ACTION + "PLAY")).startCommand(0, 0);
        assertFalse(service.mPlayer != null);
    }
}
