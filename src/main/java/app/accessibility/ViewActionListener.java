/*
 * Interface for handling an action on a view: onViewAction receives the source view and a result
 * typed as ResultSlotA, the empty base that all seven other nested classes extend.
 */
package app.accessibility;

import android.view.View;

public interface ViewActionListener {
    abstract class ResultSlotD extends ResultSlotA {}
    abstract class ResultSlotF extends ResultSlotA {}
    abstract class ResultSlotE extends ResultSlotA {}
    abstract class ResultSlotH extends ResultSlotA {}
    abstract class ResultSlotG extends ResultSlotA {}
    abstract class ResultSlotC extends ResultSlotA {}
    abstract class ResultSlotB extends ResultSlotA {}
    abstract class ResultSlotA {}

    boolean onViewAction(View sourceView, ResultSlotA actionResult);
}
