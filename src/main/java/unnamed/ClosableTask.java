package unnamed;

import java.util.Timer;

// A scheduled task of a script; cancel() is Timer's.
public class ClosableTask extends Timer {
}
