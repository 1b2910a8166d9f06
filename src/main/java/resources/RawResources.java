/*
 * Copies the three sound resource IDs from the generated R class once, when the class is first
 * initialised, into reassignable static fields.
 */
package resources;

import com.garlenix.tramtracker.R;

/**
 * Raw (sound) resource IDs, each taken from R under the same name. Non-final like the other ID
 * holders, so they are read at each use and cannot be switch case labels.
 */
public abstract class RawResources {

	public static int TONE_A = R.raw.TONE_A;
	public static int TONE_CITADIS = R.raw.TONE_CITADIS;
	public static int TONE_CLASS_W = R.raw.TONE_CLASS_W;

}
