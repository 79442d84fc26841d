/*
 * Checked exception that only wraps another throwable as its cause.
 */
package app.credential;

public final class CredentialException extends Exception {

    public CredentialException(Throwable cause) {
        super(cause);
    }
}
