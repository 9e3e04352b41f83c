package extensions

import com.zendelix.sdk.objects.ooi.Danger
import com.zendelix.sdk.objects.ooi.Report
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport

/** The danger of the report (its first danger statement), or null when it has none. */
fun Report.dangerOf(): Danger? = dangers?.firstOrNull()

/** The danger of the avalanche report's current report. */
fun AvalancheReport.avalancheDanger(): Danger? = report?.dangerOf()
