package app.inbox;

import app.data.InboxDatabase;
import app.data.OnMessageListener;

import java.util.concurrent.CountDownLatch;

/**
 * Holds the messages latch; onMessage and onDone each release one count.
 */
class MessageListener implements OnMessageListener {
	final SyncCallback syncCallback;
	final CountDownLatch latch;

	MessageListener(SyncCallback syncCallback, CountDownLatch latch) {
		this.syncCallback = syncCallback;
		this.latch = latch;
	}
	
	@Override
	public void onMessage(InboxMessage message) {
		InboxDatabase db = new InboxDatabase(syncCallback.manager.context);
		try {
			db.insert(message, syncCallback.userId);
		} finally {
			db.close();
			// The count is released once the insert has run, so the waiter's query sees it.
			latch.countDown();
		}
	}
	
	@Override
	public void onDone() { latch.countDown(); }
}
