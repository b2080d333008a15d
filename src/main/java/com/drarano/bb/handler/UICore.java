/*
 * Holds the app-wide context, a lazily fetched ConnectivityManager and the most recent
 * CommandTaskEvent, and starts UI commands as background tasks through the eventTask overloads.
 * setContext must be called before sendBroadcast, openOrCreateDatabase or getNetWorkInfo can use
 * the context. quitapp drops all of this state, so the next getInstance builds an empty instance.
 */
package com.drarano.bb.handler;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;

import com.drarano.bb.ParentFragment;
import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.event.BasicUIEvent;
import com.drarano.bb.event.CommandTaskEvent;

/**
 * 核心类：单例
 */
public class UICore {
    /**
     * Built eagerly, yet getInstance rebuilds it after quitapp has set it to null.
     */
    private static UICore ins = new UICore();
    private ConnectivityManager conMgr;
    private Context context;
    private Handler homeHandler;
    /**
     * Static and overwritten by every eventTask call, so it tracks only the last task started, not
     * earlier ones still running.
     */
    private static CommandTaskEvent commandTask;

    /**
     * 单例
     *
     * @return 单例对象
     */
    public static UICore getInstance() {
        if (ins == null)
            ins = new UICore();
        return ins;
    }

    public void setHomeHandler(Handler homeHandler) {
        this.homeHandler = homeHandler;
    }

    public void cancelInBackground() {
        if (context == null) {
        }
    }

    /**
     * 网络管理以供调用
     */
    public ConnectivityManager getConnectivityManager() {
        // Stays null until getNetWorkInfo has fetched the service with a context set.
        return conMgr;
    }

    /**
     * 网络信息
     */
    public NetworkInfo getNetWorkInfo() {
        // Fetches the service once from the stored context and caches it; with neither a context
        // nor a cached manager it returns null instead.
        if (conMgr == null) {
            if (context == null) {
                return null;
            }
            conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return conMgr.getActiveNetworkInfo();
    }


    /**
     * 单例创建后设置当前使用的上下文
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 发送广播
     *
     * @param intent
     */
    public void sendBroadcast(Intent intent) {
        // Throws NullPointerException if setContext has not been called or quitapp has cleared the
        // context.
        context.sendBroadcast(intent);
    }

    /**
     * @param view 触感反馈（空实现）
     */
    public static void hapticFeedback(View view) {
    }


    /**
     * @param name    数据库名
     * @param mode    打开模式
     * @param factory 游标工厂
     * @return 返回数据库
     */
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return context.openOrCreateDatabase(name, mode, factory);
    }

    /**
     * 任务分配(ParentFragmentActivity)  int ""类型
     *
     * @param basicUIEvent
     * @param context
     * @param CommandID
     * @param tips
     * @param obj
     */
    public static void eventTask(BasicUIEvent basicUIEvent, ParentFragmentActivity context, int CommandID, String tips, Object obj) {
        try {
            // The command number travels as text, so 7 becomes "7" here and is parsed back to 7 in
            // doInBackground.
            commandTask = new CommandTaskEvent(basicUIEvent, context, tips);
            commandTask.execute(CommandID + "", obj);
        } catch (Exception e) {
            // Any failure while creating or starting the task closes the host's dialog in case one
            // was already shown.
            e.printStackTrace();
            context.destroyDialog();
        }
    }

    /**
     * 任务分配(ParentFragmentActivity) int R.type. 类型
     *
     * @param basicUIEvent
     * @param context
     * @param CommandID
     * @param tips
     * @param obj
     */
    public static void eventTask(BasicUIEvent basicUIEvent, ParentFragmentActivity context, int CommandID, int tips, Object obj) {
        try {
            // Resolves the tips resource to text first; the catch below also covers a lookup or
            // cast failure here.
            commandTask = new CommandTaskEvent(basicUIEvent, context, (String) context.getResources().getText(tips));
            commandTask.execute(CommandID + "", obj);
        } catch (Exception e) {
            e.printStackTrace();
            context.destroyDialog();
        }
    }

    /**
     * 任务分配(ParentFragment)  int ""类型
     *
     * @param basicUIEvent
     * @param context
     * @param CommandID
     * @param tips
     * @param obj
     */
    public static void eventTask(BasicUIEvent basicUIEvent, ParentFragment context, int CommandID, String tips, Object obj) {
        try {
            // Same flow as the activity overloads, with the fragment as the dialog host.
            commandTask = new CommandTaskEvent(basicUIEvent, context, tips);
            commandTask.execute(CommandID + "", obj);
        } catch (Exception e) {
            e.printStackTrace();
            context.destroyDialog();
        }
    }

    /**
     * 任务分配(ParentFragment) int R.type. 类型
     *
     * @param basicUIEvent
     * @param context
     * @param CommandID
     * @param tips
     * @param obj
     */
    public static void eventTask(BasicUIEvent basicUIEvent, ParentFragment context, int CommandID, int tips, Object obj) {
        try {
            commandTask = new CommandTaskEvent(basicUIEvent, context, (String) context.getResources().getText(tips));
            commandTask.execute(CommandID + "", obj);
        } catch (Exception e) {
            e.printStackTrace();
            context.destroyDialog();
        }
    }

    /**
     * 关闭核心要做的事
     */
    public void quitapp() {
        cancelInBackground();
        context = null;
        homeHandler = null;
        conMgr = null;
        ins = null;
        // Cancellation is requested with true unless the task is already cancelled, and the static
        // reference is then cleared.
        if (commandTask != null) {
            if (!commandTask.isCancelled())
                commandTask.cancel(true);
            commandTask = null;
        }
    }

    /**
     * 当前任务
     *
     * @return 最近一次分配的任务
     */
    public static CommandTaskEvent getCommandTaskEvent() {
        return commandTask;
    }
}
