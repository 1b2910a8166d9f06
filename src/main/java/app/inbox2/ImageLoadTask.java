/*
 * Loads one image URL into a Bitmap off the main thread and hands it to a listener on the main
 * thread. BitmapCache is checked first. On a miss the image is downloaded synchronously with
 * OkHttp, decoded, and cached under its URL, so later cards with the same URL skip the network.
 * Every failure path, including an empty URL, ends in a null result.
 */
package app.inbox2;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import logging.Logger2;

class ImageLoadTask extends AsyncTask {

    interface ResultListener {
        void onBitmapLoaded(Bitmap result);
    }

    private ResultListener listener;

    public ImageLoadTask(ResultListener listener) {
        this.listener = listener;
    }

    protected Bitmap loadBitmap(String... urls) {
        // Only the first URL is used, and callers pass a one-element array.
        String url = urls[0];
        if(url == null || "".equals(url)) return null;
        Bitmap bitmap = BitmapCache.get(url);
        if(bitmap!=null) return bitmap;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followRedirects(true);
        builder.callTimeout(10, TimeUnit.SECONDS);
        OkHttpClient httpClient = builder.build();
        Request request = new Request.Builder().url(url).build();
        try {
            // try-with-resources closes the response on every path, including the early return. A
            // non-2xx status falls through to null.
            try (Response response = httpClient.newCall(request).execute()) {
            if(response.isSuccessful()) {
                bitmap = null;
                // Catching Throwable also turns errors such as OutOfMemoryError while decoding a
                // large image into a null result.
                try {
                    bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                } catch (Throwable t) {
                    Logger2.error("Failed to retrieve image: " + t.getMessage(), t);
                }
                if (bitmap != null) {
                    BitmapCache.put(url, bitmap);
                    return bitmap;
                }
            }
            }
        } catch (IOException ex) {
            Logger2.error("Failed to retrieve image: " + ex.getMessage(), ex);
        }
        return null;
    }

    protected void deliverResult(Bitmap result) {
        listener.onBitmapLoaded(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadBitmap((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Bitmap)result);
    }
}
