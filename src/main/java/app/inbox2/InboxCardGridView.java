/*
 * Builds the inbox screen in code. A FrameLayout holds an empty-state text under a GridView, which
 * shows that text when the adapter has no cards. The shared InboxManager supplies the stored
 * messages at once and replaces them with the refreshed list when its callback fires, or re-reads
 * the stored ones on failure. CardAdapter turns each message into a colored card with an optional
 * image and its subject, and tapping a card starts the given detail activity.
 */
package app.inbox2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.inbox.InboxMessage;
import app.inbox.InboxMessagesCallback;
import sdk.core.SdkInstance;

/**
 * The inbox as a grid of cards, laid out by DefaultConfig; a card opens the detail activity with
 * the message's database id. It shows the stored messages at once and the synced ones when the
 * refresh comes back.
 */
public class InboxCardGridView {

    public View createView(Activity activity, Class detailActivity) {
        return createGridView(activity, detailActivity);
    }

    /**
     * detailActivity must be an Activity class; it receives the source name, the message's
     * database id and its message id as extras.
     */
    public View createGridView(final Activity activity, final Class detailActivity) {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.parseColor(DefaultConfig.backgroundColor));

        final TextView emptyView = new TextView(activity);
        emptyView.setText(DefaultConfig.emptyMessage);
        emptyView.setTextSize(DefaultConfig.textSizeSp);
        emptyView.setTextColor(Color.BLACK);
        emptyView.setGravity(Gravity.CENTER);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final GridView grid = new GridView(activity);
        grid.setNumColumns(DefaultConfig.gridColumns);
        // Spacing and padding are given in dp and converted for the display, so 8dp becomes 16px
        // at density 2.
        grid.setHorizontalSpacing(ImageUtils.dpToPx(DefaultConfig.gridSpacing, activity));
        grid.setVerticalSpacing(ImageUtils.dpToPx(DefaultConfig.gridSpacing, activity));
        int padding = ImageUtils.dpToPx(DefaultConfig.gridPadding, activity);
        grid.setPadding(padding, padding, padding, padding);
        // The grid hides itself and shows this text whenever the adapter has no items.
        grid.setEmptyView(emptyView);
        root.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final CardAdapter adapter = new CardAdapter(activity);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            InboxMessage message = adapter.getItem(position);
            Intent intent = new Intent(activity, detailActivity);
            intent.putExtra("SOURCE_VIEW", "Grid View");
            // Messages built by InboxMessage.fromJson carry -1 here.
            intent.putExtra("MESSAGE_DB_ID", message.getDbId());
            intent.putExtra("MESSAGE_ID", message.getMessageId());
            activity.startActivity(intent);
        });

        final app.inbox.InboxManager manager = SdkInstance.getInstance().getConfig();
        // Shows what is stored before the network answers, so the grid isn't blank during the
        // refresh.
        adapter.setMessages(manager.getMessages());
        manager.refresh(new InboxMessagesCallback() {
            @Override
            public void onSuccess(List<InboxMessage> messages) {
                // Runs on the main thread, as InboxMessagesCallback states, which
                // notifyDataSetChanged needs.
                adapter.setMessages(messages);
            }

            @Override
            public void onFailure(String errorMessage) {
                // On failure the stored list is shown again; the error text is dropped.
                adapter.setMessages(manager.getMessages());
            }
        });
        return root;
    }

    private static class CardAdapter extends BaseAdapter {

        private final Activity activity;
        private List<InboxMessage> messages = new ArrayList<>();

        CardAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Null becomes an empty list so getCount and getItem never dereference null. The given
         * list itself is kept, not copied.
         */
        void setMessages(List<InboxMessage> messages) {
            this.messages = messages != null ? messages : new ArrayList<InboxMessage>();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public InboxMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the database id as the item id, so the click listener's id argument is that row
            // id.
            return messages.get(position).getDbId();
        }

        /**
         * convertView is not reused: each call builds a new card, and a card whose image isn't
         * stored starts a new download.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InboxMessage message = getItem(position);
            int backgroundColor = Color.WHITE;
            int textColor = Color.BLACK;
            // Color.parseColor throws on null or unknown text such as "#12", and the catch then
            // keeps the default. Values like "#FF0000" or "red" are accepted.
            try {
                backgroundColor = Color.parseColor(message.getBackgroundColor());
            } catch (Exception ex) {
                // keeps white
            }
            try {
                textColor = Color.parseColor(message.getTextColor());
            } catch (Exception ex) {
                // keeps black
            }
            LinearLayout card = new LinearLayout(activity);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setGravity(Gravity.CENTER);
            card.setBackgroundColor(backgroundColor);
            card.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ImageUtils.dpToPx(DefaultConfig.gridItemHeight, activity)));

            if (DefaultConfig.showImages && message.getImageUrl() != null && !"".equals(message.getImageUrl())) {
                final ImageView imageView = new ImageView(activity);
                // Height 0 with weight 1 lets the image take whatever card height the subject text
                // leaves.
                card.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                final int width = ImageUtils.dpToPx(DefaultConfig.gridItemWidth, activity);
                // The image box is half the card height: 200dp at density 2 gives 400px cards and
                // 200px-high images.
                final int height = ImageUtils.dpToPx(DefaultConfig.gridItemHeight, activity) / 2;
                // A bitmap the manager already holds is scaled and set at once. Otherwise the
                // image is downloaded on the shared thread pool so several cards load in parallel,
                // and a null result leaves the image empty.
                Bitmap stored = SdkInstance.getInstance().getConfig().getMessageImage(message);
                if (stored != null) {
                    imageView.setImageBitmap(ImageUtils.scaleBitmap(stored, width, height, ImageUtils.ScaleMode.FIT));
                } else {
                    new ImageLoadTask(result -> {
                        if (result != null) {
                            imageView.setImageBitmap(ImageUtils.scaleBitmap(result, width, height, ImageUtils.ScaleMode.FIT));
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{message.getImageUrl()});
                }
            }
            // Added after the image so the subject sits below it.
            TextView subject = new TextView(activity);
            subject.setText(message.getSubject());
            subject.setTextColor(textColor);
            subject.setTextSize(DefaultConfig.textSizeSp);
            subject.setGravity(Gravity.CENTER);
            card.addView(subject);
            return card;
        }
    }
}
