package unnamed;

import android.graphics.drawable.AnimationDrawable;

// A running animation task; isRunning() and stop() are AnimationDrawable's.
public class PausableTask extends AnimationDrawable {
}
