/*
 * Copies two drawable IDs from R when the class is first loaded; an initialiser naming a drawable
 * that R lacks stops the build.
 */
package AppResources;

import com.garlenix.tramtracker.R;

/**
 * Drawable resource IDs, each taken from R under the same name. Non-final like the other ID
 * holders, so they are read at each use and cannot be switch case labels.
 */
public abstract class DrawableIds {

	public static int expander_ic_maximized = R.drawable.expander_ic_maximized;
	public static int splash_animation = R.drawable.splash_animation;

}
