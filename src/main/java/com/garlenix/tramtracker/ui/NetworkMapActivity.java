/*
 * Shows the tram network map in a WebView, picking from the stored maps the one whose activation
 * time is the latest not after now. onCreate reads the map list from NetworkMapStore and starts
 * LoadMapsTask. Its onPreExecute sets selectedIndex on the UI thread, then doInBackground calls
 * loadSelectedMap to read the chosen image from app-private storage, and the image is posted back
 * to the UI thread as an inline base64 page. Failures along the way send a message to
 * fallbackHandler, which shows the image bundled in the app assets instead. The fields maps,
 * selectedIndex and currentMap are shared between these steps, so the selection must finish before
 * loadSelectedMap reads them.
 */
package com.garlenix.tramtracker.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.objects.NetworkMap;
import com.garlenix.tramtracker.ui.util.BannerHelper;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.NetworkMapStore;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class NetworkMapActivity extends AppCompatActivity {

    /**
     * Raw list of NetworkMap objects. onPreExecute removes not-yet-active entries from it in
     * place, and it is set to null when the store throws.
     */
    ArrayList maps;
    NetworkMapStore mapRepository;
    NetworkMap currentMap;
    private WebView webView;
    private ProgressBar progressBar;
    Handler fallbackHandler;
    Activity activity;
    /**
     * Index into maps set by onPreExecute and read by loadSelectedMap; it stays 0 when the
     * selection throws.
     */
    int selectedIndex = 0;
    boolean firstLoad = true;

    /**
     * Compared case-insensitively with a map's file name; a match shows the bundled asset instead
     * of reading a file from storage.
     */
    public static String DEFAULT_MAP_FILE = "network_map_201705010000.png";

    @Override
    public void onBackPressed() {
        // Back navigation is handed to TramTrackerMainActivity's popScreen instead of the default
        // finish.
        TramTrackerMainActivity.getInstance().popScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_view);

        activity = this;

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        mapRepository = new NetworkMapStore(activity);

        webView = (WebView) findViewById(R.id.webview);
        configureWebView();

        // The Handler is created in onCreate on the main thread, so handleMessage runs there. This
        // lets the background task and the file loader ask for the fallback image without touching
        // the WebView from their own thread.
        fallbackHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // fall back to the map bundled with the app
                webView.loadDataWithBaseURL("file:///android_asset/",
                        "<img src='file:///android_asset/network_map_201705010000.png' />", "text/html", "utf-8", null);
            }
        };

        try {
            maps = mapRepository.getNetworkMaps();

            // On the thread pool executor the task does not queue behind other AsyncTasks on the
            // default serial executor.
            new LoadMapsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception e) {
            maps = null;
            // If reading the list fails, the bundled map is shown at once and the task is never
            // started.
            fallbackHandler.sendEmptyMessage(0);
            e.printStackTrace();
        }

        BannerHelper.showBanner((AppCompatActivity) activity,
                R.id.ads_view,
                FeaturePrefs.isAdsEnabled(TramTrackerMainActivity.instance));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Runs the pick-and-load sequence: selection in onPreExecute on the UI thread, file decoding
     * in doInBackground, then hiding the progress bar in onPostExecute. doInBackground returns
     * null, so onPostExecute always receives null.
     */
    class LoadMapsTask extends AsyncTask<String, Void, Boolean> {

        long ageMillis = 0;
        Date mapDate;
        Date startTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

            try {
                startTime = new Date(System.currentTimeMillis());
                // Activation dates are strings of epoch milliseconds. An empty list makes get(0)
                // throw here, and the catch below turns that into the fallback image.
                mapDate = new Date(Long.parseLong(((NetworkMap)maps.get(0)).getActivateDate()));
                ageMillis = startTime.getTime() - mapDate.getTime();

                int index = 0;

                //first discard maps that are in the future
                selectedIndex = 0;

                for( index = 0; index < maps.size(); index++) {
                    mapDate = new Date(Long.parseLong(((NetworkMap) maps.get(index)).getActivateDate()));
                    long delta = startTime.getTime() - mapDate.getTime();

                    // A negative delta means the map activates after now. Removing it and stepping
                    // index back by one keeps the next element, which shifts into the same slot,
                    // from being skipped.
                    if(delta < 0)
                    {
                        maps.remove(index); index--;
                    }
                }

                //then keep the one closest to the actual date
                mapDate = new Date(Long.parseLong(((NetworkMap)maps.get(0)).getActivateDate()));

                selectedIndex = 0;
                // The smallest remaining delta belongs to the most recently activated map.
                // Example: now is 1000 and the dates are 500, 900 and 1200. The 1200 map was
                // removed above, the deltas are 500 and 100, and selectedIndex ends at 1, the 900
                // map.
                Long smallestDifference = startTime.getTime() - mapDate.getTime();

                long t_start = startTime.getTime();
                long t_map = mapDate.getTime();

                for( index = 1; index < maps.size(); index++)
                {

                    mapDate = new Date(Long.parseLong(((NetworkMap)maps.get(index)).getActivateDate()));
                    Long delta = startTime.getTime() - mapDate.getTime();

                    if(delta < smallestDifference)
                    {
                        smallestDifference = delta;
                        selectedIndex = index;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                Log.v("TT", "error:" + e.getMessage() );
                // Selection errors, including a non-numeric date, show the bundled map;
                // doInBackground still runs loadSelectedMap afterwards.
                fallbackHandler.sendEmptyMessage(0);
            }
        }

        protected Boolean doInBackground(String... responseText) {

            loadSelectedMap();
            return null;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the background thread. A map flagged unavailable, the default file name, a null
     * entry or an index past the end leads to the fallback. Otherwise the stored file is decoded,
     * re-encoded as PNG at quality 100, base64-encoded and embedded as a data URI in a small HTML
     * page.
     */
    public void loadSelectedMap() {

        try {
            currentMap = (NetworkMap)maps.get(selectedIndex);
            Log.v("TT", "1 selected map: " + currentMap.getUrl() );

            //set image
            if(currentMap != null) {
                if(currentMap.getIsMapAvailable() != 1) {
                    fallbackHandler.sendEmptyMessage(0);
                }
                else {
                    if(currentMap.getFileName().equalsIgnoreCase(DEFAULT_MAP_FILE)) {
                        fallbackHandler.sendEmptyMessage(0);
                    }
                    else {
                        // When the file is missing, loadBitmapFromFile has already sent the
                        // fallback and returns null; compress then throws, and the general catch
                        // below only logs it.
                        Bitmap loaded = loadBitmapFromFile(activity, currentMap.getFileName());

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        loaded.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] byteArrayImage = baos.toByteArray();

                        String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

                        final String html = "<html><body><img src='{IMAGE_URL}' /></body></html>";
                        final String imageHtml = html.replace("{IMAGE_URL}", "data:image/png;base64," + encodedImage);

                        // WebView methods must run on the UI thread, and this method runs in
                        // doInBackground, so the load is posted to the UI thread. A view's own post
                        // from here is lost when the view is being attached at the same moment.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                webView.loadDataWithBaseURL("file:///android_asset/", imageHtml, "text/html", "utf-8", "");
                            }
                        });

                    }
                }
            } else {

                fallbackHandler.sendEmptyMessage(0);
            }
        }catch (IndexOutOfBoundsException e)
        {
            // Reached when maps is empty after filtering, so get(selectedIndex) has nothing to
            // return.
            fallbackHandler.sendEmptyMessage(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the named file from the app's private files directory. A missing file sets
     * currentMap's availability flag to 0 and requests the fallback. The method returns null on
     * either caught failure, and decodeStream can also return null for data it cannot decode.
     */
    public Bitmap loadBitmapFromFile(Context context, String filename) {
        Bitmap bitmap = null;
        FileInputStream fis;

        try {
            fis = context.openFileInput(filename);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (FileNotFoundException e) {
            Log.d("TT", "file not found");
            currentMap.setIsMapAvailable(0);
            fallbackHandler.sendEmptyMessage(0);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("TT", "io exception");
            e.printStackTrace();
        }

        return bitmap;
    }


    public void configureWebView() {

        WebSettings webSettings = webView.getSettings();
        String userAgent = webSettings.getUserAgentString();

        webSettings.setUserAgentString(userAgent);
        // JavaScript, zoom controls and overview mode with a wide viewport let a large map image
        // open fitted to the screen and then be zoomed in.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Both callbacks add nothing of their own; registering a client keeps page loads inside
        // this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
            }
        });
    }
}
