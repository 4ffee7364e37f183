package p2;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Service proxy. */
public final class ServiceProxy extends AbstractServiceProxy implements AppUpdateService {
    /**
     * @param binder binder
     */
    ServiceProxy(IBinder binder) {
        super(binder, "com.google.android.play.core.appupdate.protocol.IAppUpdateService");
    }

    /**
     * @param packageName package
     * @param args args bundle
     * @param callback callback
     * @throws RemoteException on error
     */
    @Override
    public final void requestInfo(String packageName, Bundle args, AppUpdateCallback callback) throws RemoteException {
        // Written in the order package, bundle, callback binder, which must match what the service
        // reads for code 2. The call is sent one-way.
        Parcel parcel = newParcel();
        parcel.writeString(packageName);
        ParcelHelper.writeBundle(parcel, args);
        // The callback must itself be a Binder, such as a CallbackStub, or this cast throws.
        parcel.writeStrongBinder((IBinder) callback);
        transactAndRecycle(2, parcel);
    }
}
