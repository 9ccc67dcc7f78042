/*
 * V8 subclass whose instances come from the static create factory.
 */
package unnamed;

import com.eclipsesource.v8.V8;

public final class JsEngine extends V8 {

    JsEngine() {}

    public static V8 create() {
        return new JsEngine();
    }
}
