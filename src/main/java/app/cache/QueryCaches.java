package app.cache;

import android.util.SparseArray;

class QueryCaches {
    final SparseArray photoCache = new SparseArray();
    final androidx.collection.a_2 achievementCache = new androidx.collection.a_2();
    final androidx.collection.e_2 visitCache = new androidx.collection.e_2();
    final androidx.collection.a_2 favouriteCache = new androidx.collection.a_2();
}
