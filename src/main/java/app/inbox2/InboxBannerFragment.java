/*
 * Shows one rotating banner at a time in a single row. While resumed, the fragment holds a count
 * on the shared InboxManager through acquire and release and listens for the "OL_NEWBANNERMESSAGE"
 * broadcast. Each broadcast and each resume rebuilds the row from InboxManager, showing either the
 * empty-inbox text or an InboxCardView for the current message. An optional InboxStateListener
 * hears onRenderStart and onRenderEnd around the first completed render after creation or onStop.
 * Tapping a banner opens the activity that BannerConfig chooses, passing the message's ids.
 */
package app.inbox2;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.inbox.InboxMessage;
import sdk.core.SdkInstance;

public class InboxBannerFragment extends Fragment {

    /**
     * Saved in onAttach and used both as the InboxManager context and to start activities from a
     * tapped card.
     */
    private Activity activity;
    private BroadcastReceiver receiver;

    /**
     * Makes the listener hear one start and end pair. onStop clears it, so the next visible period
     * reports again.
     */
    private boolean notified = false;

    private InboxStateListener listener;

    public void setListener(InboxStateListener listener) {
        this.listener = listener;
    }


    /**
     * Runs on the main thread, from onResume and from the broadcast receiver registered with the
     * fragment's activity.
     */
    private void renderContent() {
        LinearLayout layout = (LinearLayout)getView();
        FragmentActivity context = getActivity();
        // The empty check comes first, so the empty text shows even though currentMessage would
        // return null for an empty list.
        if(InboxManager.getInstance(this.activity).isEmpty()) {
            if (!notified && listener != null) {
                listener.onRenderStart();
            }
            layout.removeAllViewsInLayout();
            TextView textView = new TextView(context);
            // The empty text uses the same height as a banner card, so the row keeps its size when
            // switching between states.
            textView.setHeight(ImageUtils.dpToPx(BannerConfig.cardHeightDp, context));
            textView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            textView.setTextSize(BannerConfig.textSizeSp);
            textView.setTextColor(Color.parseColor("#000000"));
            textView.setText(BannerConfig.emptyMessage);
            layout.addView(textView);
            if (!notified && listener != null) {
                listener.onRenderEnd();
            }
            // Here notified is set even with no listener. In the card path below, it is set only
            // after notifying a listener.
            notified = true;
            return;
        }
        InboxMessage message = InboxManager.getInstance(this.activity).currentMessage();
        // Null means no messages have been stored yet, for example while images are still being
        // prefetched, and the current content is left in place.
        if(message==null) return;
        InboxCardView view = new InboxCardView(context, message);
        // The old content is removed before the new card is added, so the row holds one card at a
        // time.
        if(layout!=null) {
            layout.removeAllViewsInLayout();
            if (!notified && listener != null) {
                listener.onRenderStart();
            }
            layout.addView(view);
            if (!notified && listener != null) {
                listener.onRenderEnd();
                notified = true;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is created once per fragment instance and registered again on each resume.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                renderContent();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        // LayoutTransition animates views being added to or removed from the row.
        layout.setLayoutTransition(new LayoutTransition());
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the acquire in onResume, so InboxManager's count drops to zero when no banner
        // is showing. At zero the rotation stops advancing and the tracking receiver is removed.
        InboxManager.getInstance(this.activity).release();
        try {
            // unregisterReceiver throws if the receiver is not registered, and that exception is
            // ignored.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception ex) {
            // do nothing
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getActivity();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        context.registerReceiver(receiver, new IntentFilter("OL_NEWBANNERMESSAGE"),
                android.content.Context.RECEIVER_NOT_EXPORTED);
        InboxManager.getInstance(this.activity).acquire();
        // Rendering at once shows the current state without waiting for the next rotation
        // broadcast.
        renderContent();
    }

    @Override
    public void onStop() {
        super.onStop();
        notified = false;
    }

    /**
     * A horizontal banner row BannerConfig.cardHeightDp high, with a weighted image area followed
     * by a weighted text area, both in the message's background color.
     */
    class InboxCardView extends LinearLayout {

        /**
         * Feeds toString, which names the card by its subject.
         */
        String subject;

        public InboxCardView(final Context context, final InboxMessage message) {
            super(context);
            final InboxCardView tickerCard = this;
            // Converted from dp to pixels once and reused for the row height and the image bounds.
            int cardHeight = ImageUtils.dpToPx(BannerConfig.cardHeightDp, context);
            int backgroundColor = Color.parseColor("#ffffff");
            try {
                backgroundColor = Color.parseColor(message.getBackgroundColor());
            } catch (Exception ex) {
                // do nothing
            }
            int textColor = Color.parseColor("#000000");
            try {
                textColor = Color.parseColor(message.getTextColor());
            } catch (Exception ex) {
                // do nothing
            }
            subject = message.getSubject();

            tickerCard.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(final View v) {
                    Intent intent;
                    if(BannerConfig.tickerMode) {
                        intent = new Intent(context, BannerConfig.detailActivity);
                        intent.putExtra("SOURCE_VIEW", "Ticker View");
                    } else {
                        intent = new Intent(context, BannerConfig.gridActivity);
                    }
                    // The database id and message id let the opened activity find the message. The
                    // ticker path also names its source view.
                    intent.putExtra("MESSAGE_DB_ID", message.getDbId());
                    intent.putExtra("MESSAGE_ID", message.getMessageId());
                    // Started from the attached activity field rather than from the view's
                    // context.
                    activity.startActivity(intent);
                }
            });
            tickerCard.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    cardHeight
            ));
            tickerCard.setBackgroundColor(backgroundColor);
            tickerCard.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout imageLayout = new LinearLayout(context);
            tickerCard.addView(imageLayout);
            imageLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1.8f
            ));
            imageLayout.setGravity(Gravity.CENTER);
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundColor(backgroundColor);
            imageLayout.addView(imageView);
            imageView.setPadding(0,0,10,0);
            if(message.getImageUrl() != null && !"".equals(message.getImageUrl())) {
                // Images come only from what BannerPrefetchTask stored in the SDK inbox manager.
                // No download happens here, so a missing image leaves the view blank.
                Bitmap bitmap = SdkInstance.getInstance().getConfig().getMessageImage(message);
                if(bitmap!= null) {
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    Point displaySize = ImageUtils.getDisplaySize(display);
                    if(BannerConfig.useRatioImage) {
                        // In ratio mode, a 1080-pixel-wide display and a 150-pixel card give
                        // bounds of 350 x 140 (1080 / 3 - 10, and 150 - 10).
                        bitmap = ImageUtils.scaleBitmap(bitmap, (displaySize.x / 3) - 10, cardHeight - 10, ImageUtils.ScaleMode.FIT);
                    } else {
                        // Otherwise the fixed dp sizes from BannerConfig are converted to pixels.
                        bitmap = ImageUtils.scaleBitmap(bitmap,
                                ImageUtils.dpToPx(BannerConfig.imageWidthDp, context),
                                ImageUtils.dpToPx(BannerConfig.imageHeightDp, context),
                                ImageUtils.ScaleMode.FIT);
                    }
                    imageView.setImageBitmap(bitmap);
                }
            }

            LinearLayout textLayout = new LinearLayout(context);
            tickerCard.addView(textLayout);
            textLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1
            ));
            textLayout.setVerticalGravity(Gravity.CENTER);
            textLayout.setHorizontalGravity(Gravity.START);

            TextView textView = new TextView(context);
            textLayout.addView(textView);
            textView.setPadding(10,0,0,0);
            textView.setText(message.getSubject());
            textView.setBackgroundColor(backgroundColor);
            textView.setTextColor(textColor);
            // The size is in sp, so it follows the user's font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, BannerConfig.textSizeSp);
            textView.setTypeface(null, Typeface.BOLD);
        }

        @Override
        public String toString() {
            return "InboxCardBannerFragment{" +
                    "subject='" + subject + '\'' +
                    '}';
        }
    }
}
