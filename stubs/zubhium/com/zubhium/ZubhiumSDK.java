/*
 * Stand-in for the Zubhium crash-reporting SDK, which no registry serves. It holds only the one
 * call BaseActivity makes and reports nothing anywhere.
 */
package com.zubhium;

import android.content.Context;

public class ZubhiumSDK {

	private final Context context;
	private final String secretKey;

	private ZubhiumSDK(Context context, String secretKey) {
		this.context = context;
		this.secretKey = secretKey;
	}

	public static ZubhiumSDK getZubhiumSDKInstance(Context context, String secretKey) {
		return new ZubhiumSDK(context, secretKey);
	}
}
