package com.bytedance.ttgame.module.rn;

import android.content.Context;

import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.module.rn.modules.BRNPreFetchModule;

import org.json.JSONObject;

/**
 * Starts, when the component initialises, the preloads that do not wait for a role (priority 0).
 */
public class RNService implements IRNService {

    public void onInit(Context context, JSONObject config) {
        BRNPreFetchModule.preFetchData(0, "");
        BRNPreFetchModule.preFetchImage(0, null);
    }
}
