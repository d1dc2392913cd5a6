package com.birbit.android.jobqueue;

/**
 * Unchecked, so callers need not declare or catch it.
 */
public class WrongThreadException extends RuntimeException {
    /**
     * Constructs a new {@code RuntimeException} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public WrongThreadException(String detailMessage) {
        super(detailMessage);
    }
}
