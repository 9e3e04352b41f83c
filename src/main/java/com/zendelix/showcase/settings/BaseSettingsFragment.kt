/*
 * Wraps the preference list in a frame with a centred loading view drawn on top of it, and lets
 * subclasses switch between the two with setLoading. It also feeds its own start, resume, pause
 * and stop callbacks into a separate LifecycleOwner that subclasses observe with. That owner gets
 * ON_CREATE once the view exists and ON_DESTROY when the view goes. A fresh owner then replaces
 * it, so observers must be registered again after the next view creation. showDialogOnce keeps a
 * tagged dialog from being stacked twice in the child fragment manager.
 */
package com.zendelix.showcase.settings

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.preference.PreferenceFragmentCompat
import com.zendelix.showcase.framework.views.LoadingStateView
import dialogs.AlertDialogData
import app.extensions.isFragmentUsable

/**
 * Base fragment for settings fragments, showing a loading state above the preference list.
 */
open class BaseSettingsFragment : PreferenceFragmentCompat() {

    /**
     * Set in onCreateView and null before it; setLoading uses safe calls, so calling it before the
     * view exists does nothing.
     */
    protected var loadingView: LoadingStateView? = null
    protected var contentView: View? = null

    /**
     * Its registry moves only on the events this fragment pushes into it, not on the fragment's
     * own lifecycle.
     */
    class FragmentLifecycleOwner : LifecycleOwner {
        private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
        override val lifecycle: LifecycleRegistry get() = lifecycleRegistry
    }

    // Lifecycle owner driven by this fragment's callbacks, recreated after the view is destroyed.
    protected var lifecycleOwner = FragmentLifecycleOwner()

    /**
     * Returns silently when isFragmentUsable reports the fragment unusable. With a non-null tag, a
     * second call shows nothing while a fragment with that tag is still attached; a null tag
     * always shows.
     */
    protected fun showDialogOnce(dialog: AlertDialogData, tag: String?) {
        if (!isFragmentUsable()) {
            return
        }

        if (tag == null || childFragmentManager.findFragmentByTag(tag) == null) {
            dialog.show(childFragmentManager, tag)
        }
    }

    /**
     * The list fills the container, and the loading view is added after it so it is drawn above
     * the list, centred at its own size.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        contentView = super.onCreateView(inflater, parent, savedInstanceState)
        val container = FrameLayout(requireContext())
        container.addView(contentView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        loadingView = LoadingStateView(requireContext()).also {
            container.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            })
        }

        // prevent arbitrary animations when something changes
        listView.itemAnimator?.apply {
            addDuration = 0L
            changeDuration = 0L
            removeDuration = 0L
            moveDuration = 0L
        }

        // The container, not the list, becomes the fragment's root view, so onViewCreated receives
        // this frame.
        return container
    }

    /**
     * ON_DESTROY must reach the old owner before it is replaced, so its observers are removed; the
     * new owner starts uncreated until onViewCreated.
     */
    override fun onDestroyView() {
        lifecycleOwner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        lifecycleOwner = FragmentLifecycleOwner()
        super.onDestroyView()
    }

    /**
     * Pause and stop are sent before super, while resume and start are sent after it, so the owner
     * never runs ahead of the fragment.
     */
    override fun onPause() {
        lifecycleOwner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleOwner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onStart() {
        super.onStart()
        lifecycleOwner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onStop() {
        lifecycleOwner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleOwner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Starts every subclass with an empty screen; subclasses add their preferences to it at
        // runtime.
        preferenceScreen = preferenceManager.createPreferenceScreen(requireContext())
    }

    /**
     * INVISIBLE hides the list but keeps its layout space, so the frame does not resize when
     * loading toggles.
     */
    protected fun setLoading(loading: Boolean) {
        when (loading) {
            true -> {
                contentView?.visibility = View.INVISIBLE
                loadingView?.state = LoadingStateView.State.BUSY
            }
            false -> {
                contentView?.visibility = View.VISIBLE
                loadingView?.state = LoadingStateView.State.IDLE
            }
        }
    }
}
