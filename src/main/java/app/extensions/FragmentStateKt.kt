/*
 * Reports whether a fragment or activity is usable: the host is attached or not destroyed, and its
 * fragment manager is neither destroyed nor state-saved.
 */
@file:JvmName("FragmentStateKt")

package app.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

fun Fragment.isFragmentUsable(): Boolean =
  context != null && !isDetached && !isStateSaved && !childFragmentManager.isDestroyed && !childFragmentManager.isStateSaved

fun FragmentActivity.isActivityUsable(): Boolean =
  !isDestroyed && !supportFragmentManager.isDestroyed && !supportFragmentManager.isStateSaved
