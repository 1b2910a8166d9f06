/*
 * A process-wide singleton that decides which inbox message the banners show. It loads messages
 * through the SDK's inbox manager and prefetches images for those that have image URLs. It then
 * rotates through the full list on a repeating timer, broadcasting "OL_NEWBANNERMESSAGE" at each
 * step so resumed fragments render again. acquire and release count visible banners: the timer
 * advances only while the count is positive. A receiver that reloads messages on tracking or
 * session changes is registered when the count reaches one and removed when it returns to zero.
 */
package app.inbox2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.List;

import app.inbox.InboxMessage;
import app.inbox.InboxMessagesCallback;
import sdk.core.SdkInstance;
import logging.Logger2;

public class InboxManager {

    /**
     * Holds the list from the last load, which is replaced whole rather than edited.
     */
    private List messages;
    /**
     * Index into messages. It stays -1 until the first advance, and currentMessage maps -1 to 0.
     */
    private int currentIndex;
    /**
     * True only after a load returned no messages, and reset at the start of each load.
     */
    private boolean empty;

    private static InboxManager instance;

    private Context appContext;
    /**
     * The number of acquire calls not yet matched by a release. Fragments make these calls from
     * onResume and onPause.
     */
    private int visibleCount = 0;

    private CountDownTimer refreshTimer;

    private BroadcastReceiver trackingReceiver;


    protected InboxManager(Context context) {
        messages = new ArrayList();
        currentIndex = -1;
        empty = false;
        setContext(context);
        loadMessages();
    }

    private void advanceBanner() {
        // Wraps around: with three messages, index 2 advances to 3, which is reset to 0.
        currentIndex++;
        if(currentIndex>=messages.size()) {
            currentIndex=0;
        }
        Logger2.debug("Update InboxMessage Banners");
        Intent intent = new Intent("OL_NEWBANNERMESSAGE");
        appContext.sendBroadcast(intent);
    }

    /**
     * Only the first caller's context is kept, as its application context. Broadcasts and
     * receivers use it from then on.
     */
    public synchronized static InboxManager getInstance(Context context) {
        if(instance ==null) {
            instance = new InboxManager(context);
        }
        return instance;
    }

    private void loadMessages() {
        empty = false;
        currentIndex = -1;
        final InboxManager bannerManager = this;
        final app.inbox.InboxManager manager = SdkInstance.getInstance().getConfig();
        // Cancelling first stops the old list's rotation while the refresh is pending.
        cancelTimer();
        manager.refresh(new InboxMessagesCallback() {
            @Override
            public void onFailure(String msg) {
                // On failure the manager's previously held messages are used instead, so a refresh
                // error still shows what was loaded before.
                synchronized (bannerManager) {
                    onMessagesLoaded(manager.getMessages());
                }
            }
            @Override
            public void onSuccess(final List loaded) {
                // Synchronizing on this instance serializes result handling with acquire and
                // release.
                synchronized (bannerManager) {
                    onMessagesLoaded(loaded);
                }
            }
        });
    }

    private void onMessagesLoaded(final List loaded) {
        if(loaded == null || loaded.size()==0) {
            // No timer is started, but the broadcast still makes fragments switch to the empty
            // text.
            messages = loaded == null ? new ArrayList() : loaded;
            empty = true;
            Intent intent = new Intent("OL_NEWBANNERMESSAGE");
            appContext.sendBroadcast(intent);
            return;
        }
        // Messages with images are prefetched. The full list, including messages without images,
        // replaces the current one only when prefetching ends.
        List onlyImages = new ArrayList();
        for(Object object : loaded) {
            InboxMessage message = (InboxMessage) object;
            if(message.getImageUrl() != null && !"".equals(message.getImageUrl())) {
                onlyImages.add(message);
            }
        }
        if(onlyImages.size()==0) {
            messages = loaded;
            startRotation();
        } else {
            // This local array shadows the messages field, which is why the listener writes to
            // InboxManager.this.messages.
            InboxMessage[] messages = new InboxMessage[onlyImages.size()];
            messages = (InboxMessage[]) onlyImages.toArray(messages);
            BannerPrefetchTask task = new BannerPrefetchTask(new BannerPrefetchTask.PrefetchListener() {
                @Override
                public void onFinished() {
                    InboxManager.this.messages = loaded;
                    startRotation();
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messages);
        }
    }

    private void registerTrackingReceiver() {
        // Registering only when the count reaches one keeps the receiver from being registered
        // twice.
        if(visibleCount!= 1) return;
        final InboxManager manager = this;
        trackingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                manager.loadMessages();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pribelix.android.sdk.TRACKING_ID_CHANGED");
        filter.addAction("com.pribelix.android.sdk.SESSION_STARTED");
        appContext.registerReceiver(trackingReceiver, filter, android.content.Context.RECEIVER_NOT_EXPORTED);
    }

    private void startRotation() {
        cancelTimer();
        currentIndex = -1;
        advanceBanner();
        // With the default of 5 seconds the timer runs 5000 ms. onFinish restarts it, so it
        // repeats until cancelled but advances only while a banner is visible.
        int duration = BannerConfig.refreshIntervalSec * 1000;
        refreshTimer = new CountDownTimer(duration, duration) {
            public void onFinish() {
                if(visibleCount>0) {
                    advanceBanner();
                }
                start();
            }
            public void onTick(long millisUntilFinished) {}
        }.start();
    }

    private void cancelTimer() {
        if(refreshTimer!=null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void unregisterTrackingReceiver() {
        if(visibleCount!=0) return;
        try {
            appContext.unregisterReceiver(trackingReceiver);
        } catch (Exception ex) {
            // do nothing
        }
    }

    public void release() {
        synchronized (this) {
            visibleCount--;
            unregisterTrackingReceiver();
        }
    }

    public void acquire() {
        synchronized (this) {
            visibleCount++;
            registerTrackingReceiver();
        }
    }

    public InboxMessage currentMessage() {
        if(messages.size()<1) return null;
        // An index still at -1 before the first advance is treated as the first message.
        if(currentIndex<0) currentIndex = 0;
        return (InboxMessage)messages.get(currentIndex);
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setContext(Context context) {
        // The application context is kept so the singleton holds no activity.
        this.appContext = context.getApplicationContext();
    }
}
