/*
 * Only one placement exists, and each constant's name() is its URL value.
 */
package placement;

/**
 * Where in the app an interstitial is asked for; the name is the placement in its URL.
 */
public enum PlacementType {
    PLACEMENT_APP_OPEN
}
