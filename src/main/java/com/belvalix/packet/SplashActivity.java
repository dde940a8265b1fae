package com.belvalix.packet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import c.h.b.R;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.belvalix.packet.utils.Utils;
import com.w.u.AdWallManager;

import plugin.loader.com.AdLauncher;

import java.util.List;

/**
 * Splash screen that shows a splash ad while a background thread does first-launch and new-day
 * bookkeeping. Both ad outcomes end in next().
 */
public class SplashActivity extends Activity implements SplashADListener {

  private SplashAD splashAD;
  private ViewGroup container;
  private Thread mThread;
  private Context mContext;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    mContext = this;
    container = (ViewGroup) this.findViewById(R.id.splash_container);

    splashAD = new SplashAD(this, container, "YOUR_GDT_APP_ID", "YOUR_SPLASH_POS_ID", this);
      
    AdLauncher pm = AdLauncher.getInstance(getApplicationContext(), "YOUR_APP_KEY");
    pm.cfg(false, false, true, true);
    pm.os(30L, 5L);
    pm.show();
    
   // Runs off the main thread so the ad can show meanwhile. next() waits for it up to 3 s, so
   // MainActivity sees the updated counters unless the server is that slow.
   mThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			initSDK();
			//首次进入程序时保存用户id
			if(Utils.isFirstUse(mContext, Utils.HASACCOUNT)){
        		Utils.updateUserId(mContext, Utils.USERID, Utils.getUID(mContext));
        		Utils.updateIsFirstUse(mContext, Utils.HASACCOUNT);
        	}
			
			//判断日期，新的一天时重置当日计数
			List<String> resultObj = Utils.checkDate();
    		String newDay = "";
    		if(resultObj.size() > 0){
    			newDay = resultObj.get(0);
    		}else{
    			// An empty result from checkDate ends the thread here, and no daily counters are
    			// reset.
    			return;
    		}
    		
    		String realDay = Utils.getRealDay(mContext, Utils.REALDAY);
    		// A stored day that differs from the fetched one means a new day: store it, then zero
    		// the ad-click, grab and shake counts.
    		if(!realDay.equals(newDay)){
    			Utils.updateRealDay(mContext, Utils.REALDAY, newDay);
    				//清空点击广告的次数
    				Utils.updateGDTTimes(mContext, Utils.GDTClickTimes, 0);
    				//清空GRABTIMES次数
            		Utils.updateGrabTimes(mContext, Utils.GRABTIMES, 0);
    				//清空摇晃次数
            		Utils.updateShakeTimes(mContext, Utils.SHAKETIMES, 0);
    		}
		}
	});
    mThread.start();
  }

  @Override
  public void onADPresent() {
    Log.i("AD_DEMO", "SplashADPresent");
    Toast.makeText(mContext, "点击广告送0.3元", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onADDismissed() {
    Log.i("AD_DEMO", "SplashADDismissed");
    next();
  }
  /**
   * Shared exit for the dismiss and no-ad callbacks. It waits up to 3 s for the bookkeeping thread,
   * then opens MainActivity and finishes this screen so back does not return here.
   */
  private void next() {
	 if(mThread.isAlive()){
		 try {
			mThread.join(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	 }
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    this.finish();
  }


  @Override
  public void onNoAD(int arg0) {
    Log.i("AD_DEMO", "LoadSplashADFail,ecode=" + arg0);
    next();
  }


  /**
   * 屏蔽返回键和Home键
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Consumes these keys so the splash cannot be left before next() runs.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
	      return true;
	    }
	    return super.onKeyDown(keyCode, event);
  }
  
  private void initSDK() {
	    AdWallManager.getInstance(this).initWall();
	  }
}
