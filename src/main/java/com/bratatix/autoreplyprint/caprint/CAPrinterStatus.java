/*
 * Immutable holder for three status values (error, info and change count), set once in the
 * constructor and read through public final fields.
 */
package com.bratatix.autoreplyprint.caprint;

public class CAPrinterStatus {
    public final long errorStatus;
    public final long infoStatus;
    public final long changeCount;

    public CAPrinterStatus(long errorStatus, long infoStatus, long changeCount) {
        this.errorStatus = errorStatus;
        this.infoStatus = infoStatus;
        this.changeCount = changeCount;
    }
}
