/*
 * Callback that receives a selected record with its client, offset range, names, timestamp and
 * clock string.
 */
package com.ti.dvt.ui;

public interface IRecordSelected {
    public void onSelected(String clientID, long offsetStart, long offsetEnd, Object record, String cstName, String functionName, long timeStamp,
            String clockStr);
}
