package com.obvalin.library.net.neterror;

/**
 * A failed request as the callbacks see it: the cause plus a code (the HTTP status, or -1 when no reply came).
 */
public class Throwable extends Exception {
    private final int code;

    public Throwable(java.lang.Throwable cause, int code) {
        super(cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
