/*
 * Concrete C2DM receiver run by C2DMBaseReceiver. For a received message it looks for a
 * ggee_info_key extra; when that extra is present, it posts a ReceivedRunnable and shows an
 * auto-cancelling status bar notification whose text is that value. Tapping the notification opens
 * IntentReceiverActivity or the TicketLoader activity, chosen by RuntimeUtils.isNotOwnPackage.
 * Registration results and errors are accepted and ignored. Runtime parameters are initialised on
 * construction and again on every start.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.galsanix.vividruntime.c2dm.C2DMBaseReceiver;
import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

import java.util.Iterator;

public class C2DMReceiverService extends C2DMBaseReceiver {
	/**
	 * Created when the service is constructed on the main thread, so posted runnables run there
	 * rather than on the IntentService worker.
	 */
	private Handler handler = new Handler();
	public C2DMReceiverService() {
		// The sender id goes to the base class, which uses it as the worker name and in retried
		// registrations.
		super("push-sender@mail.example");
		RuntimeUtils.initParams(this);
	}
	 @Override
    public final void onMessage(final Context context, final Intent intent) {
		 String ggeeInfo = null;
		 Bundle extras = intent.getExtras();

		 if (extras !=null)
		 {
           Bundle gsData = intent.getExtras();
           // Scans every extra but keeps only ggee_info_key; getString on a non-string value
           // yields null.
           Iterator<String> it = gsData.keySet().iterator();
           while(it.hasNext())
           {
               String key = it.next();
               String message = gsData.getString(key);
               if(key.equals("ggee_info_key")){
                	ggeeInfo = message;
               }
           }
		 }
		 
		 try
    	 {
        	// Without that extra, the message is dropped silently: no runnable is posted and no
        	// notification is shown.
        	if(ggeeInfo != null)
    		{
       			handler.post(new ReceivedRunnable(this));
    			
			   	Context appc = context.getApplicationContext();
		    	
	    		NotificationManager notifyMgr = (NotificationManager) appc.getSystemService(NOTIFICATION_SERVICE); 
		    	Notification notification = new Notification(R.drawable.statusbar_icon, ggeeInfo, System.currentTimeMillis()); 
			    
		    	Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		    	// When isNotOwnPackage returns false, the in-package IntentReceiverActivity is
		    	// used; otherwise the TicketLoader activity is targeted by class name.
		    	if(!RuntimeUtils.isNotOwnPackage(appc, Launcher.class.getName())){
					notificationIntent.setClassName(C2DMReceiverService.this, IntentReceiverActivity.class.getName());
					
		    	}else{
		    		notificationIntent.setClassName(C2DMReceiverService.this, "com.galsanix.vividruntime.ticketloader.TicketLoader");
		    	}
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				
				// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so
				// the newest target is the one used.
				PendingIntent pit = PendingIntent.getActivity(appc, 0, 
						notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT); 
				
				notification.setLatestEventInfo(appc, getText(R.string.application_name), ggeeInfo, pit); 
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				
				// Uses a fixed id, so each new message replaces the previous notification instead
				// of adding another.
				notifyMgr.notify(R.string.c2dm_check_message, notification);
		    			
		    }
        } catch(Exception e) {
    	}
    }
	
    @Override
    public final void onError(final String errorId) {
    	
    }
    
	@Override
	public final void onRegistered(final String registration) {
		
    }
	
	@Override
    public void onStart(final Intent intent,final int startId) {

		// Runs initParams before the base onStart queues the intent, so the parameters are set
		// before onHandleIntent runs.
		RuntimeUtils.initParams(this);
		
		super.onStart(intent, startId);
    }
}
