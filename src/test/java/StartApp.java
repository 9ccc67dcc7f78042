/*
 * Runs the app as a Robolectric test and prints its effects: the log lines under the app's tag,
 * the last page and URL loaded into the main web view, the views of the control layer and the
 * message of each shown dialog. Nothing is asserted, so the test passes whatever the app does
 * unless a step throws.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the program: mvn -B test -Dtest=StartApp -Dapp.file=PATH [-Dapp.options=...]. Runs
 * UserActivity with the app file, runs the main looper until idle and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)
				.putExtra("app_file", System.getProperty("app.file"))
				.putExtra("app_options", System.getProperty("app.options", ""));
		UserActivity a = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
		// Runs the tasks the app posted while starting, so their output exists before it is
		// printed.
		shadowOf(Looper.getMainLooper()).idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(IOIOScript.logTag)) System.out.println("log: " + item.msg);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(a.mainView).getLastLoadDataWithBaseURL();
		System.out.println("main view: " + (page == null ? "nothing" : page.baseUrl + "\n" + page.data));
		System.out.println("main view last url: " + shadowOf(a.mainView).getLastLoadedUrl());
		// The second child of the main view's parent is taken as the control layer; its children
		// are printed by their toString().
		ViewGroup controls = (ViewGroup) ((ViewGroup) a.mainView.getParent()).getChildAt(1);
		for (int i = 0; i < controls.getChildCount(); i++) System.out.println("control: " + controls.getChildAt(i));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView msg = d.findViewById(android.R.id.message);
			System.out.println("dialog: " + (msg == null ? d : msg.getText()));
		}
	}
}
