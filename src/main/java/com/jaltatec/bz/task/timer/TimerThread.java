/*
 * Wraps one execution of a task for the request processor. It marks the stub running, calls the
 * manager's executeOneTimerSerivce and prints any exception. Whatever the outcome, it then resets
 * loopCount and executeCount to 0 and clears the running flag.
 */
package com.jaltatec.bz.task.timer;

public class TimerThread implements Runnable{

    public static TimerThread getInstance(TimerManager timerManager,TimerStub  timerStub){
        TimerThread tt = new TimerThread();
        tt.timerStub = timerStub;
        tt.timerManager = timerManager;
        return tt ;
    }

    protected  TimerThread(){

    }
    private TimerManager timerManager = null;
    private TimerStub timerStub = null;
    public void run() {
        try {
            timerStub.setRunning(true);
            timerManager.executeOneTimerSerivce(timerStub);
        }catch(Exception ex){
            ex.printStackTrace();
        }finally {
            timerStub.setLoopCount(0);
            timerStub.setExecuteCount(0);
            timerStub.setRunning(false);
        }
    }
}
