/*
 * Receives push messages and decides how each is presented: the subclass's HandleMessage may
 * consume it, and otherwise the "inapp" field chooses between a system notification and the
 * InAppNotification hook. sendNotification builds a notification whose tap opens the
 * subclass-supplied intent, carrying the message body and a random id. Subclasses must set
 * messageIcon before any notification can appear.
 */
package framework.client.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.NotificationBox;

public abstract class BaseGcmListenerService extends GcmListenerService {
	
	/**
	 * -1 means no icon has been set, and sendNotification then only logs an error; subclasses
	 * assign a drawable resource id here.
	 */
	protected int messageIcon = -1;
	
	protected static NotificationBox MessageBox;
	  
	protected static final String GCM_BODY = "body";
	protected static final String GCM_TITLE = "title";
	protected static final String GCM_ICON = "icon";
	protected static final String GCM_ACTION = "action";
	protected static final String GCM_FONTSIZE = "fontsize";
	protected static final String GCM_INAPP = "inapp";
	protected static final String GCM_ACTIONPARM = "actionparam";
	protected static final String GCM_NOTIFICATIONS = "notification";
	
	@Override
	public void onMessageReceived(String from, Bundle data) {
	  
	  Log.w("gcmmessage", "message=" + data.toString());

      // Boolean.valueOf returns true only for "true" in any letter case, so a missing "inapp"
      // field (null) or any other text sends the message to the system-notification path.
      boolean inAppFilter = Boolean.valueOf(data.getString(GCM_INAPP));

      // The message falls through to either presentation path only when HandleMessage returns
      // false.
      if (!HandleMessage( data ) ){

          if (!inAppFilter) {
              sendNotification(data);
          } else
              InAppNotification(data);
      }

  }
  
  /**
   * Does nothing by default, so in-app messages are dropped unless a subclass overrides this.
   */
  protected void InAppNotification( Bundle data ){

  }
  
  /**
   * Handle the message; returns true if it needs no further processing
   */
  protected abstract boolean HandleMessage( Bundle data );


  /**
   * Create the intent that leads to the message
   */
  protected abstract Intent CreateIntentForSendNotification();
  
  
  
  
  
  
  

  /**
   * Create and show a simple notification containing the received GCM message.
   *
   * and it needs to have an icon
   *
   */
  protected void sendNotification( Bundle data ) {

	  if ( messageIcon != -1 ) {

          // The body comes from the nested "notification" Bundle, or from the data itself when the
          // message has none; the title is always the app name.
          Bundle b = (Bundle)data.get( GCM_NOTIFICATIONS );
          String body = b != null ? b.getString( GCM_BODY ) : data.getString( GCM_BODY );
          String title = Helper.GetAppName();
              
	      Intent intent = CreateIntentForSendNotification();
	      
	      // If the target activity is already in the task, the activities above it are closed.
	      intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	      intent.putExtra( "message", body );
	      
	      // Yields a value from 0 up to Integer.MAX_VALUE - 1 (0.5 gives 1073741823). It serves as
	      // the notification id and the PendingIntent request code, so separate messages rarely
	      // share either.
	      int notificationID = (int) (Math.random() * Integer.MAX_VALUE);
	      
	      intent.putExtra( "messageId", notificationID);
	      
	      TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
	      stackBuilder.addNextIntent(intent);

	      // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
	      PendingIntent pIntent = PendingIntent.getActivity( this, notificationID,
	          intent, PendingIntent.FLAG_ONE_SHOT);

	      Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
	        .setContentTitle(title)
	        .setContentText(body)
	        .setAutoCancel(true)
	        .setSound(defaultSoundUri)
	        .setContentIntent(pIntent);

	      // Set from messageIcon, which the guard above has already checked is not -1.
	      notificationBuilder.setSmallIcon( messageIcon );

	      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	      notificationManager.notify(notificationID, notificationBuilder.build());
	      
	  } else
		  Log.e( "ERROR GMC", "NO icon message will never be displayed" );
	
  }
  
  
  

}
