/*
 * Another empty androidx FileProvider subclass, differing from the base only by its class name.
 */
package com.dranotia.skitracker.goldprovider;

import androidx.core.content.FileProvider;

public class ImageGoldProvider extends FileProvider {
}
