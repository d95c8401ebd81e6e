// Stand-in for the game SDK's module framework, which the SDK maker does not publish: what a
// component gets at init, the application and the component's own config.
package sdk.base

import android.content.Context
import org.json.JSONObject

class SubModuleContext(@JvmField val context: Context, @JvmField val config: JSONObject)
