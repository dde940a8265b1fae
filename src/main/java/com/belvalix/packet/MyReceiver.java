/*
 * Uploads every stored daily earnings record to a server on a background thread whenever any
 * broadcast arrives, then marks each uploaded day as sent. The static Utils.isStatis flag is set
 * before the thread starts and cleared when it ends, so broadcasts that arrive during an upload
 * are dropped rather than queued. The records are read through DBService, turned into a JSON
 * array, wrapped as POST parameters by HttpUtils.poParams, and posted. Only a reply of exactly "1"
 * updates the database.
 */
package com.belvalix.packet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvalix.packet.bean.UserInfo;
import com.belvalix.packet.db.DBService;
import com.belvalix.packet.utils.HttpUtils;
import com.belvalix.packet.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context is kept because the worker thread reads mContext after onReceive
		// has returned.
		mContext = context.getApplicationContext();
		broadOperation(mContext, intent);
	}

	private void broadOperation(Context context, Intent intent) {
		if (!Utils.isStatis) {
			Utils.isStatis = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						List<UserInfo> infos = DBService.getInstance(mContext)
								.getAllUserInfo();
						JSONArray array = new JSONArray();
						if (infos != null && infos.size() > 0) {
							// The "0.00" pattern always gives two decimals, so 1.5 is sent as
							// "1.50" and 0 as "0.00".
							DecimalFormat df = new DecimalFormat("0.00");
							for (UserInfo info : infos) {
								JSONObject object = new JSONObject();
								object.put("dye", df.format(info.getE_today()));
								object.put("ade", df.format(info.getE_ad()));
								object.put("rpe", df.format(info.getE_hb()));
								object.put("sae", df.format(info.getE_save()));
								object.put("she", df.format(info.getE_share()));
								object.put("date", info.getDate());
								array.put(object);
							}
							String dd = array.toString();
							ArrayList<NameValuePair> entitys = HttpUtils
									.poParams(mContext, dd);
							// Any reply other than "1" leaves every record unmarked, so the same
							// days are sent again on the next broadcast.
							String poResult = HttpUtils.httpPost(
									"http://203.0.113.1:7005/po", entitys);
							// mark the uploaded days as sent
							if (poResult.equals("1")) {
								// The array holds one entry per record, in the order they were
								// read, so this loop gives each uploaded date status 1.
								for (int i = 0; i < array.length(); i++) {
									String date = array.getJSONObject(i)
											.getString("date");
									DBService.getInstance(mContext)
											.updateStatus(1, date);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// The flag is cleared in finally so that a failed read, post or update
						// does not block every later upload.
						Utils.isStatis = false;
					}
				}

			}).start();

		}
	}
}
