/*
 * Saves a batch of ads on a background thread. For each ad it inserts the AD row and an event with
 * action "1", then downloads the ad's image and writes it twice, as <gid>_icon.png and
 * <gid>_img.png.
 */
package com.bd.t;

import android.content.Context;
import android.graphics.Bitmap;

import com.bd.b.Ad;
import com.bd.b.DBService;
import com.bd.utils.ImageUtils;

import java.util.List;

/**
 * AD数据存储
 */
public class AdSave implements Runnable{
	private Context mContext;
	private List<Ad> ads;
	
	
	public AdSave(Context context,List<Ad> ads){
		this.mContext=context;
		this.ads=ads;
	}

	@Override
	public void run() {
		if (ads != null && ads.size()>0) {
			for(Ad ad:ads){
				// Storage and image download sit in separate try blocks, so a failed insert still
				// lets the image be fetched.
				try{
					DBService.getInstance(mContext).saveAd(ad);
					DBService.getInstance(mContext).saveAdshowState(ad.getGid(), "1");
				}catch(Exception e){
					e.printStackTrace();
				}
				//存储图片
				try{
					// Both files come from getImg; the _img.png copy is the one AdShow checks for
					// before showing an ad.
					Bitmap bitmap = ImageUtils.getImage(ad.getImg());
					if(bitmap != null) {
						ImageUtils.saveBitmap(bitmap, ad.getGid()+"_icon.png");
					}
					Bitmap bitmap1 = ImageUtils.getImage(ad.getImg());
					if(bitmap1 != null) {
						ImageUtils.saveBitmap(bitmap1, ad.getGid()+"_img.png");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		} 
	}
	
}
