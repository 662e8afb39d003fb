package com.jaltatec.bz.task.timer.state;

import com.jaltatec.bz.task.timer.TimerStub;
import com.jaltatec.bz.task.timer.TimerStubConstant;

/**
 * CANCELLED: the timer stays out of service until the server loads its timers again.
 */
public class TimerStubStateCANCELLED extends TimerStubState {

    /**
     * Running is refused, and the stub stays cancelled.
     */
    @Override
    public Object runTimerStub(TimerStub timerStub) {
        return "任务已取消,重新装载后才能运行.";
    }

    @Override
    public Object stopTimerStub(TimerStub timerStub) {
        // Stop and suspend are refused with the same message. Only cancel, from the base class, is
        // accepted.
        return runTimerStub(timerStub);
    }

    @Override
    public Object suspendTimerStub(TimerStub timerStub) {
        return runTimerStub(timerStub);
    }

    @Override
    public String toString() {
        return TimerStubConstant._STAT_CANCELLED_;
    }
}
