/*
 * Hosts an OpenGL ES 2.0 surface that drives the MgLib renderer and lays up to 64 TextViews over
 * it for text. A background thread requests a redraw about every 33 ms. Each draw on the GL thread
 * handles any queued purchase-restore result and touch input, refreshes player info when
 * MusicPlayer flags a change, updates the renderer and then posts the overlay text changes to the
 * UI handler. Touch events are reduced to gesture values in one slot per kind, so at most one
 * value of each kind reaches the renderer per frame. The activity, context and handler are static
 * so the static helpers work without an instance, and each new view overwrites them.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EAGLView extends GLSurfaceView implements GLSurfaceView.Renderer {
	static final String TAG = "EAGLView";
	
	/**
	 * Minimum number of milliseconds between render requests from MainThread, which allows at most
	 * about 30 frames per second.
	 */
	public static final int FRAME_WAIT = 33;
	private Thread mainThread;
	/**
	 * Written by onPause and onResume and read by the MainThread loop; it is volatile so the loop
	 * sees the stop request.
	 */
	private volatile boolean threadStop;
	/**
	 * Time of the last render request; it starts at 0, so the first loop pass renders at once.
	 */
	private long lastTime;

	/**
	 * Static so that the static helpers below can reach the window and show dialogs; each
	 * constructor call replaces it.
	 */
	static Activity mActivity;
	static Context mContext;
    /**
     * Set at the end of init, so the first onSurfaceCreated runs rendererInit and later surface
     * creations run rendererReload.
     */
    boolean mgInitFlg = false;

    FrameLayout parent;
    /**
     * One overlay TextView per text slot, created in addView; index i goes with textInfo[i].
     */
    TextView[] view2D = new TextView[VIEW2DLAYER_MAX];
    /**
     * Size of the drawing area in pixels: screenW is the surface width, and onSurfaceChanged sets
     * screenH to 1.5 times it.
     */
    int screenW = 0;
    int screenH = 0;

    static final int VIEW2DLAYER_MAX = 64;
    /**
     * Static text slots that setTextInfo fills and updateView2DLayer applies to view2D; addView
     * must run first because it allocates each slot.
     */
    static TextInfo[] textInfo = new TextInfo[VIEW2DLAYER_MAX];

    /**
     * Created when the class is first initialised, so posted work runs on the Looper of that
     * thread.
     */
    public static Handler mHandler = new Handler();

    /**
     * Filled from Settings.Secure.ANDROID_ID at the end of init.
     */
    public static String deviceId = "";
    /**
     * Refreshed with getNowTime at the start of every frame.
     */
    public static String nowTimeStr = "";
    public static int btyStatus = 0;
    public static int btyPlugged = 0;
    public static int btyLevel = 0;
    public static int btyScale = 0;
    public static int localeId = 0;

    /**
     * Set on the first two-pointer move of a gesture and cleared when a pointer lifts, so
     * BEGIN_Z_MOVE is queued once per pinch.
     */
    boolean hasTouchesBegan_ = false;// フラグ
    /**
     * Distance between the two pointers when the pinch began; 0 means it is not yet recorded.
     */
    float initialDistance_ = 0;// 初期値保持
    /**
     * Position of the previous event, with inputOffsetY already removed, used for one-pointer
     * deltas.
     */
    float fTouchXOld = 0;
    float fTouchYOld = 0;
    
	// 操作定数
    static final int TOUCHES_BEGIN = 0;// タッチダウン
    static final int TOUCHES_MOVED = 1;// タッチムーブ
    static final int TOUCHES_ENDED = 2;// タッチアップ
    static final int DO_X_MOVE = 3;// Xムーブ
    static final int DO_Y_MOVE = 4;// Yムーブ
    static final int DO_Z_MOVE = 5;// Zムーブ
    static final int BEGIN_Z_MOVE = 6;// Zムーブ開始
    static final int MODEL_ROT_Y = 7;// Y回転
    /**
     * Number of input slots; each constant above indexes inputFlg and the three inputVol arrays.
     */
    static final int INPUT_MAX = 8;

    /**
     * The single shared progress dialog; it is non-null while the indicator is shown.
     */
    private static ProgressDialog waitDialog=null;

    /**
     * Set by purchaseHandlerRestore and handled on the next frame, which passes restoreProductIds
     * and restoreIsErr to MgLib.
     */
    static boolean restoreBack = false;
    static boolean restoreIsErr = false;
    static String[] restoreProductIds = null;


	/**
	 * FILL_PARENT size used for the width and height of every overlay TextView.
	 */
	private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	int put = 0;
    boolean playing = false;

    /**
     * Pending-input flags: setInputVol raises a slot on the touch thread, and inputFunc clears it
     * on the GL thread after passing the values on.
     */
    boolean[] inputFlg = new boolean[INPUT_MAX];
    float[] inputVol1 = new float[INPUT_MAX];
    float[] inputVol2 = new float[INPUT_MAX];
    float[] inputVol3 = new float[INPUT_MAX];

    /**
     * Vertical offset of the 2:3 drawing area inside the view; it is subtracted from touch y and
     * added to the top padding of overlay text.
     */
    int inputOffsetY = 0;
    
    /**
     * Stores the latest battery readings in static fields, so it can be called before any view
     * exists.
     */
    public static void setBatteryState(int status, int plugged, int level, int scale){
        btyStatus = status;
        btyPlugged = plugged;
        btyLevel = level;
        btyScale = scale;
    }

	/**
	 * Records the activity and its application context in the static fields before init, which
	 * needs mContext for MusicPlayer and the device id.
	 */
	public EAGLView(Activity act) {
		super(act.getApplicationContext());
        mActivity = act;
		mContext = act.getApplicationContext();
		init(false, 0, 0);
	}

	public EAGLView(Activity act, boolean translucent, int depth, int stencil) {
		super(act.getApplicationContext());
        mActivity = act;
		mContext = act.getApplicationContext();
		init(translucent, depth, stencil);
	}

	/**
	 * Allocates all 64 TextInfo slots and adds a full-size, multi-line TextView for each to fl;
	 * later children of a FrameLayout draw on top, so higher slot numbers cover lower ones.
	 */
	public void addView(FrameLayout fl){
		parent = fl;
        for(int i=0;i<VIEW2DLAYER_MAX;i++){
        	textInfo[i] = new TextInfo();
        	view2D[i] = new TextView(mContext);
        	parent.addView(view2D[i], new ViewGroup.LayoutParams(FP, FP));
        	view2D[i].setSingleLine(false);// 複数行
            view2D[i].setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    	}
	}

    /**
     * Formats the current time as hour:minute with the 1-24 hour field kk, so 00:05 shows as 24:05
     * and 13:07 as 13:07.
     */
    public String getNowTime(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("kk':'mm");
        return sdf.format(date);
    }

    /**
     * Posted to mHandler so the window flag changes on the handler's thread, not the caller's;
     * true keeps the screen on and false lets it sleep again.
     */
    public static void setKeepScreen(final boolean flg){
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
		        if(flg){
		            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		        }else{
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		        }
			}
		});
    }

    /**
     * Shows at most one spinner: a second call while one is showing does nothing, and
     * onRemoveIndicator must run before a new spinner can appear.
     */
    public static void onShowIndicator(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(waitDialog == null) {
                    waitDialog = new ProgressDialog(mActivity);
                    waitDialog.setMessage(mActivity.getString(R.string.loading));
                    waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    waitDialog.show();
                }
            }
        });
    }

    /**
     * Dismisses the spinner and clears the reference so the next onShowIndicator builds a new
     * dialog; it does nothing if no spinner is shown.
     */
    public static void onRemoveIndicator(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(waitDialog != null) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
            }
        });
    }

    /**
     * Stages text for overlay slot index (0 to 63) and marks it visible and changed; the TextView
     * changes only when the next frame calls updateView2DLayer.
     */
    public static void setTextInfo(int index,String str, int x, int y, int w, int h, int col, int size){
    	textInfo[index].update = true;
    	textInfo[index].visible = true;
    	textInfo[index].str = str;
    	textInfo[index].x = x;
    	textInfo[index].y = y;
    	textInfo[index].width = w;
    	textInfo[index].height = h;
    	textInfo[index].col = col;
    	textInfo[index].size = size;
    }

    /**
     * Only toggles visibility; the text and position are kept, and the change shows on the next
     * updateView2DLayer pass.
     */
    public static void setTextEnable(int index,boolean flg){
    	textInfo[index].visible = flg;
    }

    /**
     * Called from the GL thread each frame, but the work runs on the handler's thread; visibility
     * is worked out again for every slot, while text, padding, size and colour are applied only to
     * slots whose update flag is set.
     */
    public void updateView2DLayer(){
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
                for(int i=0;i<VIEW2DLAYER_MAX;i++) {
                	// A slot shows only if its bottom edge fits within screenH, its left edge plus
                	// half its width fits within screenW, and it is enabled; for example, with
                	// screenH 1080, y 1000 and height 100, the slot is hidden.
                	if(textInfo[i].y+textInfo[i].height <= screenH && textInfo[i].x + (textInfo[i].width / 2) <= screenW && textInfo[i].visible){
                		view2D[i].setVisibility(View.VISIBLE);
            		}else{
                		view2D[i].setVisibility(View.GONE);
            		}
                	if(textInfo[i].update){
                        textInfo[i].update = false;
                        view2D[i].setText(textInfo[i].str);
                        // Padding places the text: left is x, top is y plus inputOffsetY, right is
                        // ((320 - width) / 2) * screenW / 320; with width 200 and screenW 720 that
                        // is 60 * 720 / 320 = 135 pixels.
                        view2D[i].setPadding(
                        		textInfo[i].x,
                        		textInfo[i].y + inputOffsetY,
                                ((320-textInfo[i].width)/2)*screenW/320,
                                0);
                        view2D[i].setTextSize(textInfo[i].size);
                        view2D[i].setTextColor(textInfo[i].col);
                	}
                }
			}
		});
    }

	/**
	 * Sets up GLES 2 rendering with this view as its own renderer, initialises MusicPlayer,
	 * installs the touch handler and reads the device id.
	 */
	private void init(boolean translucent, int depth, int stencil) {
		// versionをままさわんな
		setEGLContextClientVersion(2);
		
		// ここでレンダラを設定してあげるとquethreadがはしる
		setRenderer(this);// レンダラー設定
		// Frames are drawn only on request, so the MainThread loop started in onResume sets the
		// frame rate.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);// 描画モード設定
		
		MusicPlayer.initialize(mContext);

        setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float fTouchX = event.getX();
                // Touch y is made relative to the top of the centred drawing area.
                float fTouchY = event.getY() - inputOffsetY;
                // Masking removes the pointer index bits, so down and up events of any pointer
                // match the cases below.
                switch(event.getAction() & MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_DOWN:
                        // A press queues both a begin and a move at the same point.
                        setInputVol(TOUCHES_BEGIN, fTouchX, fTouchY, 0);
                        setInputVol(TOUCHES_MOVED, fTouchX, fTouchY, 0);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int touchesCount = event.getPointerCount();
                        // Moves with three pointers are ignored; two pointers make a pinch and one
                        // pointer makes a drag.
                        if (touchesCount == 3){
                        } else if (touchesCount == 2){
                            float[] touchesX = {event.getX(0), event.getX(1)};
                            float[] touchesY = {event.getY(0), event.getY(1)};
                            // ２点間の長さ
                            float mX = touchesX[1] - touchesX[0];
                            float mY = touchesY[1] - touchesY[0];
                            float currentDistance = (float) Math.sqrt(mX*mX + mY*mY);
                            if (!hasTouchesBegan_){
                                initialDistance_ = currentDistance;// 初期値の２点間の長さを保持
                                hasTouchesBegan_ = true;
                                setInputVol(BEGIN_Z_MOVE, 0, 0, 0);
                            }
                            // Takes the current distance as the start again while the recorded
                            // start is still 0.
                            if (initialDistance_==0) {
                                initialDistance_ = currentDistance;
                            }
                            // The value is positive when the fingers close in: 400 pixels apart at
                            // the start and 300 now gives (400 - 300) * 0.03 = 3.0, sent with the
                            // midpoint of the two pointers.
                            float length = (initialDistance_ - currentDistance)*0.03f;
                            setInputVol(DO_Z_MOVE, length, (touchesX[1] + touchesX[0])*0.5f, (touchesY[1] + touchesY[0])*0.5f);
                        } else if (touchesCount == 1){
                            // A horizontal drag both rotates and moves the model at different
                            // scales; a drag of 20 pixels to the right gives a rotation of 1.0 and
                            // an X move of 0.2.
                            setInputVol(MODEL_ROT_Y, (fTouchX - fTouchXOld)*0.05f, 0, 0);
                            setInputVol(DO_X_MOVE, (fTouchX - fTouchXOld)*0.01f, 0, 0);
                            setInputVol(DO_Y_MOVE, (fTouchY - fTouchYOld)*0.01f, 0, 0);
                            setInputVol(TOUCHES_MOVED, fTouchX, fTouchY, 0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting any pointer ends the pinch, so the next two-pointer move starts
                        // a new one with BEGIN_Z_MOVE.
                        initialDistance_ = 0;
                        hasTouchesBegan_ = false;
                        setInputVol(TOUCHES_ENDED, fTouchX, fTouchY, 0);
                        break;
                }
                // Stored for every event; after a press this is the press point, so the first drag
                // delta is measured from there.
                fTouchXOld = fTouchX;
                fTouchYOld = fTouchY;
                return true;
            }
        });

		mgInitFlg = true;

        deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

	@Override
	public void onPause() {
		super.onPause();
        MusicPlayer.onPause();
        // Setting threadStop ends the render loop, which is waited for. Clearing mainThread lets
        // onResume start a fresh thread.
        if (mainThread != null){
			threadStop = true;
			try {
				mainThread.join();
			} catch (InterruptedException e) {
			}
			mainThread = null;
		}
	}

    /**
     * Not called by the view itself; it releases the MgLib renderer and then the music player.
     */
    public void onDestroy() {
		MgLib.rendererDestroy();
        MusicPlayer.onDestroy();
	}

	@Override 
	public void onResume() {
		super.onResume();
		MusicPlayer.onResume();
		// Starts a render thread only if onPause has cleared the previous one, so repeated resumes
		// do not start two threads.
		if (mainThread == null) {
			threadStop = false;
			mainThread = new Thread(new MainThread());
			mainThread.start();
		}
	}
	
	public class MainThread implements Runnable {
		@Override
		public void run() {
			// Polls with 1 ms sleeps and requests a render once FRAME_WAIT ms have passed since
			// the last request.
			while (!threadStop) {
				long nowTime = System.currentTimeMillis();
				if (nowTime - lastTime >= FRAME_WAIT) {
					lastTime = nowTime;
					try {
						requestRender();
					} catch (Exception ex) {
					}
				} else {
					try {
						Thread.sleep(1);
					} catch (Exception ex) {
					}
				}
			}
		}
	}
	
    public void startMusicPlay(int num) {
        MusicPlayer.playing(num);
    }
    
    /**
     * Runs the volume-change notice on the handler's thread rather than on the calling thread.
     */
    public void changeVolume() {
        mHandler.post( new Runnable() {
            public void run() {
				MgLib.onChangeVolume();
            }
        });
    }

    /**
     * Starts PlayListActivity from the application context, which needs FLAG_ACTIVITY_NEW_TASK
     * because that context is not an activity.
     */
    static void onPushShowMusic() {
        //ミュージックの画面を表示
        Intent intent = new Intent(mContext, PlayListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

	/**
	 * Keeps only the newest values for each input kind, so several events of one kind between two
	 * frames collapse into the last; for example, of three drags only the third delta is reported.
	 */
	void setInputVol(int idx,float vol1,float vol2,float vol3){
		inputFlg[idx] = true;
		inputVol1[idx] = vol1;
		inputVol2[idx] = vol2;
		inputVol3[idx] = vol3;
	}

    /**
     * Runs on the GL thread each frame and passes every raised slot to MgLib in slot-number order,
     * so within one frame a begin comes before a move and an end, and DO_Z_MOVE (5) is sent before
     * BEGIN_Z_MOVE (6).
     */
    void inputFunc(){
    	for(int i=0;i<INPUT_MAX;i++){
    		if(inputFlg[i]){
    			inputFlg[i] = false;
    			switch(i){
    			case TOUCHES_BEGIN:
    				MgLib.touchesBegan(inputVol1[i], inputVol2[i]);
    				break;
    			case TOUCHES_MOVED:
                    MgLib.touchesMoved(inputVol1[i], inputVol2[i]);
    				break;
    			case TOUCHES_ENDED:
                    MgLib.touchesEnded(inputVol1[i], inputVol2[i]);
    				break;
    			case DO_X_MOVE:
                    MgLib.doXMove(inputVol1[i]);
    				break;
    			case DO_Y_MOVE:
                    MgLib.doYMove(inputVol1[i]);
    				break;
    			case DO_Z_MOVE:
                    MgLib.doZMove(inputVol1[i], inputVol2[i], inputVol3[i]);
    				break;
    			case BEGIN_Z_MOVE:
                    MgLib.beginZMove();
    				break;
    			case MODEL_ROT_Y:
                    MgLib.modelRotY(inputVol1[i]);
    				break;
    			}
    		}
    	}
    }

    /**
     * Returns false when there is no active network; otherwise it returns whether that network is
     * connected.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        boolean isOnline;
        if (ni != null) {
            isOnline = cm.getActiveNetworkInfo().isConnected();
        } else {
            isOnline = false;
        }
        return isOnline;
    }

    /**
     * Should be called before purchaseHandlerRestore: the ids are read when the next frame handles
     * the restore, and then they are cleared.
     */
    public static void purchaseHandlerRestoreSet(String[] productIds) {
        restoreProductIds = productIds;
    }

    public static void purchaseHandlerRestore(boolean isError) {
        restoreBack = true;
        restoreIsErr = isError;
    }
    /**
     * Builds the dialog on the handler's thread; the OK listener is empty, so pressing OK only
     * closes the dialog.
     */
    public static void AlertShow(final String title, final String message) {
        mHandler.post( new Runnable() {
            public void run() {
                AlertDialog.Builder dlg = new AlertDialog.Builder(mActivity);
                dlg.setTitle(title);
                dlg.setMessage(message);
                dlg.setPositiveButton("ＯＫ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                });
                dlg.show();
            }
        });
    }

	@Override
	public void onDrawFrame(GL10 gl) {
        // Each frame runs in this order: clock, pending purchase restore, queued touches, player
        // refresh, renderer update, then overlay text.
        nowTimeStr = getNowTime();
        if(restoreBack){
            restoreBack = false;
            // Each stored id is sent before the restore result, and the ids are cleared even when
            // none were set.
            if(restoreProductIds != null){
                for(int i=0;i<restoreProductIds.length;i++) {
                    MgLib.purchaseHandlerRestoreSet(restoreProductIds[i]);
                }
            }
            restoreProductIds = null;
            MgLib.purchaseHandlerRestore(restoreIsErr);
        }
        inputFunc();

        // The flag is cleared before the refresh, so one change in MusicPlayer leads to one
        // refresh here.
        if(MusicPlayer.mRefreshStatus){// 状態リフレッシュしたら
        	MusicPlayer.mRefreshStatus = false;
            MgLib.refreshMusicPlayerInfo();
        }// refresh
        MgLib.rendererUpdate(1.f);
        updateView2DLayer();
    }

	@Override
	public void onSurfaceChanged(GL10 gl, final int width, final int height) {
        // The drawing area keeps a 2:3 ratio: with a 720 x 1280 surface, screenH is 1080 and
        // inputOffsetY is (1280 - 1080) / 2 = 100; a surface shorter than 1.5 times its width
        // gives a negative offset.
        screenW = width;
        screenH = (int)(screenW * 1.5f);

        inputOffsetY = (height-screenH)/2;// y軸オフセット
        MgLib.onSurfaceChanged(0,inputOffsetY,screenW,screenH);// サーフェスチェンジ
    }

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (mgInitFlg) {
            mgInitFlg = false;
            String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
            String compressFormat = "";
            // The first extension that matches, in the order listed, sets the name of the
            // compressed texture format; the name stays empty if none match.
            if (extensions.contains("GL_IMG_texture_compression_pvrtc")){
                compressFormat = "pvrtc";
            } else if (extensions.contains("GL_AMD_compressed_ATC_texture")){
                compressFormat =  "atitc";
            } else if (extensions.contains("GL_ATI_texture_compression_atitc")){
                compressFormat =  "atitc";
            } else if (extensions.contains("GL_OES_texture_compression_S3TC")){
                compressFormat =  "dxt";
            } else if (extensions.contains("GL_EXT_texture_compression_s3tc")){
                compressFormat =  "dxt";
            }
            AssetManager as = getResources().getAssets(); // アセット取得
            MgLib.rendererInit(as);
        } else {
            MgLib.rendererReload();
        }
    }

    /**
     * Reads the named asset into a byte array through the static activity, so a view must have
     * been constructed first.
     */
    public static byte[] readAsset(String filename) {
        AssetManager as = mActivity.getResources().getAssets(); // アセット取得
        InputStream is = null;
        try {
            is = as.open(filename);
        } catch (IOException e) {
            // On failure a toast is shown and null is returned.
            Toast.makeText(mActivity, "読み込み失敗", Toast.LENGTH_SHORT).show();
            return null;
        }
        return getBytes(is);
    }

    /**
     * Copies one byte at a time through a buffer into memory, then closes both streams; a read
     * error is printed and the bytes read before it are still returned.
     */
    private static byte[] getBytes(final InputStream is) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        OutputStream os = new BufferedOutputStream(b);

        try {
            for(int c = is.read(); c != -1; c = is.read()) {
                os.write(c);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return b.toByteArray();
    }
    
    /**
     * Pending state of one overlay slot; update marks text, position, size or colour that its
     * TextView has not yet received.
     */
    class TextInfo{
    	public boolean update = false;
    	public boolean visible = true;
    	public String str = "";
    	public int x = 0;
    	public int y = 0;
    	public int width = 0;
    	public int height = 0;
    	public int col = 0;
    	public int size = 0;
    }

}
