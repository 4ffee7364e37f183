/*
 * Client-side base: newParcel writes a fixed interface token, the caller writes its arguments, and
 * transactAndRecycle sends the parcel one-way through the wrapped binder.
 */
package p2;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Base service proxy. */
public abstract class AbstractServiceProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    /**
     * @param binder binder
     * @param name descriptor name
     */
    protected AbstractServiceProxy(IBinder binder, String name) {
        this.binder = binder;
        this.descriptor = "com.google.android.play.core.appupdate.protocol.IAppUpdateService";
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final Parcel newParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    protected final void transactAndRecycle(int code, Parcel parcel) throws RemoteException {
        try {
            // Flag 1 is FLAG_ONEWAY, so no reply parcel is used and the call does not wait for the
            // remote side.
            binder.transact(code, parcel, null, 1);
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws, so
            // the caller must not touch it afterwards.
            parcel.recycle();
        }
    }
}
