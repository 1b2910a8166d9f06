/*
 * Copies selected R string IDs into a holder of its own, so readers reach them through
 * AppResources instead of R.
 */
package app.res;

import com.garlenix.tramtracker.R;

/**
 * Resource ID holders for the files that read AppResources.<kind>.<name>: one nested holder per
 * resource kind, each field taken from R under the same name.
 */
public final class AppResources {

	/**
	 * Private, so the outer class is never instantiated.
	 */
	private AppResources() {
	}

	/**
	 * String resource IDs, each taken from R under the same name. Non-final like the other ID
	 * holders, so they are read at each use and cannot be switch case labels.
	 */
	public abstract static class StringIds {

		public static int schedule_loading = R.string.schedule_loading;
		public static int service_feed_error = R.string.service_feed_error;
		public static int service_feed_notice = R.string.service_feed_notice;

	}

}
