/*
 * Supplies the dialog's ViewPager with one page per MultiPageUrlModel, each inflated from a layout
 * holding a WebView and a ProgressBar. instantiateItem loads the model's URL, adds the page to the
 * pager and returns the page itself as its key. isViewFromObject then matches that key by
 * identity. Pages are read by position from the caller's list.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.garlenix.tramtracker.objects.MultiPageUrlModel;

import java.util.ArrayList;

public class MultiPagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    Activity activity;
    /**
     * The caller's sorted list; its size sets the page count.
     */
    ArrayList pages;

    public MultiPagePagerAdapter(Activity activity, ArrayList pages) {
        this.activity = activity;
        this.pages = pages;
    }

    /**
     * Empty body, so views added by instantiateItem are never removed from the container here.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check, so object must be the view instantiateItem returned. The cast also requires the page
        // layout root to be a LinearLayout.
        return view == (LinearLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without attaching, because the view is added to the pager explicitly below.
        View v = inflater.inflate(ResourceIds.LayoutIds.MULTI_PAGE_ITEM, container, false);

        WebView webview = (WebView) v.findViewById(ResourceIds.ViewIds.WEB_VIEW);
        final ProgressBar progressBar = (ProgressBar) v.findViewById(ResourceIds.ViewIds.PROGRESS_BAR);

        // Open in webview
        try {
            // The progress bar stays visible until the first page-finished callback hides it.
            WebViewClient c = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }
            };
            // Any exception in this block is swallowed, so a page whose web setup failed is still
            // added and returned.
            webview.setWebViewClient(c);
            webview.loadUrl(((MultiPageUrlModel) pages.get(position)).getUrl());
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setLayoutAlgorithm(
                    WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webview.setHorizontalScrollBarEnabled(false);
        } catch (Exception e) {
        }
        ((ViewPager) container).addView(v);
        return v;
    }
}
