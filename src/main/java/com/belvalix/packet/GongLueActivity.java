/*
 * A static guide screen. It shows one HTML-formatted sentence, requests an interstitial on open,
 * and closes from the back row.
 */
package com.belvalix.packet;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.h.b.R;

import com.belvalix.packet.utils.Utils;

public class GongLueActivity extends Activity {
	private TextView gonglue;
	private LinearLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gonglue);
		Utils.showInterstitial(this, "YOUR_GONGLUE_INTERSTITIAL_ID");
		back = (LinearLayout) findViewById(R.id.ll_back);
		gonglue = (TextView) findViewById(R.id.tv_gonglue);

		// Html.fromHtml turns the font tag into styled text so the figure appears in red. The
		// leading tabs indent the sentence.
		gonglue.setText(Html
				.fromHtml("\t\t\t红包来了是一款每天都能领红包的APP，玩红包来了一个月可轻松赚<font color=red size=17> 3000 </font>元。"));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
