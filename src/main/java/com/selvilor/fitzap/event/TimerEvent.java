package com.selvilor.fitzap.event;

import com.selvilor.fitzap.model.TimerInfo;

/**
 * Each constructor leaves the other field at its default: sn 0 or timerInfo null.
 */
public class TimerEvent {

    public String mode;
    public int sn;
    public TimerInfo timerInfo;

    public TimerEvent(String mode, TimerInfo timerInfo) {
        this.mode = mode;
        this.timerInfo = timerInfo;
    }

    public TimerEvent(String mode, int sn) {
        this.mode = mode;
        this.sn = sn;
    }

}
