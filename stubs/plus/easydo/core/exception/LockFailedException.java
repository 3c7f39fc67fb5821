/*
 * Stand-in for LockFailedException of the maker's core library (plus.easydo.core), which cannot be
 * had here: only the message constructor that the lock aspects call.
 */
package plus.easydo.core.exception;

/**
 * Thrown when a distributed lock cannot be acquired.
 */
public class LockFailedException extends RuntimeException {

    /**
     * @param message the message given to the caller
     */
    public LockFailedException(String message) {
        super(message);
    }
}
