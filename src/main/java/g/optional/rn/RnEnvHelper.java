/*
 * Reads the SDK region and the secret uid from host services looked up through ModuleManager.
 */
package g.optional.rn;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.SdkConfig;

public class RnEnvHelper {

    /**
     * The region of the SDK config, or "" without one.
     */
    public static String getRegion() {
        SdkConfig config = ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig();
        // optString gives "" when the raw config has no region key.
        return config == null ? "" : config.rawConfig.optString("region");
    }

    public static String getSecretUid() {
        return ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getSecretUid();
    }
}
