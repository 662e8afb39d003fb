package com.jaltatec.bz.task.timer.state;

/**
 * RUNNING: the timer's service runs whenever its time fits.
 */
public class TimerStubStateRUNNING extends TimerStubState {

    @Override
    public String toString() {
        return "RUNNING";
    }
}
