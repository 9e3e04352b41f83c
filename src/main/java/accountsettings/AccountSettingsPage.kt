package accountsettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import binding.LayoutBinding
import com.zendelix.showcase.framework.AppFragment
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

/** An account settings page: its settings list ([createSettings]) below a toolbar with the page's title. */
abstract class AccountSettingsPage : AppFragment() {

    protected abstract fun createSettings(): Fragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layoutBinding = LayoutBinding.inflate(R.layout.fragment_edit_user_preference_module, inflater, container)
        setupToolbar(layoutBinding.findView<Toolbar>(R.id.toolbar)!!)
        // After a recreation the list is already in its container.
        if (childFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            childFragmentManager.beginTransaction().add(R.id.fragment_container, createSettings()).commit()
        }
        return layoutBinding.root.apply { setupRootView(this) }
    }

    protected companion object {
        /** The page's arguments: its title's string id. */
        fun titled(titleId: Int): Bundle = Bundle().apply { putInt("module_title_id", titleId) }
    }
}
