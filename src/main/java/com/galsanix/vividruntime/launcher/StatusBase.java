/*
 * Holds one int status, written through protected setStatus and read through public getStatus.
 */
package com.galsanix.vividruntime.launcher;

public class StatusBase {

    private int status;

    protected final void setStatus(int status) {
        this.status = status;
    }

    public final int getStatus() {
        return status;
    }
}
