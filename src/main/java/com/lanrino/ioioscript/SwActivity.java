package com.lanrino.ioioscript;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;

/**
 * The extension's configuration screen, which the watch host opens: it shows the configuration text.
 */
public class SwActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows only the configuration text; nothing is saved.
		TextView text = new TextView(this);
		text.setText(R.string.configuration_text);
		setContentView(text);
	}
}
