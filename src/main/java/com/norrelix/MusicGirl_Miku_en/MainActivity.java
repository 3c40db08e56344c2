/*
 * Hosts the full-screen GL view and ties the activity lifecycle to playback, billing and battery
 * state. On create it registers the battery receiver, builds the billing helper, loads the saved
 * play list and sends it to the player service in an ACTION_SETLIST intent. On destroy it saves
 * that list and unregisters the receiver, so those steps stay paired. The billing helper is static
 * so the static purchase methods can reach it without an instance, and each of them does nothing
 * while it is null.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norrelix.MusicGirl_Miku_en.network.MarketHelper;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    static final String TAG = MainActivity.class.getSimpleName();
    private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    
    EAGLView glView;

    /**
     * Forwards each battery broadcast to EAGLView as raw status, plug type, level and scale. A
     * missing extra arrives as 0.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver(){
        public void onReceive(Context context , Intent intent) {
            if ( intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED) ) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS , 0);
                int plug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED , 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL , 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE , 0);
                EAGLView.setBatteryState(status , plug , level , scale);


            }
        }
    };
    
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setBatteryReceiver();
        
        marketHelper = new MarketHelper(this);

        FrameLayout fl = new FrameLayout(this);
        setContentView(fl);
        
		glView = new EAGLView(this);

		fl.addView(glView, new ViewGroup.LayoutParams(FP, FP));

        glView.addView(fl);

        // An empty list comes back when no save exists, and onResume treats that as nothing to
        // play.
        mPlayList = (ArrayList<Item>) ItemFileManager.Load(this);
        
		Intent intent = new Intent("com.norrelix.MusicGirl_Miku_en.ACTION_SETLIST");
        intent.putExtra("LIST", mPlayList);
        getApplication().startService(intent);
    
    }
    
	@Override
	protected void onStart() {
		super.onStart();	
		if (marketHelper != null) {
			marketHelper.onStart();
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
       
        if(glView != null){
        	glView.onPause();
    	}    	
    }
    
	@Override
	protected void onStop() {
		super.onStop();
		
		if (marketHelper != null) {
			marketHelper.onStop();
		}
	}


    @Override
    protected void onDestroy() {
        
		if (marketHelper != null) {
			marketHelper.onDestroy();
		}			
    	
        // Writes the in-memory play list back to storage so the next onCreate can reload it.
        ItemFileManager.Save(this, mPlayList);
        
        stopBatteryReceiver();
        
        if(glView != null){
        	glView.onDestroy();
        }
        super.onDestroy();
    }
        
    @Override
    protected void onResume() {
        super.onResume();

        if (mSetPlayNumber >= 0) glView.startMusicPlay(mSetPlayNumber);
        if(glView != null){        	
        	glView.onResume();
        }
               
        // With an empty list the player is told to stop, and its shown duration and time are
        // cleared.
        if (mPlayList.isEmpty()){
        	MusicPlayer.stopped();
        	MusicPlayer.musicInfoClear();
        }
        // Resetting to -1 means a requested track starts only on the first resume after it was
        // set, not on later resumes.
        mSetPlayNumber = -1;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	
        // Any exception while handling the key is ignored, and the event falls through to the
        // default dispatch.
        try {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
			    // Volume keys notify the GL view but are not consumed, so super still handles them
			    // as usual.
			    if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN 
			    		|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			        glView.changeVolume();		
			    }
			    // Back is consumed and replaced by a confirmation dialog. Only Yes finishes the
			    // activity; No and cancel leave it open.
			    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			    	
			        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			        dlg.setMessage(getText(R.string.exit));
			        dlg.setPositiveButton("Yes" ,
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog , int whichButton) {
			                        finish();
			                    }
			                });
			        dlg.setNegativeButton("No" ,
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog , int whichButton) {
			                    }
			                });
			        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			            public void onCancel(DialogInterface dialog) {
			            }
			        });
			        dlg.show();
			        return true;
			    }
			}
        } catch (Exception e) {
        }
        
        return super.dispatchKeyEvent(event);
    }
    
	private static MarketHelper marketHelper = null;
	
	public void setBatteryReceiver() {
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(Intent.ACTION_BATTERY_CHANGED);
    	registerReceiver(batteryReceiver , filter);
    }

    public void stopBatteryReceiver() {
    	unregisterReceiver(batteryReceiver);
    }
    
	public static void restore(){
		if (marketHelper != null) {
			marketHelper.restoreDatabase();
		}			
	}

	public static void requestPurchase(String productId){
		if (marketHelper != null) {
			marketHelper.requestPurchase(productId);
		}
	}
	
	/**
	 * Requests the reserved test product ID that Google Play billing answers with a successful
	 * purchase, so the purchase path runs without a real item.
	 */
	public static void purchasedTest(){
		if (marketHelper != null) {
			marketHelper.requestPurchase("android.test.purchased");
		}
	}
}
