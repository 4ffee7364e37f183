/*
 * Single-method callback passing the new StatusType value.
 */
package com.dranotia.skitracker.interfaces;

import com.dranotia.skitracker.enums.StatusType;

public interface OnStatusChangedListener {
    void onStatusChanged(StatusType statusType);
}
