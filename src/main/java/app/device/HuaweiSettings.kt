package app.device

import android.content.ComponentName
import android.content.Context
import android.content.Intent

/**
 * The battery settings of Huawei devices, where an app must be allowed to run in the background
 * (for the track recorder and buddy beacon).
 */
object HuaweiSettings {

    private val PROTECTED_APPS = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")

    /** The intent that opens the settings, or null on devices without them. */
    @JvmStatic
    fun intentFor(context: Context): Intent? {
        val intent = Intent().setComponent(PROTECTED_APPS)
        return intent.takeIf { it.resolveActivity(context.packageManager) != null }
    }
}
