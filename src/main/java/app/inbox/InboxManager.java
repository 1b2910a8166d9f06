/*
 * Gives the app its inbox: messages, images and read flags live in a local InboxDatabase, which is
 * synced with the server for the current user. refresh queues syncInbox on a one-thread executor.
 * If the same user synced within the configured limit, syncInbox replays the stored messages.
 * Otherwise it sends an MD5 of the stored state to the server and blocks on a latch until
 * SyncCallback has updated the database. The sync time saved to the session and lastSyncedUserId
 * then decide whether the next refresh goes to the server.
 */
package app.inbox;

import app.data.InboxDatabase;
import app.data.InboxServer;
import app.data.InboxStore;
import app.inbox2.BitmapCache;
import app.settings.Settings;
import app.storage.LocalStorage;
import logging.Logger2;
import tracking.EventTracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class InboxManager {
	/**
	 * One worker thread, so queued refreshes run one at a time and the blocking wait in syncInbox
	 * never holds up the caller of refresh.
	 */
	final private ExecutorService executor = Executors.newFixedThreadPool(1);
	
	protected Context context;
	protected InboxStore store;
	protected LocalStorage session;
	protected InboxServer server;
	protected Settings settings;
	protected EventTracker tracker;
	
	/**
	 * Kept only in memory, so a new instance always goes to the server on its first refresh, even
	 * if the session holds a recent sync time.
	 */
	private String lastSyncedUserId;

	protected InboxManager(Context context, InboxStore store, LocalStorage session, InboxServer server, Settings settings, EventTracker tracker) {
		this.context = context;
		this.store = store;
		this.session = session;
		this.server = server;
		this.settings = settings;
		this.tracker = tracker;
	}
	
	private void syncInbox(final InboxMessagesCallback inboxMessagesCallback, final String userId) {
		if(isRecentlySynced(userId)) {
			if(inboxMessagesCallback != null) {
				// Recently synced: hand back the messages already in the database
				InboxDatabase db = new InboxDatabase(context);
				final List<InboxMessage> messages = db.queryMessages(userId);
				db.close();
				
				// The callback is posted to the main thread rather than run on the executor
				// thread.
				Handler mainLooper = new Handler(Looper.getMainLooper());
				mainLooper.post(new Runnable() {
					@Override
					public void run() {
						inboxMessagesCallback.onSuccess(messages);
					}
				});
			}
		} else {
			// Released by SyncCallback, or by LatchWaitTask on its behalf; until then this
			// executor thread waits, so the sync time below is set only after the result has been
			// handled.
			CountDownLatch latch = new CountDownLatch(1);

			//Generate the first hash (just for the last state we've received)
			String dbHash = getStateHash(userId);
			Logger2.log("DB Hash is: " + dbHash);

			//The results will be picked up by this custom callback
			final SyncCallback syncCallback = new SyncCallback(this, inboxMessagesCallback, userId, latch);
			//Call GetState and see if we have a newer state
			server.sync(dbHash, 0, new ArrayList<String>(), userId, syncCallback);
			
			try {
				latch.await();
			} catch (InterruptedException e) {
				Logger2.warn("InterruptedException thrown when getting the Inbox state:" + e);
			}
			
			// Set after success and failure alike, since the latch is released on both paths.
			session.setLastSyncTime(new Date());
			
			lastSyncedUserId = userId;			
		}
	}
	
	private String getStateHash(String userId) {
		InboxDatabase db = new InboxDatabase(context);
		JSONObject statesObject = db.queryState(userId);
		db.close();
		
		Logger2.info("SampleVendor-InboxUtility: ", "GetState JSON String: " + statesObject.toString());
		
		return md5(statesObject.toString());
	}
	
	// ************ Calculate MD5 hash from string *************
	private String md5(final String string) {
		// Stays null when the MD5 algorithm is unavailable, so the caller then gets null.
		String md5 = null;

		try {
			MessageDigest md5er = MessageDigest.getInstance("MD5");
			md5er.reset();
			md5er.update(string.getBytes());

			byte[] hash = md5er.digest();
			int expectedBytes = hash.length;

			StringBuilder sb = new StringBuilder(expectedBytes * 2);
			for (byte hashByte : hash) {
				// Each digest byte becomes two lowercase hex digits, high nibble first: 0xAB gives
				// (0xA0 >> 4) = 10, written 'a', then 0x0B, written 'b', so the 16-byte digest
				// yields 32 characters; the masks also drop the sign bits added when the byte
				// widens to int.
				sb.append(Character.forDigit((hashByte & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(hashByte & 0x0f, 16));
			}
			md5 = sb.toString();
		}
		catch (NoSuchAlgorithmException e) {
			Logger2.error("SampleVendor-InboxUtility: ", "Error Generating MD5", e);
		}
		
		return md5;
	}
	
	public List<InboxMessage> getMessages() {
		InboxDatabase db = new InboxDatabase(context);
		List<InboxMessage> db_messages = db.queryMessages(session.getUserId());
		db.close();
		
		return db_messages;
	}

	/**
	 * Looks in BitmapCache by image URL first and falls back to the database; a null message or a
	 * missing or empty URL gives null.
	 */
	public Bitmap getMessageImage(InboxMessage message) {
		if(message == null) {
			Logger2.warn("Can't retrieve an image for a null message!");
			
			return null;
		} else if(message.getImageUrl() == null || "".equals(message.getImageUrl())) {
			return null;
		} else {
	    	Bitmap bitmap = BitmapCache.get(message.getImageUrl());
	    	
	    	if(bitmap != null) return bitmap;
	    				
			InboxDatabase db = new InboxDatabase(context);
			
			try {
				bitmap = db.loadImage(message);
			} finally {
				db.close();
			}
			
			return bitmap;
		}
	}
	
	public InboxMessage getMessage(int id) {
		InboxDatabase db = new InboxDatabase(context);
		InboxMessage message = db.findById(id);
		db.close();
		return message;
	}
	
	public void refresh(final InboxMessagesCallback callback) {
		// Read here on the calling thread, so the sync runs for whoever was signed in when refresh
		// was called.
		final String userId = session.getUserId();
		
		executor.execute(new Runnable() {
			@Override
			public void run() {
				syncInbox(callback, userId);
			}
		});
	}	
	
	/**
	 * With the default limit of 60: 59,999 ms since the last sync divides down to 59 s, under 60,
	 * so true; exactly 60 s gives false and a server sync. userId must not be null, as equals is
	 * called on it.
	 */
	protected boolean isRecentlySynced(String userId) {
		// Sync is for a different user ID - continue
		if(!userId.equals(lastSyncedUserId)) {
			return false;
		}
		
		// Get the last sync time
		Date lastSyncTime = session.getLastSyncTime();
		
		if(lastSyncTime == null) {
			return false;
		}
		
		long lastSyncTimeMs = lastSyncTime.getTime();
		Date now = new Date();
		long nowMs = now.getTime();
		
		long millisBetween = nowMs-lastSyncTimeMs;
		long secondsBetween = millisBetween/1000;
		long syncTimeLimitSeconds = settings.getLong(Settings.SettingsGroup.INBOX, "sync_time_limit_s", 60);
		
		return secondsBetween < syncTimeLimitSeconds;
	}
	
	public void markAsRead(InboxMessage message, String id) {
		server.markReadRemote(message.getId(), session.getUserId());
		
		// Built from the state before the update below: an unread message with id "7" gives "Rich
		// 7 Message Opened" and action "Read", a read one "Re-Read" for both.
		String label = "Rich " + (id != null ? id :"") + " Message " + (message.isRead() ? "Re-Read" : "Opened");
		String action = message.isRead() ? "Re-Read" : "Read";
		tracker.track(action, label, message.getTrackingName());
		
		InboxDatabase db = new InboxDatabase(context);
		int resultCount = db.updateRead(message);
		db.close();
		
		// The in-memory flag flips only when the database reports at least one updated row.
		if(resultCount > 0) message.setRead(true);
	}
	
	public void addImage(InboxMessage message, Bitmap bitmap) {
		if(message == null) {
			Logger2.warn("Can't add an image to a null message!");
			
			return;
		} else if(bitmap == null) {
			Logger2.warn("Can't add a null image to a message!");
			
			return;
		} else if(message.getImageUrl() == null || "".equals(message.getImageUrl())) {
			return;
		} else {
			InboxDatabase db = new InboxDatabase(context);
			
			try {
				db.saveImage(message, bitmap);
				// Cached only after saveImage returns without throwing.
				BitmapCache.put(message.getImageUrl(), bitmap);
			} finally {
				db.close();
			}
		}
	}
}
