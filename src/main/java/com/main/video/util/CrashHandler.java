/*
 * Process-wide uncaught-exception handler. Once init installs it, it builds a text report of the
 * failing thread's name, the message and the stack trace. The report is passed to c.a and to the
 * error log, and, if a Handler was set, sent to it as a Message. The work runs on a new thread
 * with its own Looper. Only when the failing thread is named main does a second thread wait three
 * seconds and then end the process.
 */
package com.main.video.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.main.video.tool.LogUtil;
import com.umeng.a.c;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly, so getInstance hands back this same object on every call.
     */
    private static CrashHandler instance = new CrashHandler();
    private Context context = null;
    private Handler handler = null;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Must run before crashes can be reported, since the report thread reads context.
     */
    public void init(Context paramContext) {
    	this.context = paramContext;
    	Thread.setDefaultUncaughtExceptionHandler(getInstance());
    }
    
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable paramThrowable) {
        reportException(thread, paramThrowable);
    } 

    private void reportException(final Thread thread, final Throwable paramThrowable) {
        // The reporting thread prepares a Looper and ends in Looper.loop, so it keeps running
        // after the report is sent.
        new Thread() {
            public void run() {
                Looper.prepare();

                StringBuilder sb = new StringBuilder();
                sb.append("At thread:" + thread.getName() + "\n");
                sb.append("Exception cause:" + paramThrowable.getMessage());
                sb.append("\nStack callback trace: \n");
                sb.append(LogUtil.getStackTraceString(paramThrowable));
                
                c.a(context, "UNEXCEPTIONMANAGER", sb.toString());  

                
                LogUtil.error("UnExceptionManager", sb.toString());
                
                if (CrashHandler.this.handler != null) {
                    Message msg = Message.obtain();
                    // The message carries what -1 and the full report text in obj.
                    msg.what = -1;
                    msg.obj = sb.toString();
                    CrashHandler.this.handler.sendMessage(msg);
                }
                // Only a thread named exactly main leads to the process kill; threads whose names
                // start with AdWorker, and all others, are only logged.
                if (thread.getName().equals("main")) {
                    KillAppProcess(thread, paramThrowable);
                } else if (thread.getName().startsWith("AdWorker")) {
                    LogUtil.error("Admob", "Admob Error");
                } else {
                    LogUtil.error("Unkown", "Unknow Error threadName:" + thread.getName());
                }

                Looper.loop();
            }
        }.start();
    }

    private void KillAppProcess(final Thread thread, Throwable paramThrowable) {
        new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    // The three-second pause comes before killProcess; System.exit(1) follows as a
                    // second way to end the process.
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } 
                // 杀死该应用进程
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
                Looper.loop();
            }
        }.start();
    } 
}
