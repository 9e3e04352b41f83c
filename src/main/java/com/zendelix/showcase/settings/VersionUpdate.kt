/*
 * Update outcome holding the saved older code and the new one.
 */
package com.zendelix.showcase.settings

data class VersionUpdate(val previousVersionCode: Int, val newVersionCode: Int) : VersionState()
