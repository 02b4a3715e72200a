/*
 * Keeps an instant-messaging plugin and the activity passed to init behind a double-checked
 * singleton, forwarding start, stop and publish events for messages, payments, logins and
 * registrations. init stores the activity first and then loads plugin 10 through the factory's
 * activity-free path, so getContext returns the activity even if the plugin failed to load.
 * Without a plugin the lifecycle and publish calls are no-ops and both support checks return
 * false.
 */
package com.solsavio.game.sdk.plugin;

import android.app.Activity;

import com.solsavio.game.sdk.GRIM;
import com.solsavio.game.sdk.GRPluginFactory;

public class SolsavioIM {
    private GRIM IMPlugin;
    /**
     * Volatile so an activity stored by init on one thread is seen by threads calling getContext;
     * it is null before init and replaced on every init call.
     */
    private volatile Activity context;
    private volatile static SolsavioIM instance;

    private SolsavioIM() {}

    public void init(Activity context) {
        this.context = context;
        IMPlugin = (GRIM) GRPluginFactory.getInstance().initPluginWithoutActivity(10);
    }

    public static SolsavioIM getInstance() {
        if (instance == null) {
            synchronized (SolsavioIM.class) {
                if (instance == null) {
                    instance = new SolsavioIM();
                }
            }
        }
        return instance;
    }
    public Activity getContext() {
        return context;
    }

    /**
     * Asks about one named method, while isSupported below asks the plugin as a whole.
     */
    public boolean isSupport(String methodName) {
        if (IMPlugin ==null) {
            return false;
        }
        return IMPlugin.isSupportMethod(methodName);
    }

    public void start(){
        if (IMPlugin ==null) {
            return;
        }
        IMPlugin.start();
    }

    public void stop() {
        if (IMPlugin ==null) {
            return;
        }
        IMPlugin.stop();
    }

    public void publishMessage(String appid,String orderid,int reason) {
        if (IMPlugin ==null) {
            return;
        }
        IMPlugin.publishMessage(appid,orderid,reason);
    }

    public void publishPayFinish(String appid,String nickname,int exitcode) {
        if (IMPlugin ==null) {
            return;
        }
        IMPlugin.publishPayFinish(appid,nickname,exitcode);
    }

    public void publishLogin(String appid,String nickname, int userID) {
        if (IMPlugin ==null) {
            return;
        }
        IMPlugin.publishLogin(appid,nickname,userID);
    }

    public void publishRegister(String account,String nickname,String registerType,int userID) {
        if (IMPlugin ==null) {
            return;
        }
        IMPlugin.publishRegister(account,nickname,registerType,userID);
    }

    public boolean isSupported() {
        if (IMPlugin ==null) {
            return false;
        }
        return IMPlugin.isSupported();
    }
}
