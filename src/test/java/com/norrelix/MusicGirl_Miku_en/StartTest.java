/*
 * Runs SplashActivity under Robolectric and checks what it does on a first start. It shows the
 * title, copies placeholder.txt into the files directory and saves version 1 under Version in the
 * MusicGirl_Miku_en preferences. After two seconds it starts MainActivity and finishes. The saved
 * version decides whether a later start copies again, and a failed copy leaves it at 0 so the next
 * start retries.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start, from SplashActivity into MainActivity. Also the README's start command. */
public class StartTest extends AppTest {
    @Test
    public void splashCopiesResourcesOnceAndOpensMainAfterTwoSeconds() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ViewGroup content = splash.get().findViewById(android.R.id.content);
        assertEquals("MusicGirl Miku", ((TextView) content.getChildAt(0)).getText().toString());
        File copied = new File(app.getFilesDir(), "placeholder.txt");
        assertTrue(new String(Files.readAllBytes(copied.toPath())).startsWith("Stand-in"));
        assertEquals(1, app.getSharedPreferences("MusicGirl_Miku_en", 0).getInt("Version", 0));

        // 1900 ms is just short of the two-second delay, so nothing has started yet; the further
        // 100 ms reaches 2000 ms and fires the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        main.pause().stop().destroy();
        // Tearing MainActivity down must reach the renderer as a rendererDestroy call.
        assertTrue(renderer().contains("rendererDestroy()"));

        // The saved version matches: a second start copies nothing.
        assertTrue(copied.delete());
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(copied.exists());
    }

    @Test
    public void aFailedCopyIsRetriedOnTheNextStart() {
        File copied = new File(app.getFilesDir(), "placeholder.txt");
        // A directory at the file's path makes the copy fail, so the version stays 0; once the
        // directory is removed, the next start copies the file again.
        assertTrue(copied.mkdirs());
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(0, app.getSharedPreferences("MusicGirl_Miku_en", 0).getInt("Version", 0));
        assertTrue(copied.delete());
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(copied.isFile());
    }
}
