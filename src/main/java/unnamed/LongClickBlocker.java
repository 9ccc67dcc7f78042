/*
 * Long-click listener that always returns true, so it consumes every long click and the view's
 * default long-press handling does not run.
 */
package unnamed;

import android.view.View;

import com.lanrino.ioioscript.WebViewIF;

public final class LongClickBlocker implements View.OnLongClickListener {

    public LongClickBlocker(WebViewIF webViewIF) {}

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }

}
