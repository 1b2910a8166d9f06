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
		// The count is released before the insert runs.
		latch.countDown();
		
		InboxDatabase db = new InboxDatabase(syncCallback.manager.context);
		try {
			db.insert(message, syncCallback.userId);
		} finally {
			db.close();
		}
	}
	
	@Override
	public void onDone() { latch.countDown(); }
}
