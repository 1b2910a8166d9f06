/*
 * Downloads banner images in the background before rotation starts, so InboxBannerFragment can
 * later read them without waiting from the app.inbox InboxManager returned by getConfig.
 * doInBackground sends one asynchronous OkHttp request for each message that has an image URL and
 * no stored image. Each message counts down a shared latch, and the task waits on that latch for a
 * bounded time. onPostExecute then calls the listener on the main thread, whether or not every
 * image arrived.
 */
package app.inbox2;

import app.inbox.InboxMessage;
import app.inbox.InboxManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sdk.core.SdkInstance;
import logging.Logger2;

class BannerPrefetchTask extends AsyncTask {

    interface PrefetchListener {
        void onFinished();
    }

    private PrefetchListener listener;

    public BannerPrefetchTask(PrefetchListener listener) {
        this.listener = listener;
    }

    protected Void prefetchImages(InboxMessage... messages) {
        final InboxManager manager = SdkInstance.getInstance().getConfig();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.callTimeout(10, TimeUnit.SECONDS);
        builder.followRedirects(true);
        OkHttpClient httpClient = builder.build();
        // Every message must count down exactly once, whether it is skipped, already stored,
        // failed or decoded. With no messages the count starts at zero and await returns at once.
        final CountDownLatch latch = new CountDownLatch(messages.length);
        for(final InboxMessage message : messages) {
            String imageUrl = message.getImageUrl();
            if(imageUrl != null && !"".equals(imageUrl)) {
                // An image already stored for this message needs no request, so it is counted down
                // and skipped.
                if (manager.getMessageImage(message)!=null) {
                    latch.countDown();
                    continue;
                }
                Request request = new Request
                        .Builder()
                        .url(imageUrl)
                        .build();
                Call call = httpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        latch.countDown();
                        Logger2.error("Failed to retrieve image: "+e.getMessage(), e);
                    }
                    @Override
                    public void onResponse(Call call, Response response) {
                        Bitmap bitmap = null;
                        try {
                            bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                        } catch (Exception e) {
                            Logger2.error("Failed to retrieve image: "+e.getMessage(), e);
                        } finally {
                            // Closing in finally releases the connection even when decoding
                            // throws.
                            response.close();
                        }
                        // Only a decoded bitmap is stored in the manager; a failed one still counts down.
                        if(bitmap!=null) {
                            manager.addImage(message, bitmap);
                        }
                        latch.countDown();
                    }
                });
            } else {
                latch.countDown();
            }
        }
        try {
            // Waits at most 30 seconds. After that, or on interruption, the task returns and the
            // listener runs with whatever images are stored so far, while requests still in flight
            // may store images later.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            // do nothing
        }
        return null;
    }

    protected void notifyFinished(Void result) {
        listener.onFinished();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The caller must pass an InboxMessage[] as the varargs array, as InboxManager does; any
        // other array type fails this cast.
        return prefetchImages((InboxMessage[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyFinished((Void)result);
    }
}
