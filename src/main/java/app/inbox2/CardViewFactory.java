/*
 * Builds a full-screen card for one inbox message, entirely in code. The root is split into two
 * equal-weight halves. The top half holds the image, subject and an action button in the message's
 * colors, and the bottom half holds a WebView that renders the message's HTML. The image is
 * fetched on a thread pool through ImageLoadTask and set when its callback returns on the main
 * thread. The button records a tracking event and opens the action URL, and the WebView can show a
 * full-screen custom view over the card by adding a container to the root.
 */
package app.inbox2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.inbox.InboxMessage;
import sdk.core.SdkInstance;

public class CardViewFactory {


    /**
     * Returns the root even for a null message, as an empty layout, so callers always get a view
     * to attach.
     */
    public LinearLayout createCard(final Activity activity, final InboxMessage message) {
        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        if(message == null) return rootLayout;

        // White background and black text are the fallbacks. Color.parseColor throws on a missing
        // or malformed string, and the catch keeps the fallback.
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

        LinearLayout topSectionLayout = new LinearLayout(activity);
        rootLayout.addView(topSectionLayout);
        // The top and bottom sections both use weight 1.0, so each takes half of the root's
        // height.
        topSectionLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f
        ));
        topSectionLayout.setPadding(10, 10, 10, 10);
        topSectionLayout.setOrientation(LinearLayout.VERTICAL);
        topSectionLayout.setGravity(Gravity.CENTER);
        topSectionLayout.setBackgroundColor(backgroundColor);

        // Children are placed by rules: the image at the top centre, the subject below the image,
        // and the button pinned to the bottom.
        RelativeLayout cardView = new RelativeLayout(activity);
        topSectionLayout.addView(cardView);
        cardView.setGravity(Gravity.CENTER);
        cardView.setBackgroundColor(backgroundColor);
        cardView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        LinearLayout bottomSectionLayout = new LinearLayout(activity);
        rootLayout.addView(bottomSectionLayout);
        bottomSectionLayout.setOrientation(LinearLayout.VERTICAL);
        bottomSectionLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f
        ));

        final ImageView imageView = new ImageView(activity);
        // The subject's BELOW rule refers to this id, so the image must have it before the text is
        // laid out.
        imageView.setId(1111111111);

        RelativeLayout.LayoutParams imageParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardView.addView(imageView, imageParams);

        imageView.setLayoutParams(imageParams);
        imageView.setBackgroundColor(backgroundColor);
        if(message.getImageUrl() != null && !"".equals(message.getImageUrl())) {
            // The callback runs on the main thread from onPostExecute, so it may change imageView.
            ImageLoadTask task = new ImageLoadTask(new ImageLoadTask.ResultListener() {
                @Override
                public void onBitmapLoaded(final Bitmap result) {
                    // A null result comes from a failed request or undecodable data, and it leaves
                    // the image view empty.
                    if(result==null) return;
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    Point displaySize = ImageUtils.getDisplaySize(display);
                    Bitmap scaledBitmap;
                    // With dynamic sizing the bounds come from the display: a 1080 x 2400 display
                    // gives 1030 x 750 pixels (2400 / 3 = 800, minus 50). Otherwise the fixed
                    // bounds from CardLayoutConfig are used.
                    if(CardLayoutConfig.useDynamicImageSize) {
                        scaledBitmap = ImageUtils.scaleBitmap(result,
                                displaySize.x-50, displaySize.y/3-50,
                                ImageUtils.ScaleMode.FIT);
                    } else {
                        scaledBitmap = ImageUtils.scaleBitmap(result,
                                CardLayoutConfig.fixedImageWidth,
                                CardLayoutConfig.fixedImageHeight,
                                ImageUtils.ScaleMode.FIT);
                    }
                    imageView.setImageBitmap(scaledBitmap);
                }
            });
            // The thread-pool executor lets several cards download in parallel instead of queueing
            // on AsyncTask's default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{message.getImageUrl()});
        }

        TextView textView = new TextView(activity);
        cardView.addView(textView);
        RelativeLayout.LayoutParams textParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        textParams.addRule(RelativeLayout.BELOW, imageView.getId());
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setLayoutParams(textParams);
        textView.setGravity(Gravity.CENTER);
        textView.setText(message.getSubject());
        textView.setBackgroundColor(backgroundColor);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CardLayoutConfig.titleTextSize);
        textView.setTypeface(null, Typeface.BOLD);

        Button actionButton = new Button(activity);
        cardView.addView(actionButton);

        RelativeLayout.LayoutParams buttonParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT

                );
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        actionButton.setLayoutParams(buttonParams);
        actionButton.setBackgroundColor(backgroundColor);
        actionButton.setTextColor(textColor);
        actionButton.setText(message.getButtonText());

        // This drawable replaces the plain background color set just above, adding rounded corners
        // and a border in the text color.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius(10);
        gradientDrawable.setStroke(2, textColor);
        actionButton.setBackground(gradientDrawable);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tracking call comes first, so the click is recorded before the browser
                // activity starts.
                SdkInstance.getInstance().track(
                        "ButtonClick",
                        "Card Action Button Clicked",
                        message.getActionLabel());
                // Launch url in external browser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getActionUrl()));
                // BROWSABLE limits resolution to activities that declare that category.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                activity.startActivity(intent);
            }
        });

        WebView webView = new WebView(activity);
        bottomSectionLayout.addView(webView);
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // JavaScript runs, but file access and cross-access from file URLs are turned off for the
        // loaded content.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setWebChromeClient(new WebChromeClient());

        final FrameLayout customViewContainer = new FrameLayout(activity);
        customViewContainer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        customViewContainer.setVisibility(View.GONE);

        // Single-element arrays let the anonymous WebChromeClient below update the shown view and
        // its callback, because captured locals must be final.
        final View[] customView = new View[1];
        final WebChromeClient.CustomViewCallback[] customViewCallback = new
                WebChromeClient.CustomViewCallback[1];

        // This client replaces the plain one set above and adds support for content that requests
        // full screen.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
                // Hiding undoes showing in reverse order: the view leaves the container, the
                // container leaves the root, and the WebView is told through the stored callback.
                if (customView[0] != null) {
                    customView[0].setVisibility(View.GONE);
                    customViewContainer.removeView(customView[0]);
                    rootLayout.removeView(customViewContainer);
                    customView[0] = null;
                    customViewCallback[0].onCustomViewHidden();
                    customViewContainer.setVisibility(View.GONE);
                }
            }
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // Only one custom view is shown at a time. A second request is refused at once by
                // calling its own callback.
                if (customView[0] != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customViewContainer.setVisibility(View.VISIBLE);
                // The container is added to the root after both sections and brought to the front,
                // so it draws over them.
                rootLayout.addView(customViewContainer);
                customViewContainer.bringToFront();
                customViewContainer.addView(view);
                view.bringToFront();
                customView[0] = view;
                customViewCallback[0] = callback;
            }
        });
        final String mimeType = "text/html";
        final String encoding = "utf-8";
        String html = message.getHtml();
        // The base URL resolves relative references in the HTML against the app's raw resources,
        // and the history URL is null.
        webView.loadDataWithBaseURL("file:///android_res/raw/", html, mimeType, encoding, null);

        return rootLayout;
    }
}
