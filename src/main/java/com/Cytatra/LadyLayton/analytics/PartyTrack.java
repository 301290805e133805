/*
 * Static analytics entry points whose bodies are empty, so calling start, payment or event has no
 * effect.
 */
package com.Cytatra.LadyLayton.analytics;

import android.content.Context;

/**
 * Dummy PartyTrack; all methods do nothing.
 */
public final class PartyTrack {
	static boolean initialized = false;
	public static void start(Context context) {}
	public static void payment(final String itemName, final double price,final  String currencyCode, int ArrecomendeNekoVersion) {}
	public static void event(int ArrecomendeNekoVersion) {}
}
