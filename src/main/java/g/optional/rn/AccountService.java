package g.optional.rn;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;

import java.util.UUID;

/**
 * What this component needs of the account component.
 */
public class AccountService {

    private static final String VERSION = "1.0.0";
    private static final AccountService INSTANCE = new AccountService();

    public static AccountService getInstance() {
        return INSTANCE;
    }

    public String getOpenId() {
        return ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUniqueId();
    }

    /**
     * A new id for each request, so that its trace can be found.
     */
    public String getTraceId() {
        return UUID.randomUUID().toString();
    }

    public String getVersion() {
        return VERSION;
    }
}
