/*
 * Two no-argument callbacks for the cancel and quit choices of the quit-and-save dialog.
 */
package com.dranotia.skitracker.interfaces;

public interface QuitAndSaveDialogCallbacks {
    void onQuitAndSaveDialogCancel();
    void onQuitAndSaveDialogQuit();
}
