/*
 * Reconciles the local database with the server's message list for one user, then reports the
 * stored messages, releases the sync latch and saves the new state to the store. Messages unknown
 * both locally and to the store are downloaded, and ones the store knows are acknowledged and
 * recorded in the new state. Local ones have their read flag matched both ways. Stale local IDs
 * missing from the response are deleted.
 */
package app.inbox;

import app.data.InboxDatabase;
import app.data.SyncListener;
import logging.Logger2;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class SyncCallback implements SyncListener {
    final InboxManager manager;
    final InboxMessagesCallback callback;
    final String userId;
    final CountDownLatch latch;

    SyncCallback(InboxManager manager, InboxMessagesCallback callback, String userId, CountDownLatch latch) {
    	this.manager = manager;
    	this.callback = callback;
    	this.userId = userId;
    	this.latch = latch;
    }

    @Override
	public void onFailure(String errorMessage) {
        if(callback != null) {
        	callback.onFailure(errorMessage);
        }
        // Released even on failure so the waiting syncInbox thread can return.
        latch.countDown();
    }
    
    private void processMessage(InboxDatabase db, List<Long> existingMessageIds, JSONObject newState, JSONObject message, CountDownLatch messagesLatch) {
    	try {
    		
    		long messageId = message.getLong("id");
    		
    		InboxMessage dbMessage = db.findByServerId(messageId, userId);
    		
	    	if(dbMessage == null) {
	    		if(!manager.store.hasMessage(messageId, userId)) {
	    			// -1 when the response has no delivered_at value.
	    			long timestamp = message.optLong("delivered_at", -1);
	    			
	    			manager.server.downloadMessage(messageId, timestamp, userId, new MessageListener(this, messagesLatch));
	    				
	    			// Returns without counting down; MessageListener releases this message's count
	    			// once the download has been inserted.
	    			return;
	    		} else {
	    			manager.server.acknowledge(messageId, userId);
	    			newState.put(Long.toString(messageId), true);
	    		}
	    	} else {
	    		// Boxing to Long makes this remove the value rather than the element at that
	    		// index.
	    		existingMessageIds.remove(new Long(dbMessage.getId()));
	    		
	    		// A read flag from the server is copied locally; a message read only locally is
	    		// pushed to the server instead.
	    		if(message.getInt("read") != 0) {
	    			db.updateRead(dbMessage);
	    		} else if(dbMessage.isRead()) {
	    			manager.server.markReadRemote(messageId, userId);
	    		}
	    	}
	    	
	    	messagesLatch.countDown();
    	} catch(JSONException jse) {
    		Logger2.error("SampleVendor-InboxUtility: ", "JSON Error in GetState", jse);
    	}
    }
    
    @Override
	public void onSuccess(List<JSONObject> responseMessages) {
    	InboxDatabase db = new InboxDatabase(manager.context);
    	
    	try {
	    	if(responseMessages != null) {
	    		List<Long> existingMessageIds = db.queryStaleIds(userId);
	    		JSONObject newState = new JSONObject();
	    		
	    		// One count per response message, released either at the end of processMessage or
	    		// by MessageListener after a download.
	    		CountDownLatch messagesLatch = new CountDownLatch(responseMessages.size());
				for(JSONObject inboxMessage : responseMessages) processMessage(db, existingMessageIds, newState, inboxMessage, messagesLatch);
	    		
	    		// Any messages left over in existingMessageIds are deleted (We are deleting them, as they weren't in the response)
	    		for(Long messageId : existingMessageIds) {
	    			InboxMessage existingMessage = db.findByServerId(messageId, userId);
	    			db.delete(existingMessage);
	    		}
	    		
	    		if(callback != null) {
	    			// Sometimes we need to wait for messages to asynchronously download
	    			// This code activates after messages download has finished
	    			if(Looper.getMainLooper().equals(Looper.myLooper())) {
	    				// On the main thread the wait would block the UI, so LatchWaitTask waits
	    				// in the background and itself releases the outer latch.
	    				new LatchWaitTask(this, messagesLatch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    			} else {
		    			try {
		    				messagesLatch.await(30, TimeUnit.SECONDS);
		    			} catch (InterruptedException e) {}
	    				
		    			InboxDatabase messagesDb = new InboxDatabase(manager.context);
		    			callback.onSuccess(messagesDb.queryMessages(userId));
		    			messagesDb.close();
		    			
		    			latch.countDown();
	    			}
					
				} else {
					latch.countDown();
				}
	    		
	            // save the new state back to the store
	    		manager.store.saveState(newState, userId);
	    	} else {
	    		// A null response leaves the database untouched and returns the messages already
	    		// stored.
	    		if(callback != null) callback.onSuccess(db.queryMessages(userId));
	    		latch.countDown();
	    	}
    	} finally {
    		db.close();
    	}
    }
}
