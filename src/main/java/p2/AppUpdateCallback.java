/*
 * Callback contract with one success method and one error method, each taking a Bundle.
 */
package p2;

import android.os.Bundle;
import android.os.IInterface;

/** App update callback interface. */
public interface AppUpdateCallback extends IInterface {
    void onSuccess(Bundle bundle);

    void onError(Bundle bundle);
}
