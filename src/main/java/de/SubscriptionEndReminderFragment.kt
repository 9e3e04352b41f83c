/*
 * Shows a reminder that a subscription has ended and offers to resubscribe or close. newInstance
 * stores the product id in the arguments, and onCreate reads it back and fails without it.
 * onCreateView inflates the layout, makes this fragment the click listener of both buttons and
 * records that the reminder was shown. onClick then either closes the module, or closes it and
 * starts the purchase flow for that product id.
 */
package de

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import binding.LayoutBinding
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.settings.SubscriptionEndReminder
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

class SubscriptionEndReminderFragment: AppFragment(), View.OnClickListener {

  companion object {
    @JvmStatic
    fun newInstance(skuId: String): SubscriptionEndReminderFragment {
      return SubscriptionEndReminderFragment().apply {
        arguments = Bundle().apply {
          putString("sku_id", skuId)
        }
      }
    }
  }

  private lateinit var skuId: String

  private var resubscribeButton: Button? = null
  private var closeButton: Button? = null

  /**
   * The two checks are independent, and a view that matches neither button is ignored.
   */
  override fun onClick(v: View?) {
    if (v == null) return
    if (v == closeButton) {
      closeModule()
    }
    if (v == resubscribeButton) {
      // skuId is set in onCreate, and the listeners are only attached later in onCreateView, so it
      // is initialized before any click arrives here.
      val intent = IntentFactory.createPurchaseIntent(requireContext(), skuId)
      closeModule()
      startActivity(intent)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Throws IllegalArgumentException with this message when the arguments are missing or hold no
    // sku_id.
    skuId = requireNotNull(arguments?.getString("sku_id")) { "Must not be started without skuId argument" }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val binding = LayoutBinding.inflate(
        R.layout.fragment_subscription_end_reminder_module,
        inflater,
        container)
    // The nullable cast leaves a button null if the layout lacks that id, and the ?. calls below
    // then skip its listener.
    resubscribeButton = binding.root.findViewById(R.id.button_resubscribe) as Button?
    closeButton = binding.root.findViewById(R.id.button_close) as Button?

    resubscribeButton?.setOnClickListener(this)
    closeButton?.setOnClickListener(this)

    // From Android 10 on, this stops the system from recoloring this view tree for force-dark
    // mode.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) binding.root.isForceDarkAllowed = false

    setupRootView(binding.root)

    // Runs each time the view is created, including when the fragment's view is rebuilt.
    SubscriptionEndReminder(binding.root.context).markReminderShown()

    return binding.root
  }
}
