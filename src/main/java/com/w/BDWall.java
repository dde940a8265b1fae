/*
 * A view that lists the app-wall apps stored in wall.db and rewards their installation. While
 * attached, it listens for newly added packages. When one matches a stored app not yet marked
 * installed, it marks that app, records action "3", passes its points to the listener and reloads
 * the list. On attach it also opens a reminder dialog for the first downloaded but uninstalled
 * app, unless one is already showing.
 */
package com.w;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.w.u.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用墙：列出应用，安装后发放奖励，有下载好未安装的应用时提醒
 */
public class BDWall extends LinearLayout {
	private ListView adlist;
	private AdInterfaces adListener;

	private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DBService db = DBService.getInstance(context);
			// For a package: URI, the scheme-specific part is the package name.
			Ad ad = db.getAdByPname(intent.getData().getSchemeSpecificPart());
			// Only rows still marked "0" pay out, and marking them "1" straight away stops a
			// repeat reward from the same row.
			if (ad != null && "0".equals(ad.getInstalled())) {
				db.updateAdState("1", ad.getGid());
				db.saveAdshowState(ad.getGid(), "3");
				if (adListener != null) {
					// parseFloat throws when the stored points value is not a number.
					adListener.success(Float.parseFloat(ad.getPoints()));
				}
				refresh();
			}
		}
	};

	public BDWall(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(Utils.getLayoutId(context, "wall_bd"), this, true);
		adlist = (ListView) findViewById(Utils.getId(context, "adlist"));
		refresh();
	}

	public void setAdListener(AdInterfaces adListener) {
		this.adListener = adListener;
	}

	private void refresh() {
		List<Ad> ads = DBService.getInstance(getContext()).getAllAds();
		// A null result from the database is shown as an empty list.
		adlist.setAdapter(new ListAdAdapter(getContext(), ads == null ? new ArrayList<Ad>() : ads));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		// Registered here and removed in onDetachedFromWindow, so each attach is paired with one
		// removal.
		getContext().registerReceiver(installReceiver, filter);
		List<Ad> remindAds = Utils.getRemindAds(getContext());
		if (!remindAds.isEmpty() && !Utils.ISSHOWING) {
			// Set before showing, so another wall attached in the meantime does not open a second
			// reminder.
			Utils.ISSHOWING = true;
			new DialogRemind.Builder(getContext()).create(remindAds.get(0)).show();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(installReceiver);
		super.onDetachedFromWindow();
	}
}
