// Stand-in for Google Mobile Ads, which no registry here serves: only what MainActivity calls.
// It fetches no ad: it shows a plain placeholder strip and reports it loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private AdSize adSize = AdSize.SMART_BANNER;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
		setText("Annonce");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.parseColor("#607D8B"));
		setGravity(Gravity.CENTER);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		// no ad is fetched, so the unit is not kept
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Sizes the strip and lets the listener hear of the load on the main thread, so a listener
	 * set right after this call is the one told.
	 */
	public void loadAd(AdRequest request) {
		setHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density + 0.5f));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}
}
