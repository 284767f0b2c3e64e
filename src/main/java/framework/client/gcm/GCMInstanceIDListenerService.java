package framework.client.gcm;

import android.content.Intent;

import com.caltavex.android.apps.general.GcmRegistrationIntentServiceExtended;
import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMInstanceIDListenerService extends InstanceIDListenerService {

	  private static final String TAG = "MyInstanceIDLS";

	  /**
	   * Called when the InstanceID token is updated.
	   */
	  @Override
	  public void onTokenRefresh() {
	    // Let the registration service handle the new token.
	    
		  Intent intent = new Intent( this, GcmRegistrationIntentServiceExtended.class );
		  // The registration service handles the new token, started asynchronously outside this
		  // callback.
		  startService(intent);

	  }
}
