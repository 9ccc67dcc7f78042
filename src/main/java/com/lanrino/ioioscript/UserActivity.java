/*
 * Activity entry point that copies launch parameters from the intent extras into the inherited
 * IOIOScript fields, forces standalone and service-host modes, runs the base startup, then reports
 * its process id.
 */
package com.lanrino.ioioscript;

import android.os.Bundle;
import android.util.Log;

public class UserActivity extends IOIOScript {

	private static String EXTRA_APP_FILE = "app_file";
	private static String EXTRA_APP_OPTIONS = "app_options";
	private static String EXTRA_APP_INTENT = "app_intent";
	private static String EXTRA_APP_ALARM = "app_alarm";
	private static String EXTRA_APP_ALARM_ID = "app_alarm_id";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d(logTag, "Starting UserActivity");

		Bundle extras = getIntent().getExtras(); 
		// Without extras the fields keep their inherited values; a missing key gives null from
		// getString and 0 from getInt.
		if (extras !=null) {
			appFile = extras.getString(EXTRA_APP_FILE);
			Log.d(logTag,"EXTRA_APP_FILE = " + appFile);
			appOptions = extras.getString(EXTRA_APP_OPTIONS);
			Log.d(logTag,"EXTRA_APP_OPTIONS = " + appOptions);
			appIntent = extras.getString(EXTRA_APP_INTENT);
			Log.d(logTag,"EXTRA_APP_INTENT = " + appIntent);
			appAlarm = extras.getString(EXTRA_APP_ALARM);
			Log.d(logTag,"EXTRA_APP_ALARM = " + appAlarm);
			appAlarmId = extras.getInt(EXTRA_APP_ALARM_ID);
			Log.d(logTag,"EXTRA_APP_ALARM_ID = " + appAlarmId);
		}			

		// Set before super.onCreate so the base startup already sees both modes.
		standaloneMode = true;
		serviceHostMode=true;
		super.onCreate(savedInstanceState);
		// Sends data such as "PID,12345" once the base activity is created.
		sendMessage("SetData","PID," + android.os.Process.myPid());

	}
}
