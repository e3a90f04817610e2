/*
 * Routes integer-keyed payloads to listeners on the main thread. addListener and removeListener
 * keep a map from message type to listener list, guarded by one lock that the handler and
 * hasListeners also use. publish starts a background thread for each message. That thread checks
 * every 3 seconds until the type has a listener, then posts an EventMessage to a main-looper
 * Handler. The Handler copies that type's list and calls deliver on each entry. Types must be
 * above 0.
 */
package com.main.video.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.main.video.tool.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * @desc 自定义事件总线
 *
 */
public class EventBus {
    /**
     * 实现单例模式，懒汉式
     */
    private static EventBus instance = null;

    /**
     * Creates the single bus on the first call. The constructor is private, so every caller shares
     * this one instance and its listener map.
     */
    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * 按消息类型保存接收消息的Listener
     */
    private final Object lock = new Object();
    /**
     * A key is present only while its list is non-empty, because addListener always adds one entry
     * and removeListener drops emptied lists. So hasListeners means at least one listener exists.
     */
    private Map<Integer, List<MessageListener>> listeners = new HashMap<Integer, List<MessageListener>> ();

    /**
     * 消息类型须大于该基数
     */
    private final int baseId = 0;
    /**
     * Bound to the main looper, so deliver runs on the UI thread whichever thread published.
     */
    private Handler handler = null;

    private EventBus() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what 0 is handled; dispatch always sends 0.
                switch (msg.what) {
                    case 0:
                        EventMessage message = EventMessage.class.cast(msg.obj);
                        int messageId = message.getKey();
                        // The list is copied under the lock and iterated outside it. A listener
                        // may then add or remove listeners during deliver without disturbing this
                        // loop, and callbacks never run while holding the lock.
                        List<MessageListener> listenersCopy = null;
                        synchronized (lock) {
                            if (listeners.containsKey(messageId)) {
                                listenersCopy = new ArrayList<MessageListener>(listeners.get(messageId));
                            }
                        }
                        // Null when every listener for the key was removed after the waiting
                        // thread saw one; the message is then dropped.
                        if (listenersCopy != null) {
                            for (MessageListener listener : listenersCopy) {
                                listener.deliver(message);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * @param listenerType 监听者类型
     * @param listener 监听者
     * @return 是否添加成功
     */
    public boolean addListener(Integer listenerType, MessageListener listener) {
        // Returns false for types of 0 or less and for a null listener. A listener already
        // registered for the type returns true without a second entry.
        if (listenerType > baseId && listener != null) {
            synchronized (lock) {
                List<MessageListener> listenerList;
                if (listeners.containsKey(listenerType)) {
                    listenerList = listeners.get(listenerType);
                    if (listenerList.contains(listener)) {
                        return true;
                    }
                } else {
                    listenerList = new ArrayList<MessageListener> ();
                }
                listenerList.add(listener);
                // Re-putting an existing list changes nothing; the put is needed for a newly
                // created one.
                listeners.put(listenerType, listenerList);
                return true;
            }
        }
        return false;
    }

    /**
     * @param dispatchId 发送消息类型
     * @param payload 消息的解析对象
     * @return 始终返回false
     */
    public boolean publish(int dispatchId, Object payload) {
        // Each accepted publish starts its own thread, so several messages waiting for the same
        // type are posted in whatever order their threads wake.
        if (dispatchId > baseId) {
            synchronized (lock) {
                LogUtil.debug("myIMsgListener", "publish start");
                dispatch(dispatchId, payload);
            }
        }
        return false;
    }


    private boolean hasListeners(int key) {
        synchronized (lock) {
            return listeners.containsKey(key);
        }
    }

    private void dispatch(int key, Object payload) {
        // The thread checks every 3 seconds until the key has a listener, so a message published
        // before registration arrives up to about 3 seconds later. If no listener ever registers,
        // the thread keeps running.
        new Thread() {   //必须另启动一条线程轮询，因为该线程的执行一直要在listeners.containsKey(key)为true的时才走得下去
            public void run() {
                super.run();
                LogUtil.debug("myIMsgListener", "publish  run");
                while (!hasListeners(key)) {//等待有监听者注册该类型
                    try {
                        LogUtil.debug("myIMsgListener", "publish  run wait");
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.debug("myIMsgListener", "publish  run success");
                Message msg = new Message();
                EventMessage message = new EventMessage(key, payload);
                msg.what = 0;
                msg.obj = message;
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * @param removeId 去除监听者的Id
     * @param listener 去除监听的对象
     * @return 是否去除成功
     */
    public boolean removeListener(int removeId, MessageListener listener) {
        // Returns true whenever the type had listeners, even if this listener was not among them.
        // An emptied list is removed so that a present key always means a non-empty list.
        if (removeId > baseId) {
            synchronized (lock) {
                if (listeners.containsKey(removeId)) {
                    listeners.get(removeId).remove(listener);
                    if (listeners.get(removeId).size() == 0) {
                        listeners.remove(removeId);
                    }
                    return true;
                }
            }
        }
        return false;
    }

}
