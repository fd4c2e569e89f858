package com.selvilor.fitzap.event;

import com.selvilor.fitzap.model.TimerInfo;

/**
 * Each constructor leaves the other field at its default: position 0 or timerInfo null.
 */
public class TimerEvent {

    public String mode;
    public int position;
    public TimerInfo timerInfo;

    public TimerEvent(String mode, TimerInfo timerInfo) {
        this.mode = mode;
        this.timerInfo = timerInfo;
    }

    public TimerEvent(String mode, int position) {
        this.mode = mode;
        this.position = position;
    }

}
