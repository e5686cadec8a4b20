package com.zbdxfiq.wtrmecy156174;

import android.content.Context;

/**
 * Stand-in for the Airpush ad service: it takes the calls the app makes and shows no ad.
 */
public class Airpush {

	public Airpush(Context context, Object listener) {
	}

	public void startSmartWallAd() {
	}
}
