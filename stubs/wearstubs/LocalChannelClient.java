package wearstubs;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.ChannelClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Wearable Data Layer's ChannelClient (Google Play services), which can't run here:
 * a channel carries the bytes the watch sent on it ({@link #open}); the app reads them with getInputStream
 * and closes the channel. Other calls fail as unavailable.
 */
public class LocalChannelClient extends ChannelClient {

    private static final Map<String, byte[]> sent = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private static final Map<String, Boolean> closed = Collections.synchronizedMap(new HashMap<String, Boolean>());

    public LocalChannelClient(Context context) {
        super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    /** A channel from the watch node on path, carrying data. */
    public static Channel open(String nodeId, String path, byte[] data) {
        LocalChannel channel = new LocalChannel(nodeId, path);
        sent.put(channel.key(), data);
        closed.put(channel.key(), false);
        return channel;
    }

    public static boolean isClosed(Channel channel) {
        return Boolean.TRUE.equals(closed.get(((LocalChannel) channel).key()));
    }

    @Override
    public Task<InputStream> getInputStream(Channel channel) {
        byte[] data = sent.get(((LocalChannel) channel).key());
        if (data == null) return unavailable();
        return Tasks.forResult((InputStream) new ByteArrayInputStream(data));
    }

    @Override
    public Task<Void> close(Channel channel) {
        closed.put(((LocalChannel) channel).key(), true);
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> close(Channel channel, int errorCode) {
        return close(channel);
    }

    private static <T> Task<T> unavailable() {
        return Tasks.forException(new UnsupportedOperationException("not available on this device"));
    }

    @Override
    public Task<Channel> openChannel(String nodeId, String path) {
        return unavailable();
    }

    @Override
    public Task<Void> registerChannelCallback(ChannelCallback callback) {
        return unavailable();
    }

    @Override
    public Task<Boolean> unregisterChannelCallback(ChannelCallback callback) {
        return unavailable();
    }

    @Override
    public Task<OutputStream> getOutputStream(Channel channel) {
        return unavailable();
    }

    @Override
    public Task<Void> receiveFile(Channel channel, Uri uri, boolean append) {
        return unavailable();
    }

    @Override
    public Task<Void> sendFile(Channel channel, Uri uri) {
        return unavailable();
    }

    @Override
    public Task<Void> sendFile(Channel channel, Uri uri, long offset, long length) {
        return unavailable();
    }

    @Override
    public Task<Void> registerChannelCallback(Channel channel, ChannelCallback callback) {
        return unavailable();
    }

    @Override
    public Task<Boolean> unregisterChannelCallback(Channel channel, ChannelCallback callback) {
        return unavailable();
    }

    private static class LocalChannel implements Channel {
        private final String nodeId;
        private final String path;

        LocalChannel(String nodeId, String path) {
            this.nodeId = nodeId;
            this.path = path;
        }

        String key() {
            return nodeId + path;
        }

        @Override
        public String getNodeId() {
            return nodeId;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(nodeId);
            dest.writeString(path);
        }
    }
}
