/*
 * Each test gets a fresh app: the static play lists, the play number and MusicPlayer's state are
 * reset, and System.err is captured until teardown, which also destroys every MainActivity still
 * alive. Robolectric does not run started services by itself, so createService builds the service
 * and pump hands it each intent the app starts; createService must therefore come before pump.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: reads what the mgLib stand-in prints, and clears the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application app;
    ServiceController<MusicPlayerService> controller;
    MusicPlayerService service;
    private PrintStream oldErr;
    private ByteArrayOutputStream err;
    private final List<ActivityController<MainActivity>> mains = new ArrayList<ActivityController<MainActivity>>();

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        BaseActivity.mPlayList = new ArrayList<Item>();
        BaseActivity.mSendPlayList = new ArrayList<Item>();
        BaseActivity.mSetPlayNumber = -1;
        MusicPlayer.mState = null;
        oldErr = System.err;
        err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void tearDownApp() {
        for (ActivityController<MainActivity> main : mains) {
            if (!main.get().isDestroyed()) {
                main.pause().stop().destroy();
            }
        }
        System.setErr(oldErr);
    }

    /** The lines the mgLib stand-in printed since the last call. */
    List<String> renderer() {
        List<String> lines = new ArrayList<String>();
        // Keeps only lines starting "mgLib ", minus that six-character prefix and any
        // rendererUpdate line, so "mgLib onChangeVolume()" becomes "onChangeVolume()"; the buffer
        // is then emptied so each call sees only newer output.
        for (String line : err.toString().split("\n")) {
            if (line.startsWith("mgLib ") && !line.startsWith("mgLib rendererUpdate")) {
                lines.add(line.substring(6));
            }
        }
        err.reset();
        return lines;
    }

    ActivityController<MainActivity> startMain() {
        // setup runs the activity through create, start and resume; the controller is kept so that
        // teardown can destroy it.
        mains.add(Robolectric.buildActivity(MainActivity.class).setup());
        return mains.get(mains.size() - 1);
    }

    /** The services started since the last call, oldest first. */
    List<Intent> startedServices() {
        List<Intent> intents = new ArrayList<Intent>();
        // Drains Robolectric's queue of started services, so each intent is returned only once.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            intents.add(i);
        }
        return intents;
    }

    /** Puts the song's file on the device: it plays for its duration and starts with these bytes. */
    void putFile(Item item, final byte[] bytes) {
        // The second MediaInfo argument sets no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getURI().toString()),
                new ShadowMediaPlayer.MediaInfo((int) item.duration, 0));
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(item.getURI(),
                () -> new ByteArrayInputStream(bytes));
    }

    void createService() {
        controller = Robolectric.buildService(MusicPlayerService.class).create();
        service = controller.get();
    }

    /** Does Android's part: hands each started intent to the service, until no more are sent. */
    void pump() {
        // Each round first idles the main looper so that queued broadcasts and callbacks run, and
        // then collects any intents they started; ten rounds without going quiet fail the test.
        for (int round = 0; round < 10; round++) {
            idle();
            List<Intent> intents = startedServices();
            if (intents.isEmpty()) {
                return;
            }
            for (Intent intent : intents) {
                controller.withIntent(intent).startCommand(0, 0);
            }
        }
        fail("the service and MusicPlayer keep answering each other");
    }

    /** The song the service plays, after checking that its player has started. */
    String playing() {
        // Checks the shadow player's state, not just mState, so a song still preparing fails the
        // check.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mPlayer).getState());
        return service.mList.get(service.mIndex).title;
    }

    static Item song(long id, String title) {
        // The last argument, 10000, is the duration that putFile registers and the service
        // broadcasts.
        return new Item(id, "artist", title, "album", (int) id, 10000);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
