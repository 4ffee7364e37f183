package com.dranotia.skitracker.goldprovider;

import android.support.v4.content.FileProvider;

public class ImageGoldProvider extends FileProvider {
}
