package unnamed;

import android.content.DialogInterface;

// OK button of the alert; nothing to do on click
final class AlertOkListener implements DialogInterface.OnClickListener {
	/**
	 * The owner argument is ignored and not stored.
	 */
	AlertOkListener(AlertCallback owner) {

	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
