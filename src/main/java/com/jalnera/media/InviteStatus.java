/*
 * Read-only holder of one integer status, which is 0 unless something assigns it.
 */
package com.jalnera.media;

public class InviteStatus {

    private int status;

    public int getStatus() {
        return status;
    }
}
