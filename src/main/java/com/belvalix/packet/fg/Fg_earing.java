/*
 * Shows the stored earnings balance under a banner ad and above an ad wall. Both ad sources feed
 * the same reward path, Utils.updateDbByAd. The view hooks up the wall when it is created. Each
 * resume builds or reloads the banner and re-reads the balance. A counted banner click adds a
 * fixed reward, but only while the stored click count is under five.
 */
package com.belvalix.packet.fg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.h.b.R;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.belvalix.packet.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.w.AdInterfaces;
import com.w.BDWall;
import com.w.u.AdWallManager;

import java.text.DecimalFormat;

public class Fg_earing extends Fragment implements AdInterfaces{
	/**
	 * Set in onViewCreated and written both by onResume and by the banner click handler, which
	 * runs after the view exists.
	 */
	private TextView balanceMoney2;
	LinearLayout bannerContainer1,wallContainer;
	/**
	 * Stays null until the first onResume; after that it is reused on every resume.
	 */
	BannerView bv1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
	    super.onResume();
	    // initBanner assigns bv1, so it must run before loadAD. onResume runs after onViewCreated,
	    // so bannerContainer1 is already set. The first resume builds and adds the BannerView; later
	    // resumes load it again.
	    if (bv1 == null) {
	    	initBanner();
	    }
	    bv1.loadAD();
	   
		float myBalanceMoney = Utils.getEaringBalance(getActivity(),Utils.EARINGBALANCE);
		// The "0.00" pattern always gives two decimals: a balance of 1.5f shows as "1.50".
		DecimalFormat df = new DecimalFormat("0.00");
		balanceMoney2.setText(df.format(myBalanceMoney));
        
    }

	@Override
	public void onDestroy() {
		// The check covers a fragment that is destroyed before it ever resumed, when no banner was
		// built.
		if (bv1 != null) {
			bv1.destroy();
		}
		super.onDestroy();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Passing false leaves the view unattached, because the fragment manager adds it to the
        // container itself.
        View view = inflater.inflate(R.layout.fg_earing, container,false);
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

    	balanceMoney2 = (TextView)view.findViewById(R.id.tv_balancemoney);
    	bannerContainer1 = (LinearLayout) view.findViewById(R.id.banner1);
		wallContainer = (LinearLayout) view.findViewById(R.id.wall);
		AdWallManager instance = AdWallManager.getInstance(getActivity());
		BDWall wall = instance.getWall(getActivity());
		wallContainer.addView(wall);
		
		// Registering this fragment routes the wall's reward callback to success().
		wall.setAdListener(this);
    }


	
	private void initBanner() {
		bv1 = new BannerView(getActivity(), ADSize.BANNER,"YOUR_APP_ID","YOUR_BANNER_POS_ID");
		bv1.setRefresh(30);
		bv1.setADListener(new AbstractBannerADListener() {

			@Override
		    public void onNoAD(int errorCode) {
        		Log.i("AD_DEMO", "BannerNoAD\u951b\u5b94Code=" + errorCode);
		    }

			@Override
			public void onADReceiv() {
        		Log.i("AD_DEMO", "ONBannerReceive");
			}
			@Override
			public void onADClicked() {
				super.onADClicked();
				MobclickAgent.onEvent(getActivity(), "earing_b1");
		    	// A click only counts when Utils.gapGDT allows it; otherwise a toast is shown and
		    	// nothing is stored.
		    	if(Utils.gapGDT(getActivity())){
		        	int gdtTimes = Utils.getGDTTimes(getActivity(), Utils.GDTClickTimes);
		    		// The counter goes up on every counted click, even past the limit. With a
		    		// stored count of 4, the click raises it to 5 and still pays 0.30, since the
		    		// check uses the old value. The next click finds 5 and pays nothing.
		    		Utils.updateGDTTimes(getActivity(), Utils.GDTClickTimes,gdtTimes+1);
		    		if(gdtTimes < 5){
			    		/* Store the reward in the database */
			    		Utils.updateDbByAd(getActivity(),0.30f);
			    		/* Refresh the balance */
			    		float myBalanceMoney = Utils.getEaringBalance(getActivity(),Utils.EARINGBALANCE);
			    		DecimalFormat df = new DecimalFormat("0.00");
			    		balanceMoney2.setText(df.format(myBalanceMoney));
		    		}
		       }else{
		    	   Toast.makeText(getActivity(), "\u8bf7\u4e0d\u8981\u6076\u610f\u70b9\u51fb\u5e7f\u544a\uff01", Toast.LENGTH_SHORT).show();
		       }
			}
		});
		this.bannerContainer1.addView(bv1);
	}


	@Override
	public void success(float earingMoney) {
		// Credits whatever amount the wall reports. The balance on screen does not change until
		// the next onResume.
		Utils.updateDbByAd(getActivity(),earingMoney);
	}




}
