/*
 * Routes messages keyed by an int id to every Handler registered under that id. register and
 * unregister edit a static map of lists. sendMessage enqueues one Message per Handler, so each one
 * is handled on its own Handler's looper thread. register, unregister and the three-argument send
 * all lock the class, so a send never walks a list while it is being edited.
 */
package com.valdelix.gxszxc.utils;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中转：按消息 id 注册 Handler，发送时投递给该 id 下的所有 Handler（在各自的线程处理）。
 */
public class MessageProxy {
    /**
     * Once an id has a list, it stays mapped to that list even after its last Handler is removed.
     */
    private static final SparseArray<List<Handler>> handlers = new SparseArray<>();

    public static synchronized void register(int what, Handler handler) {
        List<Handler> list = handlers.get(what);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(what, list);
        }
        // Registering the same Handler twice adds it twice, so it then gets each message twice.
        list.add(handler);
    }

    public static synchronized void unregister(int what, Handler handler) {
        List<Handler> list = handlers.get(what);
        if (list != null) {
            // Only one occurrence is removed.
            list.remove(handler);
        }
    }

    public static void sendMessage(int what) {
        sendMessage(what, 0, null);
    }

    public static void sendMessage(int what, Object obj) {
        sendMessage(what, 0, obj);
    }

    public static synchronized void sendMessage(int what, int arg1, Object obj) {
        List<Handler> list = handlers.get(what);
        // A message for an id with no registrations is silently dropped.
        if (list == null) {
            return;
        }
        for (Handler handler : list) {
            // A new Message is obtained for each Handler, because one Message can only be enqueued
            // once; arg2 is always 0.
            Message.obtain(handler, what, arg1, 0, obj).sendToTarget();
        }
    }
}
