/*
 * Waits off the main thread for the download latch, then on the main thread reads the user's
 * messages, passes them to the sync callback and releases the latch syncInbox waits on.
 */
package app.inbox;

import app.data.InboxDatabase;

import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchWaitTask extends AsyncTask<Void, Integer, Integer> {
	final SyncCallback syncCallback;
	final CountDownLatch latch;
	
	LatchWaitTask(SyncCallback syncCallback, CountDownLatch latch) {
		this.syncCallback = syncCallback;
		this.latch = latch;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// A timeout or an interrupt ends the wait the same way, so after at most 30 seconds
			// the callback gets whatever is stored.
			latch.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {}
		
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		InboxDatabase db = new InboxDatabase(syncCallback.manager.context);
		syncCallback.callback.onSuccess(db.queryMessages(syncCallback.userId));
		db.close();
		
		syncCallback.latch.countDown();							
	}
}
