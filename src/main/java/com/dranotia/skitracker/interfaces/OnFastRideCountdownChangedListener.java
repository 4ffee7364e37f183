package com.dranotia.skitracker.interfaces;

public interface OnFastRideCountdownChangedListener {
    void onFastRideCountdownChanged(int millisUntilFinished);
    void onFastRideCountdownCanceled();
    void onFastRideStartedFromService();

}
