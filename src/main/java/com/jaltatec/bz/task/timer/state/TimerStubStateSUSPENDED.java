package com.jaltatec.bz.task.timer.state;

import com.jaltatec.bz.task.timer.TimerStubConstant;

/**
 * SUSPENDED: the timer keeps its counters and can run again.
 */
public class TimerStubStateSUSPENDED extends TimerStubState {

    /**
     * Accepts every move, as the base class does, running included.
     */
    @Override
    public String toString() {
        return TimerStubConstant._STAT_SUSPENDED_;
    }
}
