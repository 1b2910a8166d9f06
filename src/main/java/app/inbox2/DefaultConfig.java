/*
 * Mutable static defaults for colors, text, grid layout, image sizes, and age and retention
 * limits. ActionDialog reads detailActivity as the activity class it hands to the grid view for
 * opening a card's details.
 */
package app.inbox2;

import com.pribelix.android.sdk.inbox.view.InboxCardDetailActivity;

public abstract class DefaultConfig {

    public static String backgroundColor = "#FFFFFF";
    public static String emptyMessage =  "No offers available at this time";
    public static int textSizeSp = 12;

    public static int gridColumns = 2;
    public static boolean showImages = true;
    public static int detailWidth = 300;
    public static int detailHeight = 300;

    public static int gridItemHeight = 200;
    public static int gridItemWidth = 100;
    public static int gridSpacing = 5;
    public static int gridPadding = 5;

    public static int maxDaysOld = 31;
    public static int maxMinutesOld = 60;

    public static int retentionDays = 31;
    public static int retentionMinutes = 60;

    /* Default Target Activity */

    public static Class detailActivity =
            InboxCardDetailActivity.class;


}
