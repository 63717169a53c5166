package com.ds.luyoutools;

/**
 * What a record service reports to its client.
 */
public interface RecordListener {
    void onRecordStart();

    void onRecordStop();

    void onRecordPause();

    void onRecordFail(int errCode, String errMsg);

    /** A toolbar action the client handles, e.g. 1 back, 2 share, 3 quit live. */
    void onCustomMethod(int methodId);
}
