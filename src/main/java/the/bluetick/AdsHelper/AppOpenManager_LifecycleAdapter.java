/*
 * Passes lifecycle events on to AppOpenManager: callMethods skips the catch-all pass and calls
 * onStart only for ON_START.
 */
package the.bluetick.AdsHelper;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManager appOpenManager;

    AppOpenManager_LifecycleAdapter(AppOpenManager appOpenManager) {
        this.appOpenManager = appOpenManager;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!(hasLogger)) {
                this.appOpenManager.onStart();
            } else if (logger.approveCall("onStart", 1)) {
                this.appOpenManager.onStart();
            }
        }
    }
}
