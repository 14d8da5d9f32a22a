/*
 * Declares a callback interface that turns an Android Context into a String name.
 */
package app.naming;

import android.content.Context;

public interface ContextNameProvider {
    String resolveName(Context context);
}
