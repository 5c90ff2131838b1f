/*
 * Distinct int codes from 0 to 15, passed as the second argument of normalizeCommand. Each value
 * dialog picks its SET or REMOVED code by whether the trimmed input is empty, and the server
 * switch picks SERVER_OFF when checked and SERVER_ON when not.
 */
package com.welnotec.miperf.miperf;

/**
 * What triggered CommandEditor.normalizeCommand: a load with no change, or the option that an
 * editor control sets or removes.
 */
final class CommandFlags {
    static final int NONE = 0;
    static final int SERVER_ON = 1;
    static final int SERVER_OFF = 2;
    static final int UDP_ON = 3;
    static final int UDP_OFF = 4;
    static final int HOST_SET = 5;
    static final int HOST_REMOVED = 6;
    static final int RATE_SET = 7;
    static final int RATE_REMOVED = 8;
    static final int DURATION_SET = 9;
    static final int DURATION_REMOVED = 10;
    static final int INTERVAL_SET = 11;
    static final int INTERVAL_REMOVED = 12;
    static final int STREAMS_SET = 13;
    static final int STREAMS_REMOVED = 14;
    static final int ADVANCED_SET = 15;
}
