package com.talmenix.finger_print;

/**
 * Read-only pair of strings; the class exposes getters only.
 */
public class PairHolder {
    private String _first;
    private String _second;

    public String getFirst() {
        return this._first;
    }

    public String getSecond() {
        return this._second;
    }
}
