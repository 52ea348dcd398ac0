/*
 * Builds one Retrofit client and ApiService on first use and returns the same objects on every
 * later call, so the first Context passed is the one used. getInstance creates the session,
 * constant and utility objects that the request interceptor reads. It then builds an OkHttp client
 * that logs bodies only in debuggable builds, adds a VERSION header to every request and,
 * depending on the path, adds the stored token, device id and driver id. getRetroWS creates the
 * ApiService implementation from that Retrofit instance.
 */
package com.milador.retro;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milador.util.Constant;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroController {

    /**
     * Cached ApiService, built once by getRetroWS.
     */
    private static ApiService retroWS;

    private static Retrofit retrofit;

    /**
     * Set on first build and read by the interceptor on every request, so header values always
     * come from the current session.
     */
    private static Constant constant;

    private static SessionManager objSessionManager;

    private static Utils objUtils;

    private static String HEADER_VERSION="VERSION";

    /**
     * Private constructor: only the static methods are used.
     */
    private RetroController() {
    }

    /**
     * If building throws, the error is printed and retrofit stays null. This call then returns
     * null, and the next call tries again.
     */
    public static Retrofit getInstance(Context context) {
        if (retrofit == null) {
            try {

                constant = new Constant();

                objSessionManager = new SessionManager(context);

                objUtils = new Utils(context);

                // Retrofit requires a base URL ending in a slash, so relative paths resolve
                // beneath it. With the default, "login" becomes .../v1.0/api/login. A property
                // value without the trailing slash makes build throw, and getInstance returns
                // null.
                String BASE_URL = System.getProperty("milador.api.url", "https://api.rideservice.example/v1.0/api/");
                LogUtil.e("<<BASE URL>> " + BASE_URL);

                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                // Checks the debuggable flag at run time, so release builds log nothing and debug
                // builds log full bodies.
                boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                httpLoggingInterceptor.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

                // The logging interceptor is added first, so it records each request before the
                // next interceptor adds its headers. Both interceptors run for every request,
                // including calls to full URLs.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .addInterceptor(httpLoggingInterceptor)
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain.request();

                                Request.Builder newRequest = request.newBuilder()
                                        .method(request.method(), request.body());

                                // addHeader appends rather than replaces, so a VERSION header
                                // already on the request is sent twice.
                                newRequest.addHeader(HEADER_VERSION, "1.0.0");

                                // encodedPath includes the base path, such as /v1.0/api/login, and
                                // the match is by substring. Any path containing login, usersignup
                                // or checkemail is sent without the token. checkverifycode is not
                                // in this list.
                                if (!request.url().encodedPath().contains("login") && !request.url().encodedPath().contains("usersignup") && !request.url().encodedPath().contains("checkemail")) {
                                    // The token is read from the session on each request, so a
                                    // token saved after login is used without rebuilding the
                                    // client. A null token adds no header.
                                    if (objSessionManager.getStringDetail(constant.KEY_SECURETOKEN) != null) {
                                        newRequest.addHeader(constant.KEY_SECURETOKEN, objSessionManager.getStringDetail(constant.KEY_SECURETOKEN));
                                    }
                                }

                                if (!request.url().encodedPath().contains("login") && !request.url().encodedPath().contains("usersignup") && !request.url().encodedPath().contains("checkverifycode")
                                        && !request.url().encodedPath().contains("checkemail")) {
                                    // OkHttp rejects a null header value, so getDeviceID must
                                    // return a value here. The token and driver id, by contrast,
                                    // are checked first.
                                    newRequest.addHeader("deviceid", objUtils.getDeviceID());

                                    if (objSessionManager.getStringDetail(constant.KEY_DRIVER_ID) != null) {
                                        newRequest.addHeader("userid", objSessionManager.getStringDetail(constant.KEY_DRIVER_ID));
                                    }
                                }

                                return chain.proceed(newRequest.build());
                            }
                        })
                        .connectTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                        .readTimeout(Constant.READ_TIMEOUT, TimeUnit.SECONDS)
                        .writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.SECONDS)
                        .build();


                // Lenient parsing lets Gson accept replies that are not strict JSON, instead of
                // failing the call.
                Gson gson = new GsonBuilder()
                        .setLenient()
                        .create();

                retrofit = new Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(okHttpClient)
                        .build();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retrofit;
    }

    /**
     * If getInstance returns null, calling create on it throws, and that error is caught. This
     * method then returns null and tries again on the next call.
     */
    public static ApiService getRetroWS(Context context) {
        if (retroWS == null) {
            try {
                retroWS = getInstance(context).create(ApiService.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return retroWS;
    }
}
