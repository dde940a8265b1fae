/*
 * Binds a list of Ad objects to rows of the wall_item layout; each row's button either opens an
 * installed app or shows the install dialog. An ad counts as not installed only when its installed
 * value is exactly "0"; any other value is treated as installed, both when labelling and when
 * clicking.
 */
package com.w;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.w.u.PhoneInfoUtils;
import com.w.u.Utils;

import java.util.List;

public class ListAdAdapter extends BaseAdapter implements View.OnClickListener{
	 LayoutInflater inflater = null;
	 private List<Ad> list;
	 private Context context;
	 
	 public ListAdAdapter(Context context,List<Ad> list) {
	        inflater = LayoutInflater.from(context);
	        this.list = list;
	        this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Recycled rows reuse the ViewHolder stored as the view's tag, which skips the inflate and
		// the id lookups.
		if(convertView == null){
			convertView = inflater.inflate(Utils.getLayoutId(context, "wall_item"), null);
			vh = new ViewHolder();
			vh.icon = (ImageView) convertView.findViewById(Utils.getId(context, "adicon"));
			vh.appname = (TextView) convertView.findViewById(Utils.getId(context, "adname"));
			vh.appsize =  (TextView) convertView.findViewById(Utils.getId(context, "adsize"));
			vh.price = (TextView) convertView.findViewById(Utils.getId(context, "adprice"));
			vh.install = (Button) convertView.findViewById(Utils.getId(context, "adinstall"));
			convertView.setTag(vh);
		}
		else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		Ad ad = list.get(position);
		boolean b;
		if (ad.getInstalled().equals("0")) {
			b = false;
		} else {
			b = true;
		}
        vh.appname.setText(ad.getName());
		vh.appsize.setText(ad.getSize());
		vh.price.setText(ad.getPrice());  
		if (Utils.FB==null) {
			Utils.configFb(context);
		}
		Utils.FB.display(vh.icon, ad.getIcon());
		// The button carries its Ad as a tag so the one shared onClick knows which row was
		// pressed; it is reset on every bind because recycled buttons move between positions.
		vh.install.setTag(ad);
		if (b) {
		     // The labels mean open and install, and each has its own background drawable.
		     vh.install.setText("打开");
		     vh.install.setBackgroundResource(Utils.getDrawableId(context, "wall_btn2"));
        } else {
        	vh.install.setText("安装");
        	vh.install.setBackgroundResource(Utils.getDrawableId(context, "wall_btn1"));
        }
		vh.install.setOnClickListener(this);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Ad ad = (Ad) v.getTag();
		boolean b;
		if (ad.getInstalled().equals("0")) {
			b = false;
		} else {
			b = true;
		}
		if (b) {
			try {
	 			// Launches the app by package name; any exception is printed and the click does
	 			// nothing else.
	 			Intent startintent = PhoneInfoUtils.getStartAPPIntent(context, ad.getPname());
	 			context.startActivity(startintent);
	 		} catch (Exception e) {
	 			e.printStackTrace();
	 		} 
		} else {
			Utils.showDialog(context, ad,"1");
		}
	}
	
	
	class ViewHolder
	{ 
		ImageView icon;
		TextView appname,appsize,price;
		Button install; 
	}

	

}
