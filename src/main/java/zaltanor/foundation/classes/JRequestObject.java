package zaltanor.foundation.classes;

/**
 * 抽像请求对象
 *
 */
public class JRequestObject implements Runnable {
    /**
     * 请求停止
     */
    public static final int REQUEST_STOP = 0;
    /**
     * 请求开始
     */
    public static final int REQUEST_START = 1;
    /**
     * 请求挂起
     */
    public static final int REQUEST_SUSPEND = 2;
    /**
     * 请求初始化
     */
    public static final int REQUEST_INIT = 4;
    /**
     * 请求销毁
     */
    public static final int REQUEST_DESTROY = 8;
    /**
     * 请求类型名
     */
    public String TypeName;
    /**
     * 请求名
     */
    public String RequestName;
    /**
     * 请求描述
     */
    public String RequestCaption = null;
    /**
     * 请求结果
     */
    public String RequestResult = null;
    /**
     * 请求所在容器
     */
    public JManagerRequestObject ManagerRequestObject;
    /**
     * 请求状态
     */
    public int RunStatus = REQUEST_STOP;
    /**
     * Java线程对象
     */
    public Thread RequestThread = null;
    /**
     * 请求参数
     */
    protected Object Param;
    /**
     * 请求数据
     */
    protected Object Data;
    /**
     * 请求自定对象
     */
    protected Object CustomObject;
    /**
     * 请求自定义附加对象
     */
    protected Object AdditiveObject;
    /**
     * 请求处理进度
     */
    private int ProcessCount = 0;
    /**
     * 请求处理点
     */
    private int ProcessPoint = 0;
    /**
     * 请求开始时间
     */
    public long BeginTime = 0;
    /**
     * 请求结束时间
     */
    public long EndTime = 0;
    /**
     * 请求是否在等待状态
     */
    protected boolean IsWait = false;
    /**
     * 请求是否要求中止
     */
    protected boolean IsStop = false;
    /**
     * 请求是否在运行结束时销毁
     */
    protected boolean IsEndDel = false;

    /**
     * When bEndDel is true, the request removes itself from its manager after run ends, as long as
     * TypeName and RequestName are both set.
     */
    public JRequestObject(boolean bEndDel) {
       IsEndDel=bEndDel;
    }

    /**
     * 设置请求运行进度
     * @param value int 进度值
     */
    public void setProcessCount(int value) {
        ProcessCount = value;
    }

    /**
     * 返回请求当前进度
     * @return int
     */
    public int getProcessCount() {
        return ProcessCount;
    }

    public void setProcessPoint(int value) {
        ProcessPoint = value;
    }

    /**
     * 返回请求当前进度点
     * @return int
     */
    public int getProcessPoint() {
        return ProcessPoint;
    }

    public JRequestObject() {
    }

    /**
     * 启动请求
     * @param pParam Object 请求参数
     * @param pData Object 请求数据
     * @param pCustomObject Object 请求自定对象
     * @param pAdditiveObject Object 请求自定义附加对象
     * @return ThreadObj Object
     */
    public Object Start(Object pParam, Object pData, Object pCustomObject, Object pAdditiveObject) {
        // Start is one-shot. A second call keeps the first arguments and returns the existing
        // thread, even after that thread has finished.
        if (RequestThread != null)
            return RequestThread;
        Param = pParam;
        Data = pData;
        CustomObject = pCustomObject;
        AdditiveObject = pAdditiveObject;
        RequestThread = new Thread(this);
        RequestThread.start();
        return RequestThread;
    }

    /**
     * 启动请求(忽略线程)
     * @param pParam Object 请求参数
     * @param pData Object 请求数据
     * @param pCustomObject Object 请求自定对象
     * @param pAdditiveObject Object 请求自定义附加对象
     * @return Object
     */
    public Object StartNoThread(Object pParam, Object pData, Object pCustomObject, Object pAdditiveObject) {
        // Runs on the caller's thread and returns null. RequestThread stays null, so Stop, Suspend
        // and Resume do nothing, and BeginWait would throw once IsWait is set.
        if (RequestThread != null)
            return RequestThread;
        Param = pParam;
        Data = pData;
        CustomObject = pCustomObject;
        AdditiveObject = pAdditiveObject;
        run();
        return null;
    }

    /**
     * 停止请求
     */
    public void Stop() {
        if (RequestThread == null)
            return;
        // Stop only raises IsStop. ExecuteRequest must poll it to end early, and it has no effect
        // without a thread from Start.
        IsStop = true;
    }

    /**
     * 挂起请求
     */
    public synchronized void Suspend() {
        // Suspend only sets flags and blocks nothing, and it needs a thread from Start. A request
        // run through StartNoThread can never be suspended.
        if (RequestThread != null && RunStatus!=REQUEST_STOP) {
            IsWait = true;
            RunStatus = REQUEST_SUSPEND;
        }
    }

    public void BeginWait(){
        try {
          // Blocks only while IsWait is set. ExecuteRequest has to call this itself for Suspend to
          // pause anything. IsWait is read again under the monitor, so a Resume that comes first
          // is not missed.
          if (IsWait) {
                synchronized (RequestThread) {
                    while (IsWait) RequestThread.wait();
                }
            }
        }catch(Exception err){
         err.printStackTrace();
     }
    }

    /**
     * 恢复请求
     */
    public void Resume() {
        // Only a suspended request can be resumed. Any other state leaves RunStatus unchanged.
        if (RequestThread != null && RunStatus == REQUEST_SUSPEND) {
            try {
                synchronized (RequestThread) {
                    // Clearing IsWait and notifying under the same monitor the waiter uses means a
                    // woken thread sees IsWait false.
                    IsWait = false;
                    RequestThread.notify();
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            RunStatus = REQUEST_START;
        }
    }

    /**
     * 请求运行体
     */
    public void run() {
        // The status goes INIT, then START, then DESTROY. An exception in a hook is printed and
        // the next phase still runs, so EndRequest is reached even when ExecuteRequest fails.
        RunStatus = REQUEST_INIT;
        try {
            BeginTime = System.currentTimeMillis();
            BeginRequest(Param, Data, CustomObject, AdditiveObject);
        } catch (Exception err) {
            err.printStackTrace();
        }
        RunStatus = REQUEST_START;
        try {
            ExecuteRequest(Param, Data, CustomObject, AdditiveObject);
        } catch (Exception err) {
            err.printStackTrace();
        }
        try {
            EndRequest(Param, Data, CustomObject, AdditiveObject);
            // EndTime stays 0 if EndRequest throws, so EndTime minus BeginTime is only meaningful
            // when it did not.
            EndTime = System.currentTimeMillis();
        } catch (Exception err) {
            err.printStackTrace();
        }
        RunStatus = REQUEST_DESTROY;
        // Runs whether or not the hooks threw. The entry is removed only when auto-delete is set
        // and both names are non-null. ManagerRequestObject must be set by then, or this throws at
        // the end of run.
        if(IsEndDel&&TypeName != null&&RequestName != null)
            ManagerRequestObject.DelRequestObject(TypeName, RequestName);
    }

    /**
     * 请求开始事件
     * @param pParam Object
     * @param pData Object
     * @param pCustomObject Object
     * @param pAdditiveObject Object
     */
    public void BeginRequest(Object pParam, Object pData, Object pCustomObject,
                             Object pAdditiveObject) {
    }

    /**
     * 请求处理事件
     * @param pParam Object
     * @param pData Object
     * @param pCustomObject Object
     * @param pAdditiveObject Object
     */
    public void ExecuteRequest(Object pParam, Object pData, Object pCustomObject,
                               Object pAdditiveObject) {
    }

    /**
     * 请求结束事件
     * @param pParam Object
     * @param pData Object
     * @param pCustomObject Object
     * @param pAdditiveObject Object
     */
    public void EndRequest(Object pParam, Object pData, Object pCustomObject,
                           Object pAdditiveObject) {
    }

    public String getCaption(){
        return RequestCaption;
    }

    public String getResult(){
        return RequestResult;
    }
}
