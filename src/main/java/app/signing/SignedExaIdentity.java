package app.signing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.identity.ExaIdentity;
import app.identity.IdentityValidator;
import app.identity.KeyProvider;

/**
 * The app key signed (HMAC-SHA256) with a key from the key provider; signed again when the validator
 * no longer accepts the signing time. getKey() gives "providerKey:signature".
 */
public class SignedExaIdentity extends ExaIdentity {

    private final KeyProvider keyProvider;
    private IdentityValidator validator;
    private long timestamp;
    private byte[] signed;

    private SignedExaIdentity(byte[] key, KeyProvider keyProvider) {
        super(key);
        this.keyProvider = keyProvider;
    }

    public void setValidator(IdentityValidator validator) {
        this.validator = validator;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public synchronized byte[] getKey() {
        if (signed == null || (validator != null && !validator.isValid(this))) {
            timestamp = System.currentTimeMillis();
            byte[] providerKey = keyProvider.generateKey();
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(key, "HmacSHA256"));
                String sig = Base64.encodeToString(mac.doFinal(providerKey), Base64.NO_WRAP | Base64.URL_SAFE);
                signed = (new String(providerKey, StandardCharsets.UTF_8) + ":" + sig).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return signed;
    }

    public static class Builder {
        private byte[] key;
        private KeyProvider keyProvider;

        public Builder setKey(byte[] key) {
            this.key = key;
            return this;
        }

        public Builder setKeyProvider(KeyProvider keyProvider) {
            this.keyProvider = keyProvider;
            return this;
        }

        public SignedExaIdentity build() {
            return new SignedExaIdentity(key, keyProvider);
        }
    }
}
