/*
 * Empty subclass of the support library FileProvider, adding no behavior of its own.
 */
package com.dranotia.skitracker.provider;

import android.support.v4.content.FileProvider;

public class ImageGoldProvider extends FileProvider {

}
