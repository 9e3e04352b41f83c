/*
 * Outcome when the saved code is at or above the built-in one.
 */
package com.zendelix.showcase.settings

object VersionUnchanged : VersionState()
