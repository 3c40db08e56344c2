/*
 * Drives MainActivity and its EAGLView through Robolectric and checks the effects: intents started
 * for the service, dialogs, window flags, static fields on EAGLView and MusicPlayer, and renderer
 * calls read back with renderer(). Touch input is queued and reaches the renderer only when
 * onDrawFrame runs. The renderer's area is a 2:3 rectangle centred vertically on the surface,
 * which sets the offsets that the expected coordinates carry.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, battery, keys, touch input and text layers. */
public class MainActivityTest extends AppTest {
    static final String ACTION = "com.norrelix.MusicGirl_Miku_en.ACTION_";

    @Test
    public void savedListIsLoadedSentToTheServiceAndSavedOnDestroy() {
        // Saved before startMain so that MainActivity loads these two songs on create.
        ItemFileManager.Save(app, new ArrayList<Item>(Arrays.asList(song(1, "A"), song(2, "B"))));
        ActivityController<MainActivity> main = startMain();
        // The first intent the activity starts is the SETLIST carrying the loaded list.
        Intent setList = startedServices().get(0);
        assertEquals(ACTION + "SETLIST", setList.getAction());
        List<Item> sent = (List<Item>) setList.getSerializableExtra("LIST");
        assertEquals("B", sent.get(1).title);

        // Removing A from the shared list shows that destroy saves the list as it stands at that
        // moment.
        BaseActivity.mPlayList.remove(0);
        main.pause().stop().destroy();
        assertEquals("B", ItemFileManager.Load(app).get(0).title);
    }

    @Test
    public void emptyListStopsThePlayerAndClearsTheInfoOnResume() {
        // With MusicPlayer initialized and a leftover duration of 5000, resuming over an empty
        // list sends STOP as the third started intent and zeroes both duration and playback time.
        MusicPlayer.initialize(app);
        MusicPlayer.mDuration = 5000;
        startMain();
        List<Intent> sent = startedServices();
        assertEquals(ACTION + "STOP", sent.get(2).getAction());
        assertEquals(0, MusicPlayer.getDuration());
        assertEquals(0, MusicPlayer.getPlaybackTime());
    }

    @Test
    public void backKeyAsksAndOnlyYesFinishes() {
        MainActivity activity = startMain().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.dispatchKeyEvent(back));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit the app?", shadowOf(dialog).getMessage().toString());
        // No keeps the activity open; the second back press followed by Yes finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(back);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void batteryBroadcastReachesTheView() {
        startMain();
        // The battery values travel from a system broadcast into EAGLView's static fields once the
        // looper idles.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, EAGLView.btyStatus);
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, EAGLView.btyPlugged);
        assertEquals(40, EAGLView.btyLevel);
        assertEquals(100, EAGLView.btyScale);
    }

    @Test
    public void volumeKeysTellTheRendererAndVolumeIsClamped() {
        MainActivity activity = startMain().get();
        // Discards renderer output from start-up so that only the key's effect is checked.
        renderer();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
        assertEquals(Arrays.asList("onChangeVolume()"), renderer());

        // setVolume clamps: five above the maximum gives the maximum, and -1 gives 0.
        MusicPlayer.setVolume(MusicPlayer.getMaxVolume() + 5);
        assertEquals(MusicPlayer.getMaxVolume(), MusicPlayer.getVolume());
        MusicPlayer.setVolume(-1);
        assertEquals(0, MusicPlayer.getVolume());
    }

    @Test
    public void touchesReachTheRendererOnTheNextFrameInsideTheTwoByThreeArea() {
        EAGLView view = startMain().get().glView;
        view.onSurfaceCreated(gl(), null);
        view.onSurfaceChanged(null, 720, 1280);
        // A 720 by 1280 surface gets a 720 by 1080 area, which is 2:3, placed (1280 - 1080) / 2 =
        // 100 pixels down.
        assertEquals(Arrays.asList("rendererInit(assets)", "onSurfaceChanged(0, 100, 720, 1080)"), renderer());
        view.onSurfaceCreated(gl(), null);
        assertEquals(Arrays.asList("rendererReload()"), renderer());
        MusicPlayer.mRefreshStatus = false;

        // Touch y 300 arrives as 200 after the 100-pixel offset, and nothing is sent before the
        // next frame.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 310, 0));
        assertTrue(renderer().isEmpty());
        view.onDrawFrame(null);
        // Moving by 20 and 10 pixels yields doXMove(0.2) and doYMove(0.1).
        assertEquals(Arrays.asList("touchesBegan(100, 200)", "touchesMoved(120, 210)", "doXMove(0.2)",
                "doYMove(0.1)", "modelRotY(1)"), renderer());

        // The two moves bring the fingers from 500 pixels apart, a 300-400-500 triangle, to 400
        // apart.
        view.dispatchTouchEvent(twoFingers(100, 300, 400, 700));
        view.dispatchTouchEvent(twoFingers(100, 300, 100, 700));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 700, 0));
        view.onDrawFrame(null);
        // The lifting finger at y 700 is reported as 600.
        assertEquals(Arrays.asList("touchesEnded(100, 600)", "doZMove(3, 100, 500)", "beginZMove()"), renderer());
    }

    @Test
    public void textLayersAreFilledPlacedAndHiddenOutsideTheArea() {
        EAGLView view = startMain().get().glView;
        // A 640-wide surface gives a 640 by 960 area, centred 160 pixels down in 1280.
        view.onSurfaceChanged(null, 640, 1280);
        EAGLView.setTextInfo(0, "Hello", 10, 20, 200, 40, Color.RED, 12);
        EAGLView.setTextInfo(1, "Low", 0, 900, 100, 80, Color.RED, 12);
        // Layer 1 spans y 900 to 980, past the 960-high area, and layer 2 is switched off, so both
        // end up hidden while layer 0 shows.
        EAGLView.setTextInfo(2, "Off", 0, 0, 100, 10, Color.RED, 12);
        EAGLView.setTextEnable(2, false);
        view.onDrawFrame(null);
        // The looper idles so that posted view updates run before the checks.
        idle();
        TextView hello = view.view2D[0];
        assertEquals(View.VISIBLE, hello.getVisibility());
        assertEquals("Hello", hello.getText().toString());
        // The top padding of 180 is the requested 20 plus the 160-pixel offset.
        assertEquals(Arrays.asList(10, 180, 120), Arrays.asList(hello.getPaddingLeft(), hello.getPaddingTop(), hello.getPaddingRight()));
        assertEquals(Color.RED, hello.getCurrentTextColor());
        assertEquals(View.GONE, view.view2D[1].getVisibility());
        assertEquals(View.GONE, view.view2D[2].getVisibility());
        // Drawing a frame also fills the clock string as two digits, a colon and two digits.
        assertTrue(EAGLView.nowTimeStr.matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void rendererHelpersShowDialogsKeepTheScreenAndReadAssets() {
        MainActivity activity = startMain().get();
        // One remove after two show calls still hides the dialog found last.
        EAGLView.onShowIndicator();
        EAGLView.onShowIndicator();
        idle();
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        EAGLView.onRemoveIndicator();
        idle();
        assertFalse(wait.isShowing());

        EAGLView.AlertShow("Title", "Message");
        idle();
        assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The keep-screen flag is cleared and then set again on the activity's window, each read
        // after the looper idles.
        EAGLView.setKeepScreen(false);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EAGLView.setKeepScreen(true);
        idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        assertTrue(new String(EAGLView.readAsset("resource/placeholder.txt")).startsWith("Stand-in"));
        assertNull(EAGLView.readAsset("resource/missing.txt"));
        assertTrue(EAGLView.isConnected());
        // With no active network, isConnected turns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(EAGLView.isConnected());
    }

    static GL10 gl() {
        // Every GL10 call returns the same extension string, which lets onSurfaceCreated run
        // without a real GL context.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> "GL_OES_texture_compression_S3TC");
    }

    static MotionEvent twoFingers(float x0, float y0, float x1, float y1) {
        // Pointer ids 0 and 1, with both coordinates set, make one ACTION_MOVE event that carries
        // two fingers.
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
