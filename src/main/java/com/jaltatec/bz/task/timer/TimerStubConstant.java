/*
 * Groups string codes for the six timer operations, which match the ITimerStubHandler methods, and
 * for the four task states. Three of those states appear as TimerStubState class names used by
 * TimerStub.
 */
package com.jaltatec.bz.task.timer;

public class TimerStubConstant {

    /**
     * 操作常量
     */
    public final static String _OPER_RUN_ = "RUN"; //运行定时器
    public final static String _OPER_RUNOW_ = "RUNOW"; //立即运行定时器
    public final static String _OPER_STOP_ = "STOP"; //停止定时器
    public final static String _OPER_SUSPEND_ = "SUSPEND"; //暂停定时器
    public final static String _OPER_CANCEL_ = "CANCEL"; //取消定时器
    public final static String _OPER_MESSAGE_ = "MESSAGE"; //取定时器状态消息

    /**
     * 状态常量
     */
    public final static String _STAT_RUNNING_ = "RUNNING"; //运行状态 正常执行
    public final static String _STAT_STOPPED_ = "STOPPED"; //停止状态，可以再运行，如果系统重启定时器会从新加载
    public final static String _STAT_SUSPENDED_ = "SUSPENDED"; //暂停状态，可以再运行
    public final static String _STAT_CANCELLED_ = "CANCELLED"; //取消，如果系统重启定时器会从新加载


}
