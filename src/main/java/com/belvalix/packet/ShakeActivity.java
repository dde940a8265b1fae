/*
 * Lets the user shake the device to open a red packet. The accelerometer listener is registered in
 * onResume and removed in onPause, so shakes count only while the screen is in front. A strong
 * shake calls Utils.openRedPacketshake while the stored shake count is below the stored maximum;
 * otherwise it shows the NoChance dialog. The static Utils.isShaked flag admits one shake at a
 * time: it is cleared on the first qualifying event, and this class sets it back to true only in
 * the dialog's buttons.
 */
package com.belvalix.packet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import c.h.b.R;

import com.belvalix.packet.utils.Utils;
import com.belvalix.packet.view.NoChance;
import com.umeng.analytics.MobclickAgent;

public class ShakeActivity extends Activity implements SensorEventListener {

	private Context mContext;
	private ImageView shake_hand, back;
	private Vibrator vibrator;
	private AnimationDrawable animationDrawable;
	private SensorManager sensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_shake);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		shake_hand = (ImageView) findViewById(R.id.shake_img);
		back = (ImageView) findViewById(R.id.back_iv);
		shake_hand.setImageResource(R.anim.shake_anim);
		// The cast works only if the resource set above inflates to an AnimationDrawable.
		animationDrawable = (AnimationDrawable) shake_hand.getDrawable();
		animationDrawable.start();
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Unregistering here pairs with the registration in onResume, so no sensor events arrive
		// while the activity is paused.
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {

			// a strong enough shake on any axis
			if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math
					.abs(values[2]) > 17)) {
				// Every later event is ignored until something sets isShaked back to true.
				if (Utils.isShaked) {
					Utils.isShaked = false;
					int grabTimes = Utils.getGrabTimes(mContext,
							Utils.SHAKETIMES);
					int maxTimes = Utils.getMaxTimes(mContext, Utils.MAXTIMES);
					// For example, a count of 3 with a maximum of 3 shows the dialog instead of
					// opening a packet.
					if (grabTimes < maxTimes) {
						Utils.openRedPacketshake(mContext);
					} else {
						noMoreChance(this);
					}
					// The phone vibrates for 500 ms on both outcomes.
					vibrator.vibrate(500);
				}

			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * The dialog cannot be cancelled, so the user must press one of its buttons, and both buttons
	 * restore isShaked. The positive button also returns result code 1 with this activity's intent
	 * before finishing.
	 */
	private void noMoreChance(Context mContext) {
		NoChance.Builder builder = new NoChance.Builder(mContext);
		builder.setPositiveButton1("完成任务",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Utils.isShaked = true;
						setResult(1,getIntent());
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Utils.isShaked = true;
					}
				});
		NoChance dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
}
