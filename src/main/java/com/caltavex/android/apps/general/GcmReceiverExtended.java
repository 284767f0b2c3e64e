package com.caltavex.android.apps.general;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GcmReceiver;
import com.caltavex.android.apps.activity.DrawerActivity;
import com.caltavex.android.apps.client.HDDClient;
import com.caltavex.android.apps.model.NotificationMessage;
import com.caltavex.android.apps.model.UserData;

import framework.androidonly.AndroidS;

import java.util.ArrayList;

/**
 * GCM Receiver
 */
public class GcmReceiverExtended extends GcmReceiver {
	/** Used in GCM datastring **/
	protected final static String GCM_ACTION = "action";
	/** Used in GCM datastring **/
	protected final static String GCM_ACTIONPARM = "actionparam";
	/** Used in GCM datastring **/
	protected final static String GCM_BODY = "body";
	/** Used in GCM datastring **/
	protected final static String GCM_FONTSIZE = "fontsize";
	/** Used in GCM datastring **/
	protected final static String GCM_ICON = "icon";
	/** Used in GCM datastring **/
	protected final static String GCM_INAPP = "inapp";
	/** Used in GCM datastring **/
	protected final static String GCM_NOTIFICATIONS = "notification";
	/** Used in GCM datastring **/
	protected final static String GCM_TITLE = "title";
	/**
	 * Reference to the notification message box
	 */
	protected static NotificationBox MessageBox;

	/**
	 * Android context
	 */
	private Context context;

	/**
	 * Handle intent
	 */
	private Intent handleIntent;

	/**
	 * Prefix for every notification string
	 */
	private String notificationString = "gcm.notification.";

	/**
	 * Listen to GCM
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base receiver handles the message first; the context and intent are then kept in
		// fields for sendNotification.
		super.onReceive(context, intent);
		this.context = context;
		handleIntent = intent;

		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			Bundle extras = intent.getExtras();

			// Is this an inapp notification?
			String inapp = extras.getString(GCM_INAPP);
			// Boolean.valueOf is true only for "true" in any case. A missing or other value sends
			// the message as a push notification.
			if (Boolean.valueOf(inapp)) {
				InAppNotification(extras);
			} else {
				// Start a notification
				sendNotification(extras);
			}
		}
	}

	/**
	 * Get in app (non push) notifications from server, show them and store them in the message box
	 * 
	 * @param data
	 *            Extras passed along with the GCM message
	 */
	public void InAppNotification(Bundle data) {
		// Handles an in-app message. It goes into the live message box if there is one, and
		// otherwise is appended to the stored user data.
		Log.w("logdatastring", "inapp" + data.toString());
		
		// Throws NumberFormatException if "fontsize" is missing or not an integer, so nothing is
		// shown or stored.
		int fontValue = Integer.valueOf(data.getString(GCM_FONTSIZE));
		String messageIcon = data.getString(GCM_ICON);
		Log.w("logdatastring", "inappicon=" + messageIcon);
		String messageBody = data.getString(notificationString + GCM_BODY);

		String messageAction = data.getString(GCM_ACTION);
		String messageActionParam = data.getString(GCM_ACTIONPARM);

		// If there is no reference to the message box, try to grab it from the current activity
		if (MessageBox == null) {
			// The box can only be found when the current AndroidS context is a DrawerActivity.
			// Once found, it stays in the static field for later messages.
			if (AndroidS.context instanceof DrawerActivity) {
				DrawerActivity mainActivity = (DrawerActivity) AndroidS.context;
				MessageBox = mainActivity.GetNotificationCenter();
			}
		}

		if (MessageBox != null) {
			Log.w("logmessagebox", "messagesboxavailable");
			// Add a new item of the message to the message box
			MessageBox.AddMessageItem(messageIcon, "", messageBody, messageAction, messageActionParam, fontValue);
		} else {
			Log.w("logmessagebox", "messagesboxunavailable");
			// With no box, the message is built here with its last flag set to false and saved
			// with the user data.
			NotificationMessage newMessage = new NotificationMessage(messageIcon, "", messageBody, messageAction, messageActionParam, fontValue, false);
			
			//Get application context
			Context appcontext = context.getApplicationContext();
			Log.w("appcontext", appcontext.getPackageName());
			
			// Load user data and add a new message
			HDDClient client = new HDDClient(new ContextWrapper(appcontext));
			UserData userData = client.loadUserData();
			ArrayList<NotificationMessage> messages = userData.getUserMessages();
			// The new message is added at the end of the loaded list, and the whole user data is
			// saved again.
			messages.add(newMessage);
			userData.setUserMessages(messages);
			
			//Rewrite user data with new message
			client.saveUserData(userData);
		}
	}

	/**
	 * Create and show a simple notification containing the received GCM message.
	 * 
	 * @param data
	 *            Extras passed along with the GCM message. Title and body are stored under the notification prefix.
	 */
	public void sendNotification(Bundle data) {
		// Shows a push notification from the prefixed title (the app name when it has none) and body.
		String title = data.getString(notificationString + GCM_TITLE, Helper.GetResourceString(context, "app_name"));
		// Set icon id
		int messageIcon = Helper.GetResourceDrawableID(context, "android_notification_icon_" + title.toLowerCase());
		Log.w("logdatastring", "push" + data.toString());
		// Construct message body string
		String message = data.getString(notificationString + GCM_BODY);

		// Both fields are set in onReceive, so this is skipped only when the method is called
		// before any message arrives.
		if ((handleIntent != null) && (context != null)) {
			handleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			handleIntent.putExtra("message", message);

			// Random id for the notification.
			int id = (int) (Math.random() * Integer.MAX_VALUE);

			// Add id to intent.
			handleIntent.putExtra("messageId", id);

			// Get application context
			Context appcontext = context.getApplicationContext();

			// Grab the package manager and create an intent to launch the specified package.
			PackageManager manager = context.getPackageManager();
			// The notification opens the app's launcher activity, not the received intent.
			Intent notificationIntent = manager.getLaunchIntentForPackage(appcontext.getPackageName());
			notificationIntent.putExtra("message", message).putExtra("messageId", id);

			// Create the back stack from the scratch.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

			// Adds the received intent to the back stack
			stackBuilder.addNextIntent(handleIntent);

			// PendingIntent that launches the application.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

			// Set sound for notification
			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			// Create notification
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(message)
					.setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);

			notificationBuilder.setSmallIcon(messageIcon);

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			notificationManager.notify(id, notificationBuilder.build());
		}
	}
}
