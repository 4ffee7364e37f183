package p2;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/** App update service interface. */
public interface AppUpdateService extends IInterface {
    /**
     * @param packageName package
     * @param args args bundle
     * @param callback callback
     * @throws RemoteException on error
     */
    void requestInfo(String packageName, Bundle args, AppUpdateCallback callback) throws RemoteException;
}
