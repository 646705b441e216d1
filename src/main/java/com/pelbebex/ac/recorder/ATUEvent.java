package com.pelbebex.ac.recorder;

/**
 * One recorded relay change, with offSet in milliseconds from the start of its sequence.
 */
public class ATUEvent {
    public long offSet;
    public byte relay;
    public byte flag;

    ATUEvent(long offSet, byte relay, byte flag) {
        this.offSet = offSet;
        this.relay = relay;
        this.flag = flag;
    }
}
