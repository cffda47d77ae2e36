package com.google.android.gms.gcm;

/*
 * Stand-in for Google's messaging client (Google Cloud Messaging), which no registry serves.
 * Google's messaging servers are not rebuilt: register() hands out a registration id that stays
 * the same for this install and these senders, as the real one does, and no message ever arrives.
 */

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static final String PREFS = "gcm_stand_in";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * register() makes no network call and never throws IOException, unlike the real client, which
	 * asks Google's servers for the id.
	 */
	public String register(String... senderIds) throws IOException {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String key = "reg_id:" + TextUtils.join(",", senderIds);
		String regId = prefs.getString(key, null);
		if (regId == null) {
			regId = UUID.randomUUID().toString();
			prefs.edit().putString(key, regId).commit();
		}
		return regId;
	}
}
