package com.obrinia.core.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts one JSON message to ConstantCore.API_HOST on a worker thread and hands the reply body to
 * the listener on the main thread: null when the message is null or empty, or when no reply came.
 */
public class ObriniaClient extends AsyncTask<String, Void, String> {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient httpClient = new OkHttpClient();

    private final OnSocketCompleted listener;
    private final Context context;

    public ObriniaClient(OnSocketCompleted listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... messages) {
        String message = messages[0];
        if (message == null || message.isEmpty()) {
            return null;
        }
        RequestBody body = RequestBody.create(JSON, message);
        Request request = new Request.Builder().url(ConstantCore.API_HOST).post(body).build();
        try (Response response = httpClient.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException | IllegalArgumentException e) {
            Log.d("ObriniaClient", "no reply: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.OnSocketCompleted(result);
    }
}
