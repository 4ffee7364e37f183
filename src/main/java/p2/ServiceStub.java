/*
 * Server-side base for the update service, with a static helper that turns a binder into the
 * service interface.
 */
package p2;

import android.os.IBinder;
import android.os.IInterface;

/** Service stub. */
public abstract class ServiceStub extends AbstractCallbackStub implements AppUpdateService {
    protected ServiceStub() {
        super("com.google.android.play.core.appupdate.protocol.IAppUpdateService");
    }

    /**
     * @param binder binder
     * @return interface instance
     */
    public static AppUpdateService asInterface(IBinder binder) {
        // A null binder yields null. A binder from the same process returns its local object, and
        // any other binder is wrapped in a ServiceProxy.
        if (binder == null) {
            return null;
        }
        IInterface iface = binder.queryLocalInterface("com.google.android.play.core.appupdate.protocol.IAppUpdateService");
        return (iface instanceof AppUpdateService) ? (AppUpdateService) iface : new ServiceProxy(binder);
    }
}
