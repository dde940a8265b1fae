/*
 * Uploads the event rows not yet reported, as a JSON array of {"a": action, "i": gid} objects sent
 * in the "data" request parameter. Only an exact "1" response marks those rows as reported; any
 * other result leaves them to be sent again on the next run. ThreadUtils.isStatis is cleared in
 * every case.
 */
package com.bd.t;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bd.b.AdState;
import com.bd.b.DBService;
import com.bd.utils.HttpUtils;
import com.bd.utils.ParamsUtils;
import com.bd.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对广告数据统计
 */
public class AdStatistics implements Runnable {

	private Context context;
	public AdStatistics(Context context){
		this.context=context;
	}

	@Override
	public void run() {
		try {
			DBService db=DBService.getInstance(context);
				List<AdState> adstates=db.getAdALLState();
				JSONArray array = new JSONArray();
				if(adstates!=null && adstates.size()>0){
					JSONObject object;
					for (AdState state : adstates) {
						object = new JSONObject();
						object.put("a", state.getAction());
						object.put("i", state.getGid());
						array.put(object);
					}
					String data=array.toString();
					ArrayList<NameValuePair> params = new ParamsUtils(context).reqparams("data", data);
					ArrayList<Integer>ids=new ArrayList<Integer>();
					
					String result=HttpUtils.httpPost("http://203.0.113.10:7004/bpd", params);
					if(!TextUtils.isEmpty(result) && "1".equals(result)){
						for (AdState state : adstates) {
							// The ids come from the same list that was sent, so events written
							// during the upload stay unreported and go out next time.
							ids.add(state.getId());
						}
						if(ids !=null && ids.size()>0){
							db.updateAdshowState(ids);
						}
					}
					
				}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			ThreadUtils.isStatis =false;
		}
		
	}

}
