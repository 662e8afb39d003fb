package com.jaltatec.bz.task.timer.state;

/**
 * SUSPENDED: the timer keeps its counters and can run again.
 */
public class TimerStubStateSUSPENDED extends TimerStubState {

    @Override
    public String toString() {
        return "SUSPENDED";
    }
}
