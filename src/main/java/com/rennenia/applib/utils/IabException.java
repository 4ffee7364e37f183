/*
 * Checked exception that carries an IabResult. Its message is the result's message, and the
 * int/String constructors first wrap their arguments in a new IabResult.
 */
package com.rennenia.applib.utils;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(IabResult r, Exception cause) {
        // r must not be null, because its message is read before it is stored.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabResult getResult() {
        return mResult;
    }

    private static final long serialVersionUID = 1L;
}
