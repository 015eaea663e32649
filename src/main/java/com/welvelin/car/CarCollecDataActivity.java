/*
 * Shows the collecting screen while SensorActivity sends sensor packets, and opens the car
 * recommendation page after a successful send. If no send succeeds within 15 seconds, it shows a
 * message and closes.
 */
package com.welvelin.car;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.welvelin.R;
import com.welvelin.util.Navigator;

public class CarCollecDataActivity extends SensorActivity {

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_collect_data);

		setTitle(R.string.fiware_genius);
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(CarCollecDataActivity.this, "No activities found", Toast.LENGTH_SHORT).show();
				finish();
			}
		}, 15000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending timeout, so it cannot show its message on a screen already left.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResponseSuccess() {
		super.onResponseSuccess();
		// A success that arrives after finish(), whether from an earlier success or from the
		// timeout, is ignored.
		if (!isFinishing()) {
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
			}
			Navigator.openCarRecommendationPage(this);
			finish();
		}
	}
}
