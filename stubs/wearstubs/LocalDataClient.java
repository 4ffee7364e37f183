package wearstubs;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.PutDataRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Wearable Data Layer's DataClient (Google Play services), which can't run here:
 * keeps the data items this device puts, in order, in memory (where the watch would read them).
 * Only putDataItem and getDataItem are used by the app; the other calls fail as unavailable.
 */
public class LocalDataClient extends DataClient {

    private static final List<DataItem> items = Collections.synchronizedList(new ArrayList<DataItem>());

    public LocalDataClient(Context context) {
        super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    /** The items put so far, oldest first. */
    public static List<DataItem> getPutItems() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    public static void clear() {
        items.clear();
    }

    @Override
    public Task<DataItem> putDataItem(PutDataRequest request) {
        Item item = new Item(request.getUri(), request.getData());
        items.add(item);
        return Tasks.forResult(item);
    }

    @Override
    public Task<DataItem> getDataItem(Uri uri) {
        synchronized (items) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).getUri().equals(uri)) return Tasks.forResult(items.get(i));
            }
        }
        return Tasks.forResult(null);
    }

    private static <T> Task<T> unavailable() {
        return Tasks.forException(new UnsupportedOperationException("not available on this device"));
    }

    @Override
    public Task<DataItemBuffer> getDataItems() {
        return unavailable();
    }

    @Override
    public Task<DataItemBuffer> getDataItems(Uri uri) {
        return unavailable();
    }

    @Override
    public Task<DataItemBuffer> getDataItems(Uri uri, int filter) {
        return unavailable();
    }

    @Override
    public Task<Integer> deleteDataItems(Uri uri) {
        return unavailable();
    }

    @Override
    public Task<Integer> deleteDataItems(Uri uri, int filter) {
        return unavailable();
    }

    @Override
    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
        return unavailable();
    }

    @Override
    public Task<GetFdForAssetResponse> getFdForAsset(DataItemAsset asset) {
        return unavailable();
    }

    @Override
    public Task<Void> addListener(OnDataChangedListener listener) {
        return unavailable();
    }

    @Override
    public Task<Void> addListener(OnDataChangedListener listener, Uri uri, int filter) {
        return unavailable();
    }

    @Override
    public Task<Boolean> removeListener(OnDataChangedListener listener) {
        return unavailable();
    }

    /** A data item: its path and its serialized data map. */
    public static class Item implements DataItem {
        private final Uri uri;
        private byte[] data;

        public Item(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public DataItem setData(byte[] data) {
            this.data = data;
            return this;
        }

        @Override
        public Map<String, DataItemAsset> getAssets() {
            return new HashMap<>();
        }

        @Override
        public DataItem freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }
}
