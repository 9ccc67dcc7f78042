package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.ChromeClient;

/**
 * The Class JsPromptInputListener.
 */
public final class JsPromptInputListener implements DialogInterface.OnClickListener {
	
	/** The view. */
	private View view;
	
	/** The result. */
	private JsPromptResult result;

	/**
	 * Instantiates a new js prompt input listener.
	 *
	 * @param owner the owner
	 * @param view the view
	 * @param result the result
	 */
	public JsPromptInputListener(ChromeClient owner, View view, JsPromptResult result) {
		this.view = view;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// view must be the inflated prompt layout. Without prompt_input_field, findViewById
		// returns null and this line throws.
		EditText promptUserText = (EditText) view.findViewById(R.id.prompt_input_field);
		String value = promptUserText.getText().toString();
		// Empty text is still confirmed, so prompt() gets "" and not null.
		result.confirm(value);
	}
}
