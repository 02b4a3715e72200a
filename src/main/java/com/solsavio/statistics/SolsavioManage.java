/*
 * Lazily created singleton that sends an activation report. activateGame collects ids from
 * GrBaseInfo and CommonFunctionUtils and the static PhoneModel fields on the calling thread. It
 * then hands the map to SystemService.activateGame on SolsaVioThreadManager's pool. PhoneModel is
 * read as it stands at that moment, so Util.setGrPhoneModel should have run first.
 */
package com.solsavio.statistics;

import android.app.Activity;

import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.sdk.net.model.PhoneModel;
import com.solsavio.sdk.net.service.SystemService;

import java.util.HashMap;
import java.util.Map;

/** Statistics: reports the game's activation to tongji.php. */
public class SolsavioManage {

    private static SolsavioManage instance;

    private SolsavioManage() {
    }

    /**
     * Creates the instance on the first call without locking; the object has no fields, so every
     * instance behaves the same.
     */
    public static SolsavioManage getInstance() {
        if (instance == null) {
            instance = new SolsavioManage();
        }
        return instance;
    }

    public void activateGame(Activity activity) {
        // The map is filled before going to the pool, so the activity is touched only on the
        // caller's thread and the task captures plain strings.
        final Map<String, String> params = new HashMap<>();
        params.put("action", "activate");
        params.put("appid", GrBaseInfo.gAppId);
        params.put("channel_id", GrBaseInfo.gChannelId);
        params.put("agent_id", CommonFunctionUtils.getAgentId(activity));
        params.put("site_id", CommonFunctionUtils.getSiteId(activity));
        params.put("game_version", CommonFunctionUtils.getSolsavioGameVersion(activity));
        params.put("device_id", PhoneModel.device_id);
        params.put("oaid", PhoneModel.oaid);
        params.put("device_model", PhoneModel.device_model);
        params.put("system_version", PhoneModel.system);
        params.put("network", PhoneModel.network);
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures are printed and dropped, with no retry and no callback to the
                    // caller.
                    SystemService.getInstance().activateGame(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
