/*
 * Signals a change to city data by carrying two integer indices, a mode string and a message. None
 * of these can change after construction.
 */
package com.prilario.guides.app.event;

public class CityDataChanged extends BaseEvent {
    private int index;
    private int index2;
    private String mode;

    public CityDataChanged(int index, int index2, String mode, String message) {
        super(message);
        this.index = index;
        this.index2 = index2;
        this.mode = mode;
    }

    public int getIndex() {
        return index;
    }

    public int getIndex2() {
        return index2;
    }

    public String getMode() {
        return mode;
    }
}
