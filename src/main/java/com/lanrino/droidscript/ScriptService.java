package com.lanrino.droidscript;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ScriptService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
