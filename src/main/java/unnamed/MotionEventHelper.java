package unnamed;

import android.view.MotionEvent;

// Pointer reads of a touch event: a pointer that is not down reads as 0.
public final class MotionEventHelper {

	public static float getX(MotionEvent event, int index) {
		// An index past the pointer count reads 0 instead of throwing; it is a pointer index, not
		// an id.
		return (index < event.getPointerCount()) ? event.getX(index) : 0;
	}

	public static float getY(MotionEvent event, int index) {
		return (index < event.getPointerCount()) ? event.getY(index) : 0;
	}

	public static int getPointerCount(MotionEvent event) {
		return event.getPointerCount();
	}
}
