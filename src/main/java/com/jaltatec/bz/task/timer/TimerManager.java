/*
 * Loads timer task definitions from package configuration and from a subclass-supplied database
 * step, then polls them on a repeating RequestProcessor task. Each poll tests every TimerStub
 * against one shared Calendar and hands each fitting task to a new TimerThread. The ID-based
 * control methods look the stub up and delegate to the stub-based ones, which check for null and
 * forward to the stub. Polling finds nothing until loadTimerTask has filled the shared list.
 */
package com.jaltatec.bz.task.timer;

import com.core.xml.PackageStub;
import com.core.xml.StubObject;
import com.jaltatec.bz.task.timer.state.TimerStubStateRUNNING;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;

/**
 * 定时服务管理器
 */

public abstract class TimerManager implements Runnable,ITimerStubHandler {

    /**
     * Polling interval in minutes; startTimer and run() multiply it by 60,000, so the default 1
     * schedules the next poll after 60,000 ms.
     */
    protected int loopTimer = 1; //每分钟调用一次

    /**
     * Shared by the polling pass and the control methods; every loop here walks it by index.
     */
    private List<TimerStub> timerStubList = new Vector();

    protected static final String _TIMER_STUB_ = "timerServiceList";

    public final static TimerManager getDefault() {
        return Lookup.getDefault().lookup(TimerManager.class);
    }

    /**
     * Clearing first means a reload replaces tasks rather than duplicating them; package entries
     * are added before loadDatabase runs.
     */
    public void loadTimerTask() {
        timerStubList.clear();
        //装载节点中定时任务信息
        loadPackage();

        //装载数据库中任务信息
        loadDatabase();

    }

    protected void loadPackage() {

        // Each configured entry becomes one TimerStub in the RUNNING state; an absent or empty
        // list adds nothing.
        List tsList = PackageStub.getContentVector(_TIMER_STUB_);
        if (tsList == null || tsList.size() == 0) {
            return; //没有定时任务
        }
        StubObject stub = null;
        TimerStub ts = null;
        for (int i = 0; i < tsList.size(); i++) {
            stub = (StubObject) tsList.get(i);
            ts = new TimerStub();
            ts.setConfStub(stub);
            ts.setTimerID((String) stub.getID());
            ts.setTimerCaption(stub.getCaption());
            ts.setEAIServer(stub.getString("eaiServer", null));
            ts.setDataBaseName(stub.getString("DataBaseName", null));
            ts.setDBNO(stub.getString("DBNO", null));

            ts.setServiceKey(stub.getString("serviceKey", null));
            ts.setFWK(stub.getString("fwk", null));
            ts.setIOM(stub.getString("iom", null));

            ts.setUserName(stub.getString("userName", null));
            ts.setUserPass(stub.getString("userPass", null));
            ts.setUserCaption(stub.getString("userCaption", null));

            ts.setLoopTimer(stub.getInt("loopTimer", 10)); //默认10分钟

            ts.setState(new TimerStubStateRUNNING());

            String timerType = stub.getString("timerType", null);
            if (timerType == null || timerType.trim().length() == 0) {
                timerType = ts._TIMER_TYPE_LOOP_; //缺省为循环任务;
            }
            ts.setTimerType(timerType);
            ts.setFixedTime(stub.getString("fixedTime", null));
            ts.setVarTime(stub.getString("varTime", null));

            // Only the date type gets a parsed Date, built from varTime and fixedTime joined by a
            // space; other types keep fixedTimer null.
            if (ts._TIMER_TYPE_DATE_.equals(ts.getTimerType())) {
                //只有定时指定具体的日期时间才转换为日期类型
                //否则每月，每周的24时的情况应该和正常的每月每周的24时是一致的，而不需要转换.
                //因为定时的语义就是没分钟检查一次.

                String fixedTimer = ts.getVarTime() + " " + ts.getFixedTime();
                ts.setFixedTimer(TimerUtil.paraseDate(fixedTimer));
            }


            //参数
            String property = stub.getString("property", null);
            if (property != null && property.trim().length() > 0) {
                String formParams[] = null;
                // A property string is split on semicolons if it has any, otherwise on commas, so
                // a=1;b=2 gives two pairs.
                if (property.indexOf(";") > -1) {
                    formParams = property.split(";");
                } else {
                    formParams = property.split(",");
                }

                String params[] = null;
                String key, value;
                for (int j = 0; j < formParams.length; j++) {
                    params = formParams[j].split("=");
                    // Pieces without an equals sign are skipped; with more than one, the first
                    // equals sign splits key from value, so k=a=b stores key k and value a=b.
                    if (params.length == 2) {
                        ts.putProperty(params[0], params[1]);
                    }
                    if (params.length > 2) {//防止值中也有等号
                        key = formParams[j].substring(0,
                                                      formParams[j].indexOf("="));
                        value = formParams[j].substring(formParams[j].indexOf("=") +
                                1);
                        ts.putProperty(key, value);
                    }
                }
            }
            insertTimerStub(ts);
        }

    }


    /**
     * Appends without checking the ID, so getTimerStub returns the earliest stub with a given ID.
     */
    protected void insertTimerStub(TimerStub timerStub) {
        timerStubList.add(timerStub);
    }

    protected abstract void loadDatabase();

    /**
     * Non-null only while polling is started; startTimer and stopTimer use it as the started flag.
     */
    RequestProcessor.Task openNodeObjectTask = null;

    public final void startTimer() {
        if (this.openNodeObjectTask == null) {
            this.openNodeObjectTask = RequestProcessor.getDefault().create(this);
            this.openNodeObjectTask.schedule(this.loopTimer * 1000 * 60);
        }

    }

    public final void stopTimer() {
        if (this.openNodeObjectTask != null) {
            this.openNodeObjectTask.cancel();
            this.openNodeObjectTask = null;
        }

    }


    protected final void runTimerService() {
        TimerStub timerStub = null;
        // One Calendar taken before the loop, so every task in a pass is tested against the same
        // moment.
        Calendar c = Calendar.getInstance();

        //循环运行所有服务
        for (int i = 0; i < this.timerStubList.size(); i++) {
            timerStub = this.timerStubList.get(i);
            if (canTimerRunService(timerStub, c)) {
                timerThreadRunService(timerStub);
            }
        }
    }


    protected void timerThreadRunService(TimerStub timerStub){
        TimerThread timerThread = TimerThread.getInstance(this, timerStub);
        // The task runs on a separate RequestProcessor task scheduled with zero delay, not inline
        // on the polling thread.
        RequestProcessor.Task task = RequestProcessor.getDefault(). //
            create(timerThread);
        task.schedule(0);
        // Counted here on the caller's thread; TimerThread resets the count to 0 when the run
        // ends.
        timerStub.setExecuteCount(timerStub.getExecuteCount()+1);

    }

    protected boolean canTimerRunService(TimerStub timerStub,Calendar c){
        // Running tasks and tasks whose state is not RUNNING are skipped without counting; other
        // tasks have loopCount raised before TimerUtil.isTimeFit decides, even when it then
        // returns false.
        if (timerStub.isRunning()) {
            return false ;
        }
        if (! (timerStub.getState() instanceof TimerStubStateRUNNING)) { //只运行RUNNING状态得定时服务
            return false ;
        }
        timerStub.setLoopCount(timerStub.getLoopCount()+1);
        return TimerUtil.isTimeFit(timerStub, c);
    }

    public abstract void executeOneTimerSerivce(TimerStub timerStub) throws
            Exception;

    public final void run() {
        runTimerService();
        // Reschedules the same task after the pass, so polling repeats until stopTimer cancels it.
        this.openNodeObjectTask.schedule(this.loopTimer * 1000 * 60);
    }

    public final void setLoopTimer(int loopTimer) {
        this.loopTimer = loopTimer;
    }

    public final int getLoopTimer() {
        return loopTimer;
    }

    public List<TimerStub> getTimerStubList() {
        return timerStubList;
    }

    /**
     * Linear search by ID; returns null when nothing matches, which the stub-based methods turn
     * into a failure message.
     */
    public TimerStub getTimerStub(String timerStubID){
        for (int i = 0;i < timerStubList.size();i++){
            TimerStub timerStub = timerStubList.get(i);
            if (timerStubID.equals(timerStub.getTimerID())){
                return timerStub;
            }
        }
        return null;
    }
    
    public Object runTimerStub(String timerID) {
        TimerStub timerStub = getTimerStub(timerID);
        return runTimerStub(timerStub);
    }

    public Object runTimerStubNow(String timerID) {
        TimerStub timerStub = getTimerStub(timerID);
        return runTimerStubNow(timerStub);
    }

    public Object suspendTimerStub(String timerID) {
        TimerStub timerStub = getTimerStub(timerID);
        return suspendTimerStub(timerStub);
    }

    public Object stopTimerStub(String timerID) {
        TimerStub timerStub = getTimerStub(timerID);
        return stopTimerStub(timerStub);
    }

    public Object cancelTimerStub(String timerID) {
        TimerStub timerStub = getTimerStub(timerID);
        return cancelTimerStub(timerStub);
    }

    public Object getTimerStubMessage(String timerID) {
        TimerStub timerStub = getTimerStub(timerID);
        return getTimerStubMessage(timerStub);
    }

    
    
    /**
     * Each stub-based operation returns a failure message for a null stub and otherwise returns
     * whatever the stub's state returns.
     */
    public Object runTimerStub(TimerStub timerStub) {
        if (timerStub == null){
            return "启动任务失败.原因:任务为空.";
        }
        return timerStub.run();
    }

    public Object runTimerStubNow(TimerStub timerStub) {
        if (timerStub == null){
            return "立即运行任务失败.原因:任务为空.";
        }
        // Skips the schedule and state checks, keeping only the running check; returns null once
        // the task is handed off.
        if(timerStub.isRunning())
            return "任务正在运行!";
        timerThreadRunService(timerStub);
        return null;
    }

    public Object suspendTimerStub(TimerStub timerStub) {
        if (timerStub == null){
            return "暂停任务失败.原因:任务为空.";
        }

        return timerStub.suspend();
    }

    public Object stopTimerStub(TimerStub timerStub) {
        if (timerStub == null){
            return "停止任务失败.原因:任务为空.";
        }

        return timerStub.stop();
    }

    public Object cancelTimerStub(TimerStub timerStub) {
        if (timerStub == null){
            return "取消任务失败.原因:任务为空.";
        }
        return timerStub.cancel();
    }

    public Object getTimerStubMessage(TimerStub timerStub) {
        if (timerStub == null){
            return "获取消息失败.原因:任务为空.";
        }
        return timerStub.getMessage();
    }

}
