/*
 * Holds one timer task's configuration, counters and current state object. run, suspend, stop,
 * cancel and getMessage forward to the state and pass this stub, so their results depend on which
 * state object is set. setState also clears loopCount when the new state is STOPPED or CANCELLED.
 * TimerManager and TimerThread update the running flag and the counters around each execution.
 */
package com.jaltatec.bz.task.timer;

import com.core.xml.StubObject;
import com.jaltatec.bz.task.timer.state.TimerStubState;
import com.jaltatec.bz.task.timer.state.TimerStubStateCANCELLED;
import com.jaltatec.bz.task.timer.state.TimerStubStateSTOPPED;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimerStub{
    private String FWK = null;
    public String getFWK() {
        return FWK;
    }

    public void setFWK(String fwk) {
        this.FWK = fwk;
    }

    private String IOM = null;

    public String getIOM() {
        return IOM;
    }

    public void setIOM(String iom) {
        this.IOM = iom;
    }

    /**
     * Set by TimerManager.loadPackage only for the date type, parsed from varTime plus fixedTime.
     */
    private java.util.Date fixedTimer; //var 时间
    private String timerID;
    /**
     * Type codes compared with timerType; loop is the fallback when the configuration gives none.
     */
    public final static String _TIMER_TYPE_LOOP_ = "loop"; //循环
    public final static String _TIMER_TYPE_DATE_ = "date"; //定时
    public final static String _TIMER_TYPE_EDAY_ = "day"; //每天
    public final static String _TIMER_TYPE_WEEK_ = "week"; //每周
    public final static String _TIMER_TYPE_MONTH_ = "month"; //每月
    private String timerType;
    private String timerCaption;
    /**
     * Interval per task, separate from the manager's polling interval; the package loader also
     * defaults it to 10.
     */
    private int loopTimer = 10; //默认10分钟
    /**
     * Number of polls that found this task eligible since it last finished; TimerThread and
     * processLoopCount reset it to 0.
     */
    private int loopCount = 0;
    private String eaiServer;
    private String serviceKey;

    private String userName;
    private String userPass;
    private String userCaption;

    /**
     * Created lazily by putProperty, so it stays null for a task with no properties unless
     * setTimerProperty assigns a map.
     */
    private Map<String,String> timerProperty;


    public void setLoopTimer(int loopTimer) {
        this.loopTimer = loopTimer;
    }

    public void setFixedTimer(Date fixedTimer) {
        this.fixedTimer = fixedTimer;
    }

    public void setTimerCaption(String timerCaption) {
        this.timerCaption = timerCaption;
    }

    public void setTimerType(String timerType) {
        this.timerType = timerType;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPass(String userPass) {
        this.userPass = userPass;
    }

    public void setUserCaption(String userCaption) {
        this.userCaption = userCaption;
    }

    public void setTimerProperty(Map timerProperty) {
        this.timerProperty = timerProperty;
    }

    public void setTimerID(String timerID) {
        this.timerID = timerID;
    }

    public void setEAIServer(String eaiServer) {
        this.eaiServer = eaiServer;
    }

    public int getLoopTimer() {
        return loopTimer;
    }

    public Date getFixedTimer() {
        return fixedTimer;
    }

    public String getTimerCaption() {
        return timerCaption;
    }

    public String getTimerType() {
        return timerType;
    }

    /**
     * True while a TimerThread executes this task; the manager skips running tasks both when
     * polling and in runTimerStubNow.
     */
    protected boolean running = false;

    private String DataBaseName;
    private String DBNO;
    /**
     * Null until setState is called, and the control methods call through it, so a stub needs a
     * state before run, stop and the rest.
     */
    protected TimerStubState state;
    /**
     * Raised by TimerManager each time it hands the task to a thread, and set back to 0 by
     * TimerThread when that run ends.
     */
    private int executeCount; //执行次数
    private String fixedTime;
    private String varTime;
    private StubObject confStub;

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setDBNO(String DBNO) {
        this.DBNO = DBNO;
    }

    public void setDataBaseName(String DataBaseName) {
        this.DataBaseName = DataBaseName;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPass() {
        return userPass;
    }

    public String getUserCaption() {
        return userCaption;
    }

    public Map getTimerProperty() {
        return timerProperty;
    }


    public String getTimerID() {
        return timerID;
    }

    public String getDBNO() {
        return DBNO;
    }

    public String getDataBaseName() {
        return DataBaseName;
    }

    public String getEAIServer() {
        return eaiServer;
    }

    public void putProperty(String key ,String value){
        if (timerProperty == null){
            timerProperty = new HashMap();
        }
        timerProperty.put(key, value);
    }

    /**
     * Returns def when there is no map or the key has no value; for example, getProperty("x", "1")
     * on a stub without properties gives 1.
     */
    public String getProperty(String key ,String def ){
        if (timerProperty == null){
            return def;
        }
        String value = timerProperty.get(key);
        if (value == null) {
            return def;
        }
        return value;

    }

    public TimerStubState getState() {
        return state;
    }

    public void setState(TimerStubState state) {
        this.state = state;
        // The state is stored first because processLoopCount reads it through getState.
        processLoopCount();
    }

    protected void processLoopCount(){
        if(getState() instanceof TimerStubStateSTOPPED || getState() instanceof TimerStubStateCANCELLED){
            setLoopCount(0);
        }
    }

    public Object suspend() {
        return state.suspendTimerStub(this);
    }

    public Object run() {
        return state.runTimerStub(this);
    }

    public  Object stop() {
        return state.stopTimerStub(this);
    }

    public  Object cancel() {
        return state.cancelTimerStub(this);
    }

    public  Object getMessage() {
        return state.getTimerStubMessage();
    }

    public int getExecuteCount() {
        return executeCount;
    }

    public String getFixedTime() {
        return fixedTime;
    }

    public String getVarTime() {
        return varTime;
    }

    public StubObject getConfStub() {
        return confStub;
    }

    public void setExecuteCount(int executeCount) {
        this.executeCount = executeCount;
    }

    public void setFixedTime(String fixedTime) {
        this.fixedTime = fixedTime;
    }

    public void setVarTime(String varTime) {
        this.varTime = varTime;
    }

    public void setConfStub(StubObject confStub) {
        this.confStub = confStub;
    }

    /**
     * Defaults to false and is not set by loadPackage.
     */
    boolean dbtask = false;
    public boolean  isDBTask(){
        return dbtask;
    }
    public void  setDBTask(boolean b){
        dbtask = b;
    }

}
