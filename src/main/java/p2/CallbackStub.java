/*
 * Receiving end of the update callback: it decodes incoming binder transactions into onSuccess or
 * onError calls on a subclass.
 */
package p2;

import android.os.Bundle;
import android.os.Parcel;

/** Callback stub. */
public abstract class CallbackStub extends AbstractCallbackStub implements AppUpdateCallback {
    public CallbackStub() {
        super("com.google.android.play.core.appupdate.protocol.IAppUpdateServiceCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Code 2 maps to onSuccess and code 3 to onError, each with one Bundle read from the
        // parcel; any other code returns false and leaves the transaction unhandled.
        if (code != 2) {
            if (code != 3) {
                return false;
            }
            Bundle bundle = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
            ParcelHelper.checkNoData(data);
            onError(bundle);
        } else {
            Bundle bundle = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
            ParcelHelper.checkNoData(data);
            onSuccess(bundle);
        }
        return true;
    }
}
