package com.jaltatec.bz.task.timer.state;

import com.jaltatec.bz.task.timer.TimerStub;

/**
 * The state of a TimerStub. Each operation moves the stub to the state it names and gives back
 * null, or an error message when the state refuses it; toString() is the state's name (F_STAT).
 */
public abstract class TimerStubState {

    /**
     * The base accepts every move. A state that refuses a move overrides it to return its message
     * without calling setState.
     */
    public Object cancelTimerStub(TimerStub timerStub) {
        timerStub.setState(new TimerStubStateCANCELLED());
        return null;
    }

    public Object runTimerStub(TimerStub timerStub) {
        timerStub.setState(new TimerStubStateRUNNING());
        return null;
    }

    public Object stopTimerStub(TimerStub timerStub) {
        timerStub.setState(new TimerStubStateSTOPPED());
        return null;
    }

    public Object suspendTimerStub(TimerStub timerStub) {
        timerStub.setState(new TimerStubStateSUSPENDED());
        return null;
    }

    /**
     * null by default, meaning no message for this state.
     */
    public Object getTimerStubMessage() {
        return null;
    }
}
