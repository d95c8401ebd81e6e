package g.optional.rn;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.bytedance.ttgame.module.rn.Lifecycle;

/**
 * The role the game last set through the host, and the bind code the user copied.
 */
public class GameRoleInfo {

    public static String serverId;
    public static String roleId;
    public static String roleName;

    /**
     * The text on the clipboard, or "" when it holds none.
     */
    public static String getCode() {
        ClipboardManager clipboard = (ClipboardManager) Lifecycle.moduleContext.context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }
}
