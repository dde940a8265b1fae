/*
 * A profile screen that shows the user ID and app version, with rows that open statistics,
 * exchange, feedback and rules screens or run an update check. Of these, only the exchange screen
 * is started for a result. A result code of 1 passed back to this fragment calls the static
 * goEaring callback.
 */
package com.belvalix.packet.fg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.h.b.R;

import com.belvalix.packet.ExchangeActivity;
import com.belvalix.packet.FeedBackActivity;
import com.belvalix.packet.GoEaring;
import com.belvalix.packet.RuleActivity;
import com.belvalix.packet.StatisticsActivity;
import com.belvalix.packet.utils.Utils;
import com.umeng.update.UmengUpdateAgent;

public class Fg_mine extends Fragment implements View.OnClickListener{
	private RelativeLayout rl_statistics,rl_exchange,rl_feedBack,rl_upData,rl_rule;
	private TextView login,version;
	/**
	 * Never assigned here; it must be set before a result code of 1 comes back, because
	 * onActivityResult calls it without a null check.
	 */
	public static GoEaring goEaring;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.fg_mine, container,false);
        
        return view;
    }
    
    @Override
    public void onResume() {
	    super.onResume();
	    // Set on every resume, while the user ID is set only once, in onViewCreated.
	    version.setText(Utils.getVersion(getActivity()));
        
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

    	rl_statistics = (RelativeLayout)view.findViewById(R.id.rl_statistics);
    	rl_exchange = (RelativeLayout)view.findViewById(R.id.rl_exchange);
    	rl_feedBack = (RelativeLayout)view.findViewById(R.id.rl_feedback);
    	rl_rule = (RelativeLayout)view.findViewById(R.id.rl_rule);
    	rl_upData = (RelativeLayout)view.findViewById(R.id.rl_updata);
    	login = (TextView)view.findViewById(R.id.tv_phone);
    	version = (TextView)view.findViewById(R.id.tv_version);
    	

    	rl_statistics.setOnClickListener(this);
    	rl_exchange.setOnClickListener(this);
    	rl_feedBack.setOnClickListener(this);
    	rl_rule.setOnClickListener(this);
    	rl_upData.setOnClickListener(this);
    	String uid = Utils.getUserId(getActivity(), Utils.USERID);
    	// A stored ID of "1024" is shown as "ID:1024".
    	login.setText("ID:"+uid);
    	
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_statistics:
			startActivity(new Intent(getActivity(),StatisticsActivity.class));
			break;
		case R.id.rl_exchange:
			// Request code 1; onActivityResult looks only at the result code.
			startActivityForResult(new Intent(getActivity(),ExchangeActivity.class), 1);
			break;
		case R.id.rl_feedback:
			startActivity(new Intent(getActivity(),FeedBackActivity.class));
			break;
		case R.id.rl_rule:
			 startActivity(new Intent(getActivity(),RuleActivity.class));
			break;
		case R.id.rl_updata:
			// Passes the update check to the Umeng update agent for the current activity.
			UmengUpdateAgent.update(getActivity());
			break;
		default:
			break;
		}

		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A result code of 1 from the exchange screen moves to earning; any other code does
		// nothing.
		switch (resultCode) {
		case 1:
			goEaring.goEaring();
			break;
		default:
			break;
		}
		
		
	}

}
