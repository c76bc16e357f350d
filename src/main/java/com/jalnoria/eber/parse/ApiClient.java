/*
 * Builds the Retrofit and OkHttp objects the app uses to call its server, and wraps JSON, text and
 * file values as request bodies for those calls. getRetrofit caches one shared Retrofit built from
 * the base URL that getBaseUrl picks, while createRetrofit builds an uncached one for any URL it
 * is given. Gson is likewise made once and reused.
 */
package com.jalnoria.eber.parse;

import android.content.Context;
import android.util.Log;

import com.jalnoria.eber.utils.AppLog;
import com.google.gson.Gson;
import com.zaincar.client.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import org.json.JSONObject;

public class ApiClient {
    private static Retrofit retrofit = null;
    private static Gson gson;
    public static MediaType mediaTypeAny = MediaType.parse("placeholder/*");
    private static MediaType multipartMediaType = MediaType.parse("multipart/form-data");
    public static String baseUrl = "";

    /**
     * Built only on the first call, so changing baseUrl afterwards does not affect the cached
     * instance. The connect timeout is 60 seconds; write and read are 50.
     */
    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client;
            client = new okhttp3.OkHttpClient().newBuilder().connectTimeout(60, TimeUnit
                    .SECONDS)
                    .writeTimeout(50, TimeUnit
                            .SECONDS)
                    .readTimeout(50, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(getBaseUrl())
                    .build();
        }
        return retrofit;
    }

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * An empty baseUrl falls back to the fixed server address; any other value is logged and
     * returned unchanged.
     */
    public static String getBaseUrl() {
        if (!baseUrl.equals("")) {
            Log.d("ApiClientJava", "mainUrl");
            Log.d("ApiClientJava", baseUrl);

            return baseUrl;
        } else {
            Log.d("ApiClientJava", "NormalUrl");

            return "https://server.example/";
        }
    }

    /**
     * The JSON text is sent as a single part labelled with the multipart form-data type.
     */
    public static RequestBody createJsonBody(JSONObject jsonObject) {

        return RequestBody.create(jsonObject.toString(), multipartMediaType);
    }

    public static MultipartBody.Part createFilePart(Context context, String filepath, String fileRequestKey) {
        File file = null;
        try {
            // new File throws NullPointerException only when filepath is null, which is the case
            // caught here.
            file = new File(filepath);
        } catch (NullPointerException e) {
            AppLog.logException("ApiClientJava", e);
            // No file part: Retrofit leaves a null part out of the request.
            return null;
        }
        RequestBody requestBody = RequestBody.create(file, mediaTypeAny);
        // The part's filename is the app name string resource, not the file's own name.
        return MultipartBody.Part.createFormData(fileRequestKey, context.getResources().getString(R.string.app_name), requestBody);
    }

    public static RequestBody createTextBody(Object value) {
        return RequestBody.create(String.valueOf(value), multipartMediaType);
    }

    /**
     * Builds a new client on each call, with the same timeouts as getRetrofit but only the Gson
     * converter.
     */
    public Retrofit createRetrofit(String url) {
        OkHttpClient client;
        client = new okhttp3.OkHttpClient().newBuilder().connectTimeout(60, TimeUnit
                .SECONDS)
                .writeTimeout(50, TimeUnit
                        .SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .client(client)

                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(url)
                .build();
    }
}
