/*
 * Shows a full-screen splash, copies the assets under "resource" into the app's private files
 * directory on the first launch or after an app update, then opens MainActivity after two seconds
 * and closes itself. onCreate sets up the window and the Handler before firstFunc runs. firstFunc
 * compares the stored "Version" preference with the package versionCode, runs copy2Local when they
 * differ, and schedules splashHandler on that Handler. onDestroy clears the Handler, so a splash
 * closed early does not still launch MainActivity.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Locale;

public class SplashActivity extends Activity {

	private static final boolean USE_EXTERNAL_STORAGE = true;

	private static final String DATA_DIR_NAME = "resource";

	private SharedPreferences preference;
	private SharedPreferences.Editor editor;

	Handler mHdl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.splash);
    	// The Handler must exist before firstFunc is called, because firstFunc posts the delayed
    	// launch onto it.
    	mHdl = new Handler();
        firstFunc();
    }

    // 内部メモリの空きの取得
    public static long getInternalMemoryAvailableSize() {
        // Free bytes of the data partition, computed as block size times available blocks; for
        // example, 4096-byte blocks with 1000 free give 4,096,000. The result stays -1 only if no
        // data directory is returned.
        long size = -1;
        File path = Environment.getDataDirectory();
        if (path != null) {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();               // ブロックサイズ
            long availableBlockSize = stat.getAvailableBlocks();// 使用可能ブロック数
            size = blockSize * availableBlockSize;              // 使用可能
        }
        return size;
    }

    // 内部メモリの全サイズ取得
    public static long getInternalMemorySize() {
        // Same calculation over the total block count, giving the partition's full size in bytes,
        // or -1 when no data directory is returned.
        long size = -1;
        File path = Environment.getDataDirectory();
        if (path != null) {
            StatFs stat = new StatFs(path.getPath());
            long bkSize = stat.getBlockSize();                          // ブロックサイズ
            long bkCount = stat.getBlockCount();                        // 全ブロック数
            size = bkSize * bkCount;                                    // 全サイズ
        }
        return size;
    }

    private void firstFunc() {
    	Locale locale = Locale.getDefault();
    	if (locale.equals(Locale.JAPAN)) {
    		EAGLView.localeId = 1;	// JP
    	} else {
    		EAGLView.localeId = 0;	// EN
    	}
    	EAGLView.localeId = 0;
    	Log.d("", "local:" + locale + " " + EAGLView.localeId);

    	// 内部メモリ取得
        ActivityManager activityMgr = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityMgr.getMemoryInfo(memInfo);

        // 全サイズ
        long full_size = getInternalMemorySize()/1024;

        // 空き
        long available_size = getInternalMemoryAvailableSize()/1024;

        // データ領域の空き取得
        StatFs   statFs;
        String    sPath;
		sPath = Environment.getDataDirectory().getAbsolutePath();
		statFs = new StatFs(sPath);
        DecimalFormat myFormatter = new DecimalFormat("#,###KB");
        long free_size    = statFs.getBlockSize() * statFs.getAvailableBlocks();
        free_size = free_size / 1024;
        long sysMem      = statFs.getBlockSize() * statFs.getBlockCount();
        sysMem = sysMem / 1024;

		preference = getSharedPreferences("MusicGirl_Miku_en", MODE_PRIVATE);
		editor = preference.edit();

		int version = 0;
		PackageManager pm = getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The stored version defaults to 0, so any build with a non-zero versionCode copies on its
		// first launch. For example, stored 0 and versionCode 3 copies the assets and stores 3;
		// the next launch reads 3 and skips the copy.
		int appVersion = preference.getInt("Version", 0);
		if (appVersion != version) {
			try {
				copy2Local();
				// The version is written only after copy2Local returns, so an IOException keeps
				// the old value and the copy is retried on the next launch.
				editor.putInt("Version", version);
				editor.commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

    	mHdl.postDelayed(new splashHandler(), 2000);
    }
    @Override
    public void onResume() {
        super.onResume();
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending splashHandler, so destroying the splash within the two seconds does
        // not start MainActivity afterwards.
        mHdl.removeCallbacksAndMessages(null);
    };

	/**
	 * assetsファイルからローカルにファイルコピー
	 * @throws IOException
	 */
	private void copy2Local() throws IOException
	{
		// assets配下のリソースファイルを取得
		String[] resources = this.getResources().getAssets().list(DATA_DIR_NAME);

		// A missing or empty asset folder copies nothing and returns normally, so the version is
		// still recorded.
		if (resources != null && resources.length != 0) {
		    // AssetManager
		    AssetManager assetMgr = this.getResources().getAssets();

		    for (String file : resources) {
		    	// リソースの読み込み
		    	InputStream inStream = assetMgr.open(DATA_DIR_NAME + "/" + file);
		    	FileOutputStream outFile = null;
		    	try {
		    		// Each asset is written under its bare file name, replacing any earlier copy.
		    		// It is read through a 4 KB buffer until read returns -1.
		    		outFile = openFileOutput(file, MODE_WORLD_READABLE);
		    		int DEFAULT_BUFFER_SIZE = 1024 * 4;
		    		byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
		    		while(true) {
		    			int size = inStream.read(buf);
		    			if (-1 == size) break;
		    			outFile.write (buf, 0, size);
		    		}
		    	} finally {
		    		// Both streams are closed even when a read or write throws; the exception then
		    		// propagates to firstFunc.
		    		if (outFile != null) outFile.close();
		    		inStream.close();
		    	}
	    	}
        }
	}

	class splashHandler implements Runnable {
		public void run() {
			Intent intent = new Intent( getApplication(), MainActivity.class );
			SplashActivity.this.startActivity( intent );
			// Finishing removes the splash from the back stack, so Back from MainActivity does not
			// return here.
			SplashActivity.this.finish();
		}
	}

}
