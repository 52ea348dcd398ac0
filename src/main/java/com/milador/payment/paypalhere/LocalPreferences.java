package com.milador.payment.paypalhere;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the mid-tier credentials (access token, refresh URL, environment) from the sign-in page,
 * one set for sandbox and one for live, in a private preferences file. A value never stored reads
 * as null, which PaypalHere takes as "sign in again".
 */
public class LocalPreferences {

    private static final String PREF_NAME = "paypalHereMidtier";

    private static final String SANDBOX_ACCESS_TOKEN = "sandboxMidtierAccessToken";
    private static final String SANDBOX_REFRESH_URL = "sandboxMidtierRefreshUrl";
    private static final String SANDBOX_ENV = "sandboxMidtierEnv";
    private static final String LIVE_ACCESS_TOKEN = "liveMidtierAccessToken";
    private static final String LIVE_REFRESH_URL = "liveMidtierRefreshUrl";
    private static final String LIVE_ENV = "liveMidtierEnv";

    private LocalPreferences() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The three values are written together with commit, so they are stored when the call returns.
     */
    private static void store(Context context, String tokenKey, String accessToken, String refreshUrlKey,
                              String refreshUrl, String envKey, String env) {
        preferences(context).edit()
                .putString(tokenKey, accessToken)
                .putString(refreshUrlKey, refreshUrl)
                .putString(envKey, env)
                .commit();
    }

    public static void storeSandboxMidTierCredentials(Context context, String accessToken, String refreshUrl, String env) {
        store(context, SANDBOX_ACCESS_TOKEN, accessToken, SANDBOX_REFRESH_URL, refreshUrl, SANDBOX_ENV, env);
    }

    public static void storeLiveMidTierCredentials(Context context, String accessToken, String refreshUrl, String env) {
        store(context, LIVE_ACCESS_TOKEN, accessToken, LIVE_REFRESH_URL, refreshUrl, LIVE_ENV, env);
    }

    public static String getSandboxMidtierAccessToken(Context context) {
        return preferences(context).getString(SANDBOX_ACCESS_TOKEN, null);
    }

    public static String getSandboxMidtierRefreshUrl(Context context) {
        return preferences(context).getString(SANDBOX_REFRESH_URL, null);
    }

    public static String getSandboxMidtierEnv(Context context) {
        return preferences(context).getString(SANDBOX_ENV, null);
    }

    public static String getLiveMidtierAccessToken(Context context) {
        return preferences(context).getString(LIVE_ACCESS_TOKEN, null);
    }

    public static String getLiveMidtierRefreshUrl(Context context) {
        return preferences(context).getString(LIVE_REFRESH_URL, null);
    }

    public static String getLiveMidtierEnv(Context context) {
        return preferences(context).getString(LIVE_ENV, null);
    }
}
