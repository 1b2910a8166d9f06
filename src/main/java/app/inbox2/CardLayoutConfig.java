/*
 * Static settings for CardViewFactory: the title size in sp, and whether card images scale to the
 * display or to fixed pixel bounds.
 */
package app.inbox2;

/***
 * Config: Card Layout Properties
 *
 */
public abstract class CardLayoutConfig {

    public static int titleTextSize = 21;
    public static boolean useDynamicImageSize = true;
    public static int fixedImageWidth = 400;
    public static int fixedImageHeight = 280;

}
