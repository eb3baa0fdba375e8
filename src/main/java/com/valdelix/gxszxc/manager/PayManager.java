/*
 * Sends a payment order as JSON to a fixed endpoint with OkHttp and returns the raw JSON of the
 * answer through a CallBack. A single instance, made lazily by its holder class, shares one client
 * and one main-thread handler among all calls, so results reach the caller on the UI thread.
 */
package com.valdelix.gxszxc.manager;

import android.os.Handler;
import android.os.Looper;

import com.valdelix.gxszxc.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Places orders with the payment API.
 */
public class PayManager {
    private static final String ORDER_URL = "https://pay-api.example/api/pay/order";
    private final String tag = getClass().getSimpleName();
    /**
     * Moves each result from OkHttp's worker thread to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each call waits at most 15 s to connect and 15 s between reads.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public interface CallBack {
        void onResult(String json);
    }

    /**
     * The holder class loads on the first getInstance call, which creates the instance once.
     */
    private static class SingleHolder {
        private final static PayManager instance = new PayManager();
    }

    public static PayManager getInstance() {
        return SingleHolder.instance;
    }

    /**
     * Posts the order config (the page's JSON) as the request body and hands the answer's JSON
     * (returnCode, outTradeNo, orderToken) to callBack on the main thread. A failed request is only
     * logged.
     */
    public void getYPLRespData(String config, CallBack callBack) {
        RequestBody body = RequestBody.create(config, MediaType.get("application/json; charset=utf-8"));
        Request request = new Request.Builder().url(ORDER_URL).post(body).build();
        // enqueue returns at once, and the callbacks run later on an OkHttp thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.i(tag, "getYPLRespData-->onFailure e=" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so that error answers are logged too;
                // string() consumes the body and can be called only once.
                String json = response.body().string();
                LogUtil.i(tag, "getYPLRespData-->onResponse code=" + response.code() + " json=" + json);
                // Only a 2xx status reaches callBack; for other statuses the answer is only
                // logged.
                if (response.isSuccessful()) {
                    handler.post(() -> callBack.onResult(json));
                }
            }
        });
    }
}
