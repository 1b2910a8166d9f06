package app.inbox;

import app.data.InboxServer;
import app.data.InboxStore;
import app.session.AppContext;
import app.settings.Settings;
import app.tracking.Tracker;

import android.content.Context;

/**
 * Each get() builds a new InboxManager with its own executor and last-synced ID; the last sync
 * time lives in the session.
 */
public final class InboxManagerFactory implements f2.b_2 {
	private final g2.a_2 contextProvider;
	private final g2.a_2 storeProvider;
	private final g2.a_2 sessionProvider;
	private final g2.a_2 serverProvider;
	private final g2.a_2 settingsProvider;
	private final g2.a_2 trackerProvider;

	public InboxManagerFactory(
			g2.a_2 contextProvider, 
			g2.a_2 storeProvider,
			g2.a_2 sessionProvider,
			g2.a_2 serverProvider,
			g2.a_2 settingsProvider,
			g2.a_2 trackerProvider) {
		this.contextProvider = contextProvider;
		this.storeProvider = storeProvider;
		this.sessionProvider = sessionProvider;
		this.serverProvider = serverProvider;
		this.settingsProvider = settingsProvider;
		this.trackerProvider = trackerProvider;
	}

	public static InboxManagerFactory create(
			g2.a_2 contextProvider,
			g2.a_2 storeProvider,
			g2.a_2 sessionProvider,
			g2.a_2 serverProvider,
			g2.a_2 settingsProvider,
			g2.a_2 trackerProvider) {
		return new InboxManagerFactory(
				contextProvider,
				storeProvider,
				sessionProvider,
				serverProvider,
				settingsProvider,
				trackerProvider);
	}

	/**
	 * Public route to the protected constructor for callers outside the package.
	 */
	public static InboxManager createInboxManager(Context context, InboxStore store, AppContext session, InboxServer server, Settings settings, Tracker tracker) {
		return new InboxManager(context, store, session, server, settings, tracker);
	}

	@Override
	public InboxManager get() {
		// Each provider is read per call; a value of another type fails its cast.
		return createInboxManager(
				(Context)contextProvider.get(),
				(InboxStore)storeProvider.get(),
				(AppContext)sessionProvider.get(),
				(InboxServer)serverProvider.get(),
				(Settings)settingsProvider.get(),
				(Tracker)trackerProvider.get());
	}
}
