/*
 * Home screen for today's, total and balance earnings, read off the main thread on every resume.
 * It also shows a marquee tip and a countdown redrawn every minute. Clicks on its rows open the
 * related screens or actions. A Timer made in onCreate and started in onViewCreated posts work
 * through a main-thread Handler, and both are stopped in onDestroy. A result code of 1 from the
 * shake screen is passed to the shared static goEaring callback.
 */
package com.belvalix.packet.fg;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.h.b.R;

import com.belvalix.packet.GoEaring;
import com.belvalix.packet.GongLueActivity;
import com.belvalix.packet.ShakeActivity;
import com.belvalix.packet.db.DBService;
import com.belvalix.packet.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class Fg_home extends Fragment implements View.OnClickListener{
    private TextView todayMoney,totalMoney,balanceMoney,contacts;
    private LinearLayout ll_grab_rb,ll_shake,ll_contact,ll_time;
    private TextView next_time,tv_hours,tv_minutes;
    private TextView tv_giveRB;
    private RelativeLayout ll_strategy;
	private float today;
	private float earingTotal;
	/**
	 * These three fields are written in doInBackground and read in onPostExecute, and AsyncTask
	 * runs the two steps in that order.
	 */
	private float earingBalance;
	/**
	 * This class never assigns it. onActivityResult calls it directly, so it must be set before a
	 * result code of 1 comes back.
	 */
	public static GoEaring goEaring;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing true makes the timer thread a daemon, so it does not keep the process alive.
        mTimer = new Timer(true);  
    	
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        

        View view = inflater.inflate(R.layout.fg_home, container,false);
        
        return view;
    }
    
    @Override
    public void onResume() {
	    super.onResume();
	    
        new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				// Today's total is looked up by the day value that Utils stores under REALDAY.
				today = DBService.getInstance(getActivity()).getEaringToday(Utils.getRealDay(getActivity(), Utils.REALDAY));
				earingTotal = Utils.getEaringTotal(getActivity(),Utils.EARINGTOTAL);
				earingBalance = Utils.getEaringBalance(getActivity(),Utils.EARINGBALANCE);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				DecimalFormat df = new DecimalFormat("0.00");
				todayMoney.setText(df.format(today));
				totalMoney.setText(df.format(earingTotal));
				balanceMoney.setText(df.format(earingBalance));
				
        	}
        	
        }.execute();
		
        
    }
    
    
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

    	todayMoney = (TextView)view.findViewById(R.id.tv_todayEarn);
    	totalMoney = (TextView)view.findViewById(R.id.tv_totalEarn);
    	balanceMoney = (TextView)view.findViewById(R.id.tv_balancemoney);
    	ll_grab_rb = (LinearLayout)view.findViewById(R.id.ll_mianfeiduobao);
    	ll_shake = (LinearLayout)view.findViewById(R.id.shake);
    	ll_contact = (LinearLayout)view.findViewById(R.id.ll_contact);
    	ll_strategy = (RelativeLayout)view.findViewById(R.id.LinearLayout_Homeinfo);
    	contacts = (TextView)view.findViewById(R.id.contects);
    	ll_time = (LinearLayout)view.findViewById(R.id.ll_timer2);
    	// The countdown row starts out visible and the give-one text starts out hidden;
    	// Utils.setTime gets ll_time to manage it later.
    	ll_time.setVisibility(View.VISIBLE);
    	tv_giveRB = (TextView)view.findViewById(R.id.tv_giveOneHB);
    	tv_giveRB.setVisibility(View.GONE);
    	next_time = (TextView)view.findViewById(R.id.tv_qianghongbao);
		tv_hours = (TextView)view.findViewById(R.id.tv_hour2);
		tv_minutes = (TextView)view.findViewById(R.id.tv_minute2);
		
    	
    	ll_grab_rb.setOnClickListener(this);
    	ll_shake.setOnClickListener(this);
    	ll_contact.setOnClickListener(this);
    	ll_strategy.setOnClickListener(this);
    	
    	/* Marquee text on the home page */
        
        String tips = Utils.getMarqueeText(getActivity());
        // If the tip is null or empty, the layout's own text stays in place.
        if(!TextUtils.isEmpty(tips))
        contacts.setText(tips);
        
		
		
        // The first run comes after 1000 ms, then one every 60000 ms. The task runs on the timer
        // thread, so it posts to the handler to reach the main thread before touching views.
        mTimer.schedule(new TimerTask() {  
            public void run() {  
                handler.post(new Runnable() {  
                    public void run() {
                    	Utils.setTime(getActivity(),next_time,tv_hours,tv_minutes,ll_time);
                    }  
                });  
            }  
        }, 1000, 60000);
    	
    }

    @Override
    public void onDestroy() {
        mTimer.cancel();
        // Cancelling stops new runs, and removing callbacks drops any setTime already posted, so
        // no update reaches a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private Timer mTimer; 
    /**
     * Created when the fragment is constructed, so it is bound to that thread's Looper.
     */
    Handler handler = new Handler();
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinearLayout_Homeinfo:
			MobclickAgent.onEvent(getActivity(), "strategy_Click");
			startActivity(new Intent(getActivity(),GongLueActivity.class));
			break;
		case R.id.ll_mianfeiduobao:
			MobclickAgent.onEvent(getActivity(), "rp_Click");
			// The branches are checked in order. Outside grab time the user gets notGrabTime, even
			// if no grabs are left. In grab time with 3 grabs used and a maximum of 3, the user
			// gets noMoreTimes.
			if(Utils.isGrabTime && Utils.getGrabTimes(getActivity(),Utils.GRABTIMES)<Utils.getMaxTimes(getActivity(),Utils.MAXTIMES)){
				Utils.openRedPacketgrab(getActivity());
			}else if(!Utils.isGrabTime){
				Utils.notGrabTime(getActivity());
			}else if(Utils.getGrabTimes(getActivity(),Utils.GRABTIMES)>=Utils.getMaxTimes(getActivity(),Utils.MAXTIMES)){
				Utils.noMoreTimes(getActivity());
			}
	
			break;
		case R.id.shake:
			MobclickAgent.onEvent(getActivity(), "shake_Click");
			startActivityForResult(new Intent(getActivity(),ShakeActivity.class), 1);
			// Called right after startActivityForResult so the zoom animations apply to this
			// change.
			getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		case R.id.ll_contact :
			MobclickAgent.onEvent(getActivity(), "contact_Click");
			Utils.showInterstitial(getActivity(), "YOUR_INTERSTITIAL_POS_ID");
			break;
		default:
			break;
		}
	}


    
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only the result code is checked, not the request code. Code 1 moves to earning; anything
		// else, including a cancel, is ignored.
		switch (resultCode) {
		case 1:
			goEaring.goEaring();
			break;
		default:
			break;
		}
		
		
	}
	
    
    

    
   
}
