package app.identity;

/** What identifies the app to the Exa elevation service: the key sent with each request. */
public class ExaIdentity {
    protected byte[] key;

    public ExaIdentity(byte[] key) {
        this.key = key;
    }

    public byte[] getKey() {
        return key;
    }
}
