package com.zendelix.showcase.framework

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.navigation.LoginSource

/**
 * Base of the app's fragments: fills the [InjectField] listeners when attached, reaches the
 * navigation through [navigator] and shows dialogs in its own fragment manager.
 */
open class BaseFragment : Fragment() {

    /**
     * Marks a listener field. When the fragment is attached, the field is set to the first of the
     * parent fragments, the target fragment and the activity that implements the field's type.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.FIELD)
    annotation class InjectField

    /**
     * Navigation that the hosting activity performs for its fragments.
     */
    interface FragmentActionHandler {
        val currentFragment: AppFragment?
        val loginSource: LoginSource?
        fun openFragment(fragment: AppFragment?, sharedElements: List<@JvmSuppressWildcards Pair<View, String>>?)
        fun openFragmentWithIntent(fragment: AppFragment?, intent: Intent?, sharedElements: List<@JvmSuppressWildcards Pair<View, String>>?)
        fun openFragmentWithTag(fragment: AppFragment?, tag: String?, intent: Intent?, sharedElements: List<@JvmSuppressWildcards Pair<View, String>>?)
        fun popFragment(toTag: String?)

        /** Pops every fragment from the back stack, back to the root screen. */
        fun popToRoot() {
            (this as? androidx.fragment.app.FragmentActivity)?.supportFragmentManager
                ?.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        fun navigateBack()
        fun closeActivity()
        fun openLoginSource(source: LoginSource): Boolean
        fun openLoginSourceWithIntent(source: LoginSource, intent: Intent?): Boolean
        fun selectLoginSource(loginSource: LoginSource, intent: Intent?): Boolean
        fun navigateToLoginSource(loginSource: LoginSource): Boolean
        fun hasLoginSource(source: LoginSource): Boolean
        fun openDrawer()
        fun startActionMode(callback: ActionMode.Callback): ActionMode?
        fun showDialog(dialog: DialogFragment, tag: String?)
    }

    /** The activity's navigation; fails when the activity does not offer one. */
    val navigator: FragmentActionHandler
        get() = requireActivity() as FragmentActionHandler

    /** The owner for observations: the view's while there is a view, else the fragment. */
    fun lifecycleOwner(): LifecycleOwner = if (view != null) viewLifecycleOwner else this

    override fun onAttach(context: Context) {
        super.onAttach(context)
        injectFields(this)
    }

    /** Shows the dialog in this fragment's child fragment manager under the tag. */
    open fun showDialog(dialog: DialogFragment, tag: String?) {
        showIn(this, dialog, tag)
    }

    /** Dismisses the dialog shown under the tag, if there is one. */
    fun dismissDialogFragment(tag: String) {
        (childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    /** Whether a child fragment with the tag is visible. */
    fun isFragmentShown(tag: String): Boolean = childFragmentManager.findFragmentByTag(tag)?.isVisible == true

    /** Closes the soft keyboard that the fragment's view shows. */
    fun hideKeyboard() {
        val view = view ?: return
        ContextCompat.getSystemService(view.context, InputMethodManager::class.java)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Returns true when the fragment consumed the back press: it pops its child back stack when that holds an entry. */
    open fun handleBackPress(): Boolean =
        childFragmentManager.backStackEntryCount > 0 && childFragmentManager.popBackStackImmediate()

    /** A navigable fragment keeps the status bar dark over the fullscreen map. */
    open fun isNavigable(): Boolean = false

    companion object {

        /** Shows the dialog in the host's child fragment manager, unless the host's state is saved or a dialog of the tag is there. */
        @JvmStatic
        fun showIn(host: Fragment, dialog: DialogFragment, tag: String?) {
            if (host.isAdded && !host.childFragmentManager.isStateSaved && host.childFragmentManager.findFragmentByTag(tag) == null) {
                dialog.show(host.childFragmentManager, tag)
            }
        }

        /**
         * The first of the parent fragments (nearest first, so a list nested in a section reaches
         * the screen), the target fragment and the activity that is a [type].
         */
        @JvmStatic
        fun <T> findCallback(fragment: Fragment, type: Class<T>): T? {
            @Suppress("DEPRECATION")
            val candidates = generateSequence(fragment.parentFragment) { it.parentFragment }.toList() +
                listOf(fragment.targetFragment, fragment.activity)
            return candidates.firstOrNull { type.isInstance(it) }?.let { type.cast(it) }
        }

        /** Fills every [InjectField] field of the fragment's classes with [findCallback] of its type. */
        @JvmStatic
        fun injectFields(fragment: Fragment) {
            var type: Class<*>? = fragment.javaClass
            while (type != null && type != Fragment::class.java) {
                for (field in type.declaredFields) {
                    if (field.isAnnotationPresent(InjectField::class.java)) {
                        val callback = findCallback(fragment, field.type) ?: continue
                        field.isAccessible = true
                        field.set(fragment, callback)
                    }
                }
                type = type.superclass
            }
        }
    }
}
