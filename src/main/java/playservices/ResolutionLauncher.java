package playservices;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.ResolvableApiException;

/** Shows the system dialog that turns the location settings on. */
public class ResolutionLauncher {

    private final ResolvableApiException exception;

    public ResolutionLauncher(ResolvableApiException exception) {
        this.exception = exception;
    }

    public boolean launch(Activity activity, int requestCode) {
        try {
            exception.startResolutionForResult(activity, requestCode);
            return true;
        } catch (IntentSender.SendIntentException e) {
            return false;
        }
    }
}
