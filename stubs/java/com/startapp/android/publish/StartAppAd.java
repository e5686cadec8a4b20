package com.startapp.android.publish;

/**
 * Stand-in for the StartApp ad service: it takes the calls the app makes and shows no ad.
 */
public class StartAppAd {

	public void show() {
	}

	/** Tells whether an ad was shown on leaving to the home screen: never, here. */
	public boolean doHome() {
		return false;
	}
}
