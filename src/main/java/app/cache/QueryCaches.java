/*
 * Holds four raw-typed collections: an int-keyed SparseArray, a long-keyed LongSparseArray and two
 * ArrayMaps, each created once per instance.
 */
package app.cache;

import android.util.SparseArray;

class QueryCaches {
    final SparseArray photoCache = new SparseArray();
    final androidx.collection.ArrayMap achievementCache = new androidx.collection.ArrayMap();
    final androidx.collection.LongSparseArray visitCache = new androidx.collection.LongSparseArray();
    final androidx.collection.ArrayMap favouriteCache = new androidx.collection.ArrayMap();
}
