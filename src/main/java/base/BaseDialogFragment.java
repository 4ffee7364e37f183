package base;

import androidx.fragment.app.DialogFragment;

/** Base of the app's dialog fragments (androidx DialogFragment). */
public class BaseDialogFragment extends DialogFragment {
}
