/*
 * Install outcome carrying the version code that was just recorded.
 */
package com.zendelix.showcase.settings

data class VersionInstall(val versionCode: Int) : VersionState()
