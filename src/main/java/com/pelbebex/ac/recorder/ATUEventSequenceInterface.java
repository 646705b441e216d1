package com.pelbebex.ac.recorder;

import java.util.ArrayList;

public interface ATUEventSequenceInterface {
    /**
     * This constant is hidden by the one in ATUEventSequence, so the two can differ depending on
     * which type is named.
     */
    int MAX_SEQUENCE = 10;

    void init(String name);

    int getSequenceLength();

    void save(String name);

    void delete();

    void replay();

    void reset();

    void append(byte relay, byte value);

    void load(String name);

    ArrayList<ATUEvent> getEventList();
}
