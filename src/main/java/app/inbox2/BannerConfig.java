/*
 * Mutable static settings for the banner. InboxBannerFragment reads the mode, sizes, text and
 * activity classes, and InboxManager reads the rotation interval. With tickerMode true, a tapped
 * banner opens detailActivity; with it false, the banner opens gridActivity.
 */
package app.inbox2;

import com.pribelix.android.sdk.inbox.view.InboxCardDetailActivity;
import com.pribelix.android.sdk.inbox.view.InboxCardGridActivity;

public abstract class BannerConfig {

    // PICK A MODE
    public static boolean tickerMode = true;

    /**
     * Converted from dp to pixels, this is both the banner row height and the empty-text height.
     */
    public static int cardHeightDp = 50;

    public static int textSizeSp = 12;

    /**
     * InboxManager multiplies this by 1000, so 5 gives a 5000 ms rotation timer.
     */
    public static int refreshIntervalSec = 5;
    public static boolean useRatioImage = true;
    public static int imageWidthDp = 100;
    public static int imageHeightDp = 50;

    // TEXT AND ACTIVITIES
    public static String emptyMessage = "No offers available at this time";

    public static Class detailActivity =
            InboxCardDetailActivity.class;

    public static Class gridActivity =
            InboxCardGridActivity.class;



}
