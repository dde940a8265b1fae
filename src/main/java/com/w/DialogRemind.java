/*
 * Builds a reminder dialog for one Ad, looking up its layout, style and view ids by name through
 * Utils. Builder.create stores the ad and the views it finds in static fields, then fills icon,
 * name and size through the static setters, so those setters act on the most recently created
 * dialog and need create to have run first. Both install buttons hand every ad from
 * Utils.getRemindAds to the package installer, not only the one shown.
 */
package com.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.w.u.PhoneInfoUtils;
import com.w.u.Utils;

import java.io.File;
import java.util.List;

public class DialogRemind extends Dialog{  
	  
    public DialogRemind(Context context) {  
        super(context);  
         } 
    
    public DialogRemind(Context context,int theme) {  
    	super(context,theme);  
    	} 
    
  /**
   * Shared by every instance; each create call overwrites it along with the views below.
   */
  private static Ad remindAd;
  
  private static ImageView  icon,close;  
  private static TextView  appname,appsize,install,onekeyinstall;  
  
  /**
   * Configures the shared image loader on first use, then loads the ad's icon address into the
   * stored view.
   */
  public static void setIcon(Context context) {
		if (Utils.FB == null) {
			Utils.configFb(context);
		}
		Utils.FB.display(icon, remindAd.getIcon());
	}
  
  public static void setAppName() {
		appname.setText(remindAd.getName());
	}
  
  public static void setAppSize() {
		appsize.setText(remindAd.getSize());
	}
  
  
      
    public static class Builder {  
    	 Context context;  
    	public Builder(Context context) {
    		this.context = context;
    	}
    	
    		
    		public DialogRemind create(Ad ad) {  
    			remindAd = ad;
    			LayoutInflater inflater = (LayoutInflater) context  
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			
    			 final DialogRemind dialog = new DialogRemind(context,Utils.getStyleId(context, "wall_Dialog"));  
    			 View layout = inflater.inflate(Utils.getLayoutId(context, "wall_remind"), null); 
    			 // The layout is added here and set again below with setContentView, which
    			 // replaces the dialog's content with the same view.
    			 dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));  
    			 icon = (ImageView) layout.findViewById(Utils.getId(context, "adicon"));
    			 appname = (TextView) layout.findViewById(Utils.getId(context, "adname"));
    			 appsize =  (TextView) layout.findViewById(Utils.getId(context, "adsize"));
    			 install = (TextView) layout.findViewById(Utils.getId(context, "adinstall"));
    			 onekeyinstall = (TextView) layout.findViewById(Utils.getId(context, "onekeyinstall"));
        		 close = (ImageView) layout.findViewById(Utils.getId(context, "close"));
        		 
        		 // Each listener is attached only when its id resolves to a view in the inflated
        		 // layout.
        		 if (install!=null) {
        			 install.setOnClickListener(new View.OnClickListener() {
 						@Override
 						public void onClick(View v) {
 							// Starts one install intent per remind ad, for the file named after
 							// the ad under Utils.getPath(), and resets Utils.ISSHOWING to false;
 							// with no remind ads the dialog stays open.
 							List<Ad> ads = Utils.getRemindAds(context);
 							if (ads!=null && ads.size()>0) {
 					    		 for(int i = 0;i<ads.size();i++) {
 					    			 Ad ad = ads.get(i);
 					    			 File file = new File(Utils.getPath() + "/"+ ad.getName());
 					    			 Intent intent = PhoneInfoUtils.startInstall(file);
 					    			 context.startActivity(intent);
 					    			 dialog.dismiss();
 					    			 Utils.ISSHOWING = false;
 					    		 }
 					    		 
 					    	 } 
 						}
 					}); 
				}
        		 
        		 if (onekeyinstall!=null) {
        			 // Runs the same per-ad install loop as the install button.
        			 onekeyinstall.setOnClickListener(new View.OnClickListener() {
  						@Override
  						public void onClick(View v) {
  							
  							List<Ad> ads = Utils.getRemindAds(context);
  							if (ads!=null && ads.size()>0) {
  					    		 for(int i = 0;i<ads.size();i++) {
  					    			 Ad ad = ads.get(i);
  					    			 File file = new File(Utils.getPath() + "/"+ ad.getName());
  					    			 Intent intent = PhoneInfoUtils.startInstall(file);
  					    			 context.startActivity(intent);
  					    			 dialog.dismiss();
  					    			 Utils.ISSHOWING = false;
  					    		 }
  					    		 
  					    	 } 
  						}
  					});
				}
        		 
        		
        		 if (close!=null) {
        			 // Only dismisses; unlike the install buttons it leaves Utils.ISSHOWING
        			 // unchanged.
        			 close.setOnClickListener(new View.OnClickListener() {
        				 @Override
        			    	 public void onClick(View v) {
        			    		 dialog.dismiss();
        					 } 
         			});
                }
        		
               dialog.setContentView(layout); 
                

                setIcon(context);
                setAppName();
                setAppSize();
    			 return dialog;
    		}
    		
    
    }
}
