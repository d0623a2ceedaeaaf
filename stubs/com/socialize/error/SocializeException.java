// Stand-in for the Socialize SDK (com.socialize): com.socialize.error.SocializeException.
package com.socialize.error;

/**
 * An error answer of the social server; resultCode is its HTTP-like code (404: not found).
 */
public class SocializeException extends Exception {

    private final int resultCode;

    public SocializeException(String message, int resultCode) {
        super(message);
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
