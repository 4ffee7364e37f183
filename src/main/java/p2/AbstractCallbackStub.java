/*
 * Base for Binder objects that receive calls under one descriptor: it checks each incoming
 * transaction and then routes it to a subclass's dispatchTransaction.
 */
package p2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Base callback stub. */
public abstract class AbstractCallbackStub extends Binder implements IInterface {
    /**
     * @param descriptor descriptor
     */
    protected AbstractCallbackStub(String descriptor) {
        // Registers this object under the descriptor, so queryLocalInterface in the same process
        // returns it directly.
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // 16777215 is IBinder.LAST_CALL_TRANSACTION. Codes above it are system transactions that
        // Binder handles first, while lower codes must carry the matching token or
        // enforceInterface throws.
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(code, data, reply, flags);
    }

    protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);
}
