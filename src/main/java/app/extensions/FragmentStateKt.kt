package app.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Every condition must hold; a saved state alone makes the fragment unusable.
 */
fun Fragment.isFragmentUsable(): Boolean =
  context != null && !isDetached && !isStateSaved && !childFragmentManager.L0() && !childFragmentManager.T0()

fun FragmentActivity.isActivityUsable(): Boolean =
  !isDestroyed && !supportFragmentManager.L0() && !supportFragmentManager.T0()
