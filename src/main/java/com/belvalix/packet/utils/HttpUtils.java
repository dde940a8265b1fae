/*
 * Sends form posts to a fixed server and builds the two parameter lists used with it. httpPost
 * encodes any list as a UTF-8 form body and allows a runtime host override. It folds every failure
 * or non-200 reply into an empty string. wdParams and poParams gather the user id and stored
 * figures through Utils; their NameNotFoundException passes to the caller, while errors inside
 * httpPost never reach it.
 */
package com.belvalix.packet.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 与服务器交换
 */
public class HttpUtils {
	
	//appAPP接口
	public static final String postURL = "http://203.0.113.10:7005/po";
	//更新时间
	public static final String dateURL = "http://203.0.113.10:7005/date";
	//提现
	public static final String wdURL = "http://203.0.113.10:7005/wd";
	
///////////////////////上传参数KEY/////////////////////////////////	
	public static final String UID = "uid";
	public static final String CH = "ch";
	public static final String TOE = "toe";
	public static final String BA = "ba";
	public static final String SAE = "sae";
	public static final String DYE = "dye";
	public static final String RPE = "rpe";
	public static final String SHE = "she";
	public static final String ADE = "ade";
	public static final String DATE = "date";
///////////////////////////////////////////////////////////////////

//////////////////////////提现参数///////////////////////////////
	public static final String TYPE="type";
	public static final String RN="rn";
	public static final String ALIP="alip";
	public static final String TEL="tel";
	public static final String DD="dd";
	public static final String AM="am";

	
/**
 * 网络请求(http)
 * 
 * @return 返回服务器数据(String)
 */
	public static String httpPost(String posturl,
			ArrayList<NameValuePair> entitys) {
		// Stays empty unless the reply is 200, so an empty result means either a failure or an
		// empty body.
		String result = "";
		// 设置了 packet.host 时，用它替换地址中的 host:port
		String host = System.getProperty("packet.host");
		if (host != null) {
			posturl = posturl.replaceFirst("://[^/]+", "://" + host);
		}
		try {
			HttpPost request = new HttpPost(posturl);
			request.setEntity(new UrlEncodedFormEntity(entitys, "UTF-8"));
			HttpParams httpParameters = new BasicHttpParams();
			// 设置请求超时30秒钟
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			// 设置等待数据超时30秒钟
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			// A fresh client is made per call, with 30 s connect and 30 s read timeouts. Calling
			// from the main thread raises NetworkOnMainThreadException, which the catch below
			// turns into an empty result.
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = client.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			// Skipped when execute or reading the body throws, because the catch comes after it.
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
		}
		return result;
	}
	
	//获取post参数
	public static ArrayList<NameValuePair> wdParams(Context mContext, String num, String am, String rn, int type) throws PackageManager.NameNotFoundException{
		ArrayList<NameValuePair> mentitys = new ArrayList<NameValuePair>();
		mentitys.add(new BasicNameValuePair(UID, Utils.getUserId(mContext, Utils.USERID)));
		mentitys.add(new BasicNameValuePair(TYPE, String.valueOf(type)));
		mentitys.add(new BasicNameValuePair(AM, am));
		mentitys.add(new BasicNameValuePair(RN, rn));
		// Type 0 sends num under ALIP and type 1 under TEL; any other type sends neither. For
		// example, type=1 adds tel=num.
		if(type == 0)
			mentitys.add(new BasicNameValuePair(ALIP, num));
		if(type == 1)
			mentitys.add(new BasicNameValuePair(TEL, num));
		return mentitys;
	}	
	
	//获取post参数
	public static ArrayList<NameValuePair> poParams(Context mContext, String date) throws PackageManager.NameNotFoundException{
		ArrayList<NameValuePair> mentitys = new ArrayList<NameValuePair>();
		// Gives two fixed decimals with the default locale's separator: 12.5 gives "12.50" and 3
		// gives "3.00", while a comma-decimal locale gives "12,50".
		DecimalFormat df = new DecimalFormat("0.00");
		mentitys.add(new BasicNameValuePair(UID, Utils.getUserId(mContext, Utils.USERID)));
		mentitys.add(new BasicNameValuePair(CH, Utils.getAppMetaData(mContext, "UMENG_CHANNEL")));
		mentitys.add(new BasicNameValuePair(TOE, df.format(Utils.getEaringTotal(mContext, Utils.EARINGTOTAL))));
		mentitys.add(new BasicNameValuePair(BA, df.format(Utils.getEaringBalance(mContext, Utils.EARINGBALANCE))));
		mentitys.add(new BasicNameValuePair(DD, date));
		return mentitys;		
	}
}
