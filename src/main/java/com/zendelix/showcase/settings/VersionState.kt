/*
 * Base type of the three outcomes produced by AppVersionInfo.
 */
package com.zendelix.showcase.settings

sealed class VersionState
