/*
 * Dagger-style factory that builds a new InboxManager on every get(), pulling a value from each of
 * its six providers at that moment.
 */
package app.inbox;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.data.InboxServer;
import app.data.InboxStore;
import app.settings.Settings;
import app.storage.LocalStorage;
import tracking.EventTracker;

import android.content.Context;

public final class InboxManagerFactory implements Factory {
	/**
	 * Providers are raw types, so each value is cast in get(); a provider yielding the wrong type
	 * fails there with a ClassCastException.
	 */
	private final Provider contextProvider;
	private final Provider storeProvider;
	private final Provider sessionProvider;
	private final Provider serverProvider;
	private final Provider settingsProvider;
	private final Provider trackerProvider;

	public InboxManagerFactory(
			Provider contextProvider, 
			Provider storeProvider,
			Provider sessionProvider,
			Provider serverProvider,
			Provider settingsProvider,
			Provider trackerProvider) {
		this.contextProvider = contextProvider;
		this.storeProvider = storeProvider;
		this.sessionProvider = sessionProvider;
		this.serverProvider = serverProvider;
		this.settingsProvider = settingsProvider;
		this.trackerProvider = trackerProvider;
	}

	/**
	 * Static entry point that only wraps the six providers; nothing is fetched until get() runs.
	 */
	public static InboxManagerFactory create(
			Provider contextProvider,
			Provider storeProvider,
			Provider sessionProvider,
			Provider serverProvider,
			Provider settingsProvider,
			Provider trackerProvider) {
		return new InboxManagerFactory(
				contextProvider,
				storeProvider,
				sessionProvider,
				serverProvider,
				settingsProvider,
				trackerProvider);
	}

	/**
	 * Sits in the same package as InboxManager, which is what lets it call the protected
	 * constructor.
	 */
	public static InboxManager createInboxManager(Context context, InboxStore store, LocalStorage session, InboxServer server, Settings settings, EventTracker tracker) {
		return new InboxManager(context, store, session, server, settings, tracker);
	}

	@Override
	public InboxManager get() {
		return createInboxManager(
				(Context)contextProvider.get(),
				(InboxStore)storeProvider.get(),
				(LocalStorage)sessionProvider.get(),
				(InboxServer)serverProvider.get(),
				(Settings)settingsProvider.get(),
				(EventTracker)trackerProvider.get());
	}
}
