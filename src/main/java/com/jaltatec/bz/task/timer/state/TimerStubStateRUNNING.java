package com.jaltatec.bz.task.timer.state;

import com.jaltatec.bz.task.timer.TimerStubConstant;

/**
 * RUNNING: the timer's service runs whenever its time fits.
 */
public class TimerStubStateRUNNING extends TimerStubState {

    /**
     * Accepts every move, as the base class does.
     */
    @Override
    public String toString() {
        return TimerStubConstant._STAT_RUNNING_;
    }
}
