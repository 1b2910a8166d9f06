/*
 * Exercises the inbox feature end to end in Robolectric against a local SDK backend that setUp
 * seeds with messages 11 and 12. The tests cover four things: syncing and local caching, the order
 * of storing a message and counting down its latch, the rotating banner fragment leading into the
 * card detail screen, and the offers grid opening a detail. Helpers build message JSON, turn the
 * asynchronous refresh into a blocking call, and walk view trees depth first to pull out texts or
 * the first view of a given type.
 */
package app.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pribelix.android.sdk.inbox.view.InboxCardDetailActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.inbox2.ActionDialog;
import app.inbox2.InboxBannerFragment;
import sdk.core.SdkImpl;
import sdk.core.SdkTestSupport;
import sdkserver.SdkBackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InboxTest {

    private SdkBackendServer server;

    @Before
    public void setUp() throws Exception {
        // Every test starts from this server with the two seeded offers, and tearDown hands it
        // back through SdkTestSupport.release.
        server = SdkTestSupport.server();
        server.putMessage(message(11, "Free coffee", "https://example.org/coffee"));
        server.putMessage(message(12, "Half-price museum", "https://example.org/museum"));
    }

    @After
    public void tearDown() {
        SdkTestSupport.release();
    }

    /**
     * For example, message(11, ...) gives message_id "m11", action_label "offer-11", tracking_name
     * "track-11" and html "<p>Free coffee today</p>". The banner test later looks for the "subject
     * today" text in the WebView.
     */
    private static JSONObject message(long id, String subject, String url) throws Exception {
        return new JSONObject().put("id", id).put("message_id", "m" + id).put("subject", subject)
                .put("html", "<p>" + subject + " today</p>").put("button_text", "Get it")
                .put("action_label", "offer-" + id).put("action_url", url).put("tracking_name", "track-" + id)
                .put("background_color", "#FFFFEE").put("text_color", "#202020");
    }

    /**
     * Turns the callback-based refresh into a blocking call. The AtomicReference lets the callback
     * store its result from another thread. A failure stores an empty list so the wait still ends,
     * which means a failure looks the same as an empty inbox.
     */
    private List<InboxMessage> refresh(InboxManager manager) {
        AtomicReference<List<InboxMessage>> result = new AtomicReference<>();
        manager.refresh(new InboxMessagesCallback() {
            @Override
            public void onSuccess(List<InboxMessage> messages) {
                result.set(messages);
            }

            @Override
            public void onFailure(String errorMessage) {
                result.set(new ArrayList<>());
            }
        });
        SdkTestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void inboxSyncsWithTheServer() {
        InboxManager manager = SdkTestSupport.sdk().getConfig();

        List<InboxMessage> messages = refresh(manager);

        assertEquals(2, messages.size());
        assertEquals(2, manager.getMessages().size());
        // Counts recorded requests under this prefix whose path ends in /rich/mailbox. Exactly one
        // after the first refresh shows that the sync reached the server.
        assertEquals(1, server.received("/rich/YOUR_APP_KEY/").stream().filter(r -> r.path.endsWith("/rich/mailbox")).count());
        // within the config's sync time limit the stored copy is served without asking the server
        refresh(manager);
        // The count is still one, so the second refresh did not fetch the mailbox again.
        assertEquals(1, server.received("/rich/YOUR_APP_KEY/").stream().filter(r -> r.path.endsWith("/rich/mailbox")).count());
    }

    @Test
    public void aDownloadedMessageIsStoredBeforeItsCountIsReleased() throws Exception {
        InboxManager manager = SdkTestSupport.sdk().getConfig();
        String userId = "user-1";
        AtomicReference<Integer> storedAtRelease = new AtomicReference<>();
        // This latch subclass records how many rows the database holds for userId at the moment
        // countDown is called. That checks the ordering: if the count ran before the insert, the
        // snapshot would be 0.
        java.util.concurrent.CountDownLatch messagesLatch = new java.util.concurrent.CountDownLatch(1) {
            @Override
            public void countDown() {
                app.data.InboxDatabase db = new app.data.InboxDatabase(manager.context);
                storedAtRelease.set(db.queryMessages(userId).size());
                db.close();
                super.countDown();
            }
        };
        // The SyncCallback gets its own latch, separate from messagesLatch, so only the listener's
        // release triggers the snapshot.
        SyncCallback sync = new SyncCallback(manager, null, userId, new java.util.concurrent.CountDownLatch(1));

        new MessageListener(sync, messagesLatch).onMessage(InboxMessage.fromJson(message(13, "Tram tour", "https://example.org/tour"), 0));

        // Exactly one stored row at release time means message 13 was written before the latch
        // opened. This assumes user-1 has no rows beforehand.
        assertEquals(Integer.valueOf(1), storedAtRelease.get());
    }

    @Test
    public void bannerShowsRotatesAndOpensTheCard() throws Exception {
        // Encodes a small 8x4 PNG and serves it so the detail screen has a real image to load.
        // Both messages are put again with the same ids 11 and 12, now carrying image_url.
        android.graphics.Bitmap art = android.graphics.Bitmap.createBitmap(8, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        art.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        String imageUrl = server.putImage("offer.png", png.toByteArray());
        server.putMessage(message(11, "Free coffee", "https://example.org/coffee").put("image_url", imageUrl));
        server.putMessage(message(12, "Half-price museum", "https://example.org/museum").put("image_url", imageUrl));
        SdkImpl sdk = SdkTestSupport.sdk();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout container = new LinearLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        InboxBannerFragment banner = new InboxBannerFragment();
        // commitNow attaches the fragment right away, so banner.getView() can be polled at once.
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), banner).commitNow();

        // Waits until the banner shows a first text that does not start with "No offers", meaning
        // the messages have arrived.
        SdkTestSupport.waitFor(() -> bannerText(banner) != null && !bannerText(banner).startsWith("No offers"));
        String first = bannerText(banner);
        // Moves the main looper forward five seconds. The assertion below requires the shown
        // subject to have changed within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String second = bannerText(banner);
        assertTrue(first + " then " + second, !first.equals(second));

        ((ViewGroup) banner.getView()).getChildAt(0).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(InboxCardDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Ticker View", opened.getStringExtra("SOURCE_VIEW"));

        // Starts the detail activity from the captured intent, so it gets the same extras the
        // banner passed.
        Activity detail = Robolectric.buildActivity(InboxCardDetailActivity.class, opened).setup().get();
        View content = detail.findViewById(android.R.id.content);
        assertTrue(texts(content).contains(second));
        android.widget.ImageView image = find(content, android.widget.ImageView.class);
        SdkTestSupport.waitFor(() -> image.getDrawable() != null);
        android.webkit.WebView html = find(content, android.webkit.WebView.class);
        // The WebView must have been loaded with the message html, which contains "subject today"
        // as built by message().
        assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains(second + " today"));
        Button action = find(content, Button.class);
        assertEquals("Get it", action.getText().toString());
        action.performClick();
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Checking only the prefix works whichever offer was opened, since both action URLs share
        // it.
        assertTrue(browser.getData().toString().startsWith("https://example.org/"));
        SdkTestSupport.waitFor(() -> server.received("/events/").stream()
                .anyMatch(r -> r.json().optString("event_type").equals("ButtonClick")));
        // opening the card marked it read on the server
        long id = second.equals("Free coffee") ? 11 : 12;
        String device = app.storage.LocalStorage.getInstance(detail).getUserId();
        SdkTestSupport.waitFor(() -> server.isRead(device, id));
    }

    @Test
    public void specialOffersGridOpensTheDetail() {
        // The returned instance is not used; only the effects of the call matter before the dialog
        // is added.
        SdkTestSupport.sdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        // Uses the platform FragmentManager because this host is a plain Activity, not a
        // FragmentActivity.
        host.getFragmentManager().beginTransaction().add(container.getId(), new ActionDialog()).commitNow();

        GridView grid = find(container, GridView.class);
        SdkTestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
        // Clicks position 1, the second item, passing its adapter view and item id just as a real
        // tap would.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getAdapter().getItemId(1));

        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(InboxCardDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The -1 default makes the assertion fail when the extra is missing, unless the item id
        // itself is -1.
        assertEquals((int) grid.getAdapter().getItemId(1), opened.getIntExtra("MESSAGE_DB_ID", -1));
    }

    /**
     * Returns null while the fragment has no view or no text yet. Otherwise it returns the first
     * text found in depth-first order.
     */
    private static String bannerText(InboxBannerFragment banner) {
        if (banner.getView() == null) {
            return null;
        }
        List<String> texts = texts(banner.getView());
        return texts.isEmpty() ? null : texts.get(0);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Button is excluded because it extends TextView, so button labels such as "Get it" never
        // appear in the results.
        if (view instanceof TextView && !(view instanceof Button)) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Children are visited in index order, so the list follows depth-first pre-order
            // layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Returns the view itself if it matches, otherwise the first match found depth first, or null
     * when the tree has none. Callers that use the result without checking assume such a view
     * exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
