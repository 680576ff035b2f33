/*
 * A singleton whose seven methods each write a single log line under the tag StatManager and do
 * nothing else. Each line starts with a word naming the kind of call, followed by the key or the
 * event name. The methods that take parameters append the map's toString, so {a=1} is printed as
 * written and a null map prints as "null". Nothing is counted, stored or sent anywhere.
 */
package com.tencent.mtt.miniqb.basemodule.stat;

import com.tencent.mtt.miniqb.basemodule.utils.Logger;

import java.util.Map;

/**
 * The screens' statistics. Each event is handed to the log; the upload server is not rebuilt.
 */
public class StatManager {

    private static final String TAG = "StatManager";
    private static final StatManager INSTANCE = new StatManager();

    public static StatManager getInstance() {
        return INSTANCE;
    }

    public void report(String key) {
        Logger.log(TAG, "report " + key);
    }

    public void countKey(String key) {
        Logger.log(TAG, "count " + key);
    }

    public void reportAction(String key) {
        Logger.log(TAG, "action " + key);
    }

    public void reportUserBehavior(String key) {
        Logger.log(TAG, "user behavior " + key);
    }

    public void reportEvent(String name, Map<String, String> params) {
        Logger.log(TAG, "event " + name + " " + params);
    }

    public void statEvent(String name, Map<String, String> params) {
        Logger.log(TAG, "stat event " + name + " " + params);
    }

    public void uploadEvent(String name, Map<String, String> params) {
        Logger.log(TAG, "upload event " + name + " " + params);
    }
}
