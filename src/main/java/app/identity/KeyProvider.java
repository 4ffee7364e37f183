package app.identity;

public interface KeyProvider {
    byte[] generateKey();
}
