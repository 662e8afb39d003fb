/*
 * Implements the STOPPED state of a TimerStub state machine. Each transition method builds a new
 * state object, installs it on the given stub through setState and returns null, so the stub, not
 * this object, holds the current state.
 */
package com.jaltatec.bz.task.timer.state;

import com.jaltatec.bz.task.timer.TimerStub;
import com.jaltatec.bz.task.timer.TimerStubConstant;

/**
 * TimerStubState的实现，及TimerStub的STOPPED状态，如果执行完成TimerStub stop方法，则状态为TimerStubStateSTOPPED.
 * <code>TimerStubStateSTOPPED</code> 
 *
 * @see TimerStub
 */

public class TimerStubStateSTOPPED extends TimerStubState {
    
    /**
     * 从已经停止到已经取消
     * 
     * @see TimerStubState#cancelTimerStub(TimerStub)
     */
    @Override
    public Object cancelTimerStub(TimerStub timerStub) {
        // Cancelling from STOPPED is allowed, and the stub moves to a new CANCELLED state.
        timerStub.setState(new TimerStubStateCANCELLED());
        return null;

    }

    /**
     * 从已经停止到开始运行
     * 
     * @see TimerStubState#runTimerStub(TimerStub)
     */
    @Override
    public Object runTimerStub(TimerStub timerStub) {
        // Running again from STOPPED needs no reset here; only the state object is swapped.
        timerStub.setState(new TimerStubStateRUNNING());
        return null;
    }

    /**
     * 已经停止的情况下,继续停止,状态重新设为STOPPED
     * 
     * @see TimerStubState#stopTimerStub(TimerStub)
     */
    @Override
    public Object stopTimerStub(TimerStub timerStub) {
        // Stopping again is not rejected: a fresh STOPPED instance replaces this one.
        timerStub.setState(new TimerStubStateSTOPPED());
        return null;
    }

    /**
     * 从已经停止的状态到已经暂停
     * 
     * @see TimerStubState#suspendTimerStub(TimerStub)
     */
    @Override
    public Object suspendTimerStub(TimerStub timerStub) {
        timerStub.setState(new TimerStubStateSUSPENDED());
        return null;
    }

    /**
     * 获取当前的状态,用于显示
     * 
     * @see TimerStubState#getTimerStubMessage()
     */
    @Override
    public Object getTimerStubMessage() {
        // No message is produced for this state; callers get null.
        return null;
    }

    /**
     * 状态回显信息
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The display text comes from the shared constants class, not from this class.
        return TimerStubConstant._STAT_STOPPED_;
    }
}
