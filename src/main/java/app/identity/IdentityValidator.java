package app.identity;

public interface IdentityValidator {
    boolean isValid(ExaIdentity identity);
}
