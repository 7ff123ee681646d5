/*
 * Owns one BlueboothConnectTask per device MAC and runs the tasks on a shared EasyThread pool.
 * connectThenStart builds a message tool and a task for each device and queues it with a staggered
 * delay. The other methods look a task up by MAC and then end it, pause it or forward commands to
 * it. ScanningForConnectManager reads isAllConnected to decide whether a classic scan is needed,
 * and finish ends every task and shuts the pool down.
 */
package com.dortano.multicriteriasdk.bluebooth;

import android.content.Context;

import com.dortano.multicriteriasdk.easythread.EasyThread;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 经典蓝牙设备连接管理
 */
public class BlueboothManager {
    private static final String TAG = BlueboothManager.class.getSimpleName();
    private EasyThread executor = null;
    /**
     * Keyed by MAC. Tasks ended by disConnectDevices, killAll or finish stay in the map.
     */
    private HashMap<String, BlueboothConnectTask> tasks = new HashMap<>();
    private Context mContext;

    public void exeCmd(SNDevice device, Object command) {
        BlueboothConnectTask task = tasks.get(device.getMac());
        // Commands for a MAC that has no task are dropped silently.
        if(task == null)
            return;
        task.exeCmd(command);
    }

    //单例模式
    private static class SingletonHolder {
        private static BlueboothManager instance = null;
    }

    //单例模式入口
    public static BlueboothManager getInstance() {
        if (SingletonHolder.instance == null) {
            SingletonHolder.instance = new BlueboothManager();
        }
        return SingletonHolder.instance;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * 初始数据
     */
    public void initData() {
        if (executor != null) {
            return;
        }
        // Built once with a fixed size of 7. Later calls keep the same pool until finish clears
        // it.
        executor = EasyThread.Builder.createFixed(7).setPriority(10).build();
    }

    /**
     * 连接蓝牙设备，并开始执行监听对应设备的数据
     *
     * @param devices 需要连接的设备
     */
    public void connectThenStart(List<SNDevice> devices) {
        if (devices == null || devices.size() == 0) {
            return;
        }
        initData();
        for (int i = 0; i < devices.size(); i++) {
            try {
                SNDevice currentDevice = devices.get(i);
                BaseBoothMsgTool builder = BoothMsgToolFactory.createTool(mContext, currentDevice);
                BlueboothConnectTask task = new BlueboothConnectTask(currentDevice, builder, mContext);
                // Starts are staggered by two seconds: device 0 after 1 s, device 1 after 3 s,
                // device 2 after 5 s. The name and delay are set on the shared executor just
                // before each execute.
                executor.setName("task:" + currentDevice.getName()).setDelay(i * 2 + 1, TimeUnit.SECONDS).execute(task);
                //记录任务，结束同一设备的旧任务
                BlueboothConnectTask oldTask = tasks.put(currentDevice.getMac(), task);
                if (oldTask != null)
                    oldTask.endTask();
            } catch (Exception e) {
                LogUtils.e(TAG, "connectThenStart: " + e.toString());
            }
        }
    }

    public void disConnectDevices(List<SNDevice> devices) {
        for (SNDevice device : devices) {
            BlueboothConnectTask task = tasks.get(device.getMac());
            if (task != null)
                task.endTask();
        }
    }

    /**
     * 关闭所有连接
     */
    public void killAll() {
        for (String key : tasks.keySet()) {
            BlueboothConnectTask task = tasks.get(key);
            task.endTask();
        }
    }

    /**
     * 结束线程池
     */
    public void finish() {
        // There is nothing to stop when no task has ever been registered.
        if (tasks.size() == 0) {
            LogUtils.d(TAG, "no start: ");
            return;
        }
        killAll();
        if (executor != null) {
            // shutdownNow interrupts the task threads, which ends each run loop through its
            // InterruptedException handler. Nulling the executor lets initData build a new pool.
            executor.getExecutor().shutdownNow();
        }
        executor = null;
    }

    public void pause(boolean isPause){
        if(tasks == null)
            return;

        for (String key : tasks.keySet()) {
            // Each paused task closes its connection on every pass until it is resumed.
            tasks.get(key).pause(isPause);
        }
    }

    /**
     * 判断所有经典蓝牙设备是否已连接
     */
    public boolean isAllConnected()
    {
        // Returns true for an empty map; ended or paused tasks count as not needing a connection.
        for (BlueboothConnectTask task : tasks.values()) {
            if(task.isNeedConnect())
                return false;
        }
        return true;
    }

    /**
     * 开始测量
     */
    public void startMeasuring(SNDevice device) {
        if(device == null)
            return;
        BlueboothConnectTask task = tasks.get(device.getMac());
        if(task != null)
            task.startMeasuring();
    }

    /**
     * 设置设备时间
     */
    public void setDeviceTime(SNDevice device, long time) {
        if(device == null)
            return;
        BlueboothConnectTask task = tasks.get(device.getMac());
        if(task != null)
            task.setTime(time);
    }

    /**
     * 获取历史数据
     * @param data 历史数据请求参数
     */
    public void getHistoryData(SNDevice device, String data) {
        BlueboothConnectTask task = tasks.get(device.getMac());
        if(task != null)
            task.getHistoryData(data);
    }

    /**
     * 按参数清除历史数据
     * @param data 清除历史数据的参数
     */
    public void clearHistoryData(SNDevice device, String data) {
        BlueboothConnectTask task = tasks.get(device.getMac());
        if(task != null)
            task.clearHistoryData(data);
    }

    /**
     * 清除所有历史数据
     */
    public void clearHistoryData(SNDevice device) {
        BlueboothConnectTask task = tasks.get(device.getMac());
        if(task != null)
            task.clearHistoryData();
    }
}
