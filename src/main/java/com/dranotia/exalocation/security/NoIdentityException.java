package com.dranotia.exalocation.security;

import java.io.IOException;

public class NoIdentityException extends IOException {
    public NoIdentityException(String message) {
        super(message);
    }
}
