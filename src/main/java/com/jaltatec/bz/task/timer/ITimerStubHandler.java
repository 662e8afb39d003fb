/*
 * Operations to run, run at once, suspend, stop or cancel a timer task, or read its message, each
 * offered both by task ID and by the TimerStub itself.
 */
package com.jaltatec.bz.task.timer;

public interface ITimerStubHandler {


    Object runTimerStub(String timerID);

    Object runTimerStubNow(String timerID);

    Object suspendTimerStub(String timerID);

    Object stopTimerStub(String timerID);

    Object cancelTimerStub(String timerID);

    Object runTimerStub(TimerStub timerStub);

    Object runTimerStubNow(TimerStub timerStub);

    Object suspendTimerStub(TimerStub timerStub);

    Object stopTimerStub(TimerStub timerStub);

    Object cancelTimerStub(TimerStub timerStub);

    Object getTimerStubMessage(String timerID);

    Object getTimerStubMessage(TimerStub timerStub);

}
