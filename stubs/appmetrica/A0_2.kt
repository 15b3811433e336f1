// Stand-in for AppMetrica's plugin error reporter (obfuscated internal the real jar lacks; static a posted by DispatchTask kind 27).
package io.appmetrica.analytics.impl

import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.plugins.AppMetricaPlugins
import io.appmetrica.analytics.plugins.PluginErrorDetails

class A0_2(val plugins: AppMetricaPlugins = AppMetrica.getPluginExtension()) {
    companion object {
        /** Hands a plugin's unhandled error to AppMetrica; no details, nothing to report. */
        @JvmStatic
        fun a(reporter: A0_2, details: PluginErrorDetails?) {
            if (details != null) reporter.plugins.reportUnhandledException(details)
        }
    }
}
