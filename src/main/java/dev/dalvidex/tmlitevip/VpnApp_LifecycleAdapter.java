/*
 * Routes process lifecycle events to VpnApp. Only ON_START reaches it, as a call to
 * onMoveToForeground; every other event, including the on-any pass, is ignored.
 */
package dev.dalvidex.tmlitevip;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class VpnApp_LifecycleAdapter implements GeneratedAdapter {
    final VpnApp mReceiver;

    VpnApp_LifecycleAdapter(VpnApp receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With no logger the call is made directly; with one, it runs only if approveCall
            // allows it.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
    }
}
