/*
 * Callback through which a newly resolved address string is delivered.
 */
package com.dranotia.exalocation.interfaces;

public interface OnAddressChangedListener {
    void onAddressChanged(String newAddress);
}
