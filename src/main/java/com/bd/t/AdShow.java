/*
 * Shows stored ads that have not been displayed, doing nothing while ParamsUtils.FLAG is set. Each
 * ad whose image is already cached goes to doShowAd: type "2" starts FloatAdService with the ad's
 * fields, and type "1" posts a custom notification that opens Web. Posting a notification sets the
 * ad's STATE to 2 and records event "2", so that ad is not read as unshown again.
 */
package com.bd.t;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bd.FloatAdService;
import com.bd.Web;
import com.bd.b.Ad;
import com.bd.b.DBService;
import com.bd.utils.ImageUtils;
import com.bd.utils.ParamsUtils;
import com.bd.utils.SystemServiceUtils;
import com.bd.utils.ThreadUtils;
import com.bd.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AdShow  implements Runnable{
	private Context mContext;
	private ArrayList<Ad> ads;
	private final AtomicInteger mDownload = new AtomicInteger();


	public AdShow(Context context){
		this.mContext=context;
	}
	

	@Override
	public void run() {
		try{	
				if(!ParamsUtils.FLAG){
					
					ads=DBService.getInstance(mContext).getNoShowAds();
					
					if(ads != null ){
						showAd();
					}
				}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Cleared even after an exception, so the next show pass is not blocked.
			ThreadUtils.isShow=false;
		}
		
	}
	
	/**
	 * An ad is shown only if <gid>_img.png is already on disk and no download is running.
	 * Otherwise a background download starts, and the ad waits for a later run. mDownload counts
	 * the running downloads of all these threads.
	 */
	private void showAd(){
		for(Ad ad: ads){
			String id=ad.getGid();
			File tipFile = new File(ImageUtils.getImageDir()+id+"_img.png");
			if(tipFile.exists() && mDownload.get() == 0){
				doShowAd(ad);
			}else{
				 new Thread(new Runnable() {
					@Override
					public void run() {
						mDownload.incrementAndGet();
						try{
							Bitmap bitmap = ImageUtils.getImage(ad.getImg());
							if(bitmap != null) {
								ImageUtils.saveBitmap(bitmap, id+"_img.png");
							}
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							mDownload.decrementAndGet();
						}
					}
				}).start();
			}
		}
		
	}
	
	private void doShowAd(Ad ad){
		String type = ad.getType();
		// A null type throws here, and run catches it; the float path does not change the ad's
		// STATE.
		if(type.equals("2") && Utils.showCondition(mContext) && Utils.gapChaPing(mContext)) {
			Intent adintent = new Intent(mContext, FloatAdService.class);
			Bundle bundle = new Bundle();
			bundle.putString("gid", ad.getGid());
			bundle.putString("web", ad.getWeb());
			bundle.putString("img", ad.getImg());
			bundle.putString("type", ad.getType());
			adintent.putExtras(bundle);
			mContext.startService(adintent);
		}
		
		if(type.equals("1") && Utils.gapPush(mContext)) {
			showNotify(mContext, ad);
		}
		
	}
	
	
	 	@SuppressLint("InlinedApi")
		private void showNotify(Context context,Ad ad) {
		    //实例化通知管理器
		    NotificationManager mNotificationManager = SystemServiceUtils.getNotificationManager(context);
		   
		    //生成未定的Id值，以防消息个数出错
		    int notifyId = (int) System.currentTimeMillis();
		    
		    //定义一个RemoteViews，和bdview_ntf布局对应起来
		    RemoteViews view_custom = new RemoteViews(context.getPackageName(), Utils.getLayoutId(mContext, "bdview_ntf"));
		    
		    //点击是发送出去的Intent
		    Intent intent = new Intent(context, Web.class);
		    Bundle bundle = new Bundle();
		    bundle.putString("gid", ad.getGid());
		    bundle.putString("web", ad.getWeb());
		    intent.putExtras(bundle);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    PendingIntent cintent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_IMMUTABLE);
		    
		    // decodeFile returns null when the file is missing, leaving the image view empty.
		    Bitmap bitmap = BitmapFactory.decodeFile(ImageUtils.getImageDir()+ad.getGid()+"_img.png");
			view_custom.setImageViewBitmap(Utils.getId(mContext, "bd_icon"), bitmap);
    
		    //使用NotificationCompat构造器创建
	        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
	        mBuilder.setContent(view_custom)
	                .setContentIntent(cintent)
	                .setWhen(System.currentTimeMillis())
	                .setTicker("有新资讯")
	                .setPriority(32)
	                .setOngoing(false)
	                .setSmallIcon(Utils.getDrawableId(mContext, "ic_launcher"));
	       
		     Notification notify = mBuilder.build();
		     // FLAG_NO_CLEAR keeps the notification through a clear-all, while FLAG_AUTO_CANCEL
		     // removes it once it is tapped.
		     notify.flags |= Notification.FLAG_NO_CLEAR;
		     notify.flags |= Notification.FLAG_AUTO_CANCEL;
		     notify.contentView = view_custom;
		     mNotificationManager.notify(notifyId, notify);
		     
		    /*
			 * 统计
			 */
			DBService db=DBService.getInstance(context);
			// STATE 2 takes the ad out of the STATE 1 query, so later passes skip it.
			db.updateAdState(2,ad.getGid()); 
			db.saveAdshowState(ad.getGid(), "2");//保存广告点击状态记录
	    }
	
}
