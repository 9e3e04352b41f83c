/*
 * Shows the membership page: badge, level name, start and next billing dates, status, the user's
 * name and picture, and an action button chosen from the membership and its subscription. onCreate
 * obtains the view models, onCreateView inflates the layout and keeps its views, and
 * onActivityCreated observes the membership answer so that each emission runs bindMembership.
 * bindMembership fills the views and reads the user for bindUser. It then does one of three
 * things: adds a button through addActionButton, starts a pending subscription action, or adds
 * nothing. Buttons lead to the become-Pro screen or, for renewal, to the purchase page.
 */
package com.zendelix.showcase.settings

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Priority
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.community.MembershipAnswer
import com.zendelix.sdk.objects.ooi.Membership
import com.zendelix.sdk.objects.ooi.Subscription
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.views.StandardButton

import de.alpstein.alpregio.HochschwarzwaldAndroid.R as AppR

import ud.PayedContentType
import billing.SubscriptionRenewals

import app.extensions.observeOnce
import extensions.MembershipChecks
import app.extensions.findCurrentSubscription
import app.extensions.formatLastBilledDate
import app.extensions.formatValidity
import app.extensions.getUnexpiredSubscription
import app.extensions.isFreeLevel
import extensions.SubscriptionChecks

import formatting.OoiFormatter

import androidx.core.content.ContextCompat

import app.navigation.OoiNavigation


import dimensions.DimensionUtils

import utils.ColorFormatter

import app.viewmodel.MembershipViewModel
import app.viewmodel.UserViewModel
import deeplink.UserSession

import binding.LayoutBinding

class SubscriptionFragment : AppFragment() {

  /**
   * Nullable references filled in onCreateView. Every use goes through a safe call, so a view the
   * layout lacks is simply not updated.
   */
  private var membershipBadge: ImageView? = null
  private var membershipNameView: TextView? = null
  private var membershipCard: ConstraintLayout? = null
  private var membershipSinceView: TextView? = null
  private var userNameView: TextView? = null
  private var profileImageView: ImageView? = null
  private var statusBlobView: ImageView? = null
  private var statusView: TextView? = null
  private var billingPeriodView: TextView? = null
  private var nextExtensionView: TextView? = null
  private var renewInfoCard: CardView? = null

  private lateinit var membershipAnswerViewModel: MembershipViewModel
  private lateinit var billingViewModel: SubscriptionRenewals

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The membership view model belongs to this fragment. The billing view model is scoped to the
    // activity and is therefore shared with that activity's other fragments.
    membershipAnswerViewModel = ViewModelProvider(this).get(MembershipViewModel::class.java)
    billingViewModel = ViewModelProvider(requireActivity()).get(SubscriptionRenewals::class.java)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // Each new membership answer rebinds the whole page through bindMembership.
    membershipAnswerViewModel.getMembershipAnswer().observe(lifecycleOwner(), { bindMembership(it) })
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val binding = LayoutBinding.inflate(AppR.layout.fragment_membership_module_new, inflater, container)

    setupToolbar(binding.findView<Toolbar>(AppR.id.toolbar))

    membershipCard = binding.findView<ConstraintLayout>(AppR.id.membership_card)
    membershipBadge = binding.findView<ImageView>(AppR.id.membership_badge)
    membershipNameView = binding.findView<TextView>(AppR.id.membership_name)
    profileImageView = binding.findView<ImageView>(AppR.id.profile_image)
    membershipSinceView = binding.findView<TextView>(AppR.id.membership_since)
    userNameView = binding.findView<TextView>(AppR.id.user_name)

    statusBlobView = binding.findView<ImageView>(AppR.id.membership_status_blob)
    statusView = binding.findView<TextView>(AppR.id.membership_status)
    billingPeriodView = binding.findView<TextView>(AppR.id.billing_period)
    nextExtensionView = binding.findView<TextView>(AppR.id.next_extension)

    renewInfoCard = binding.findView<CardView>(AppR.id.renew_info_card)

    val rootView = binding.root

    setupRootView(rootView)

    return rootView
  }

  private fun bindMembership(answer: MembershipAnswer?) {

    // A null answer or null membership leaves every view unchanged, but signed out (the server
    // gives no one's membership) the page shows the free level with its upgrade offer.
    val membership = answer?.membership ?: (if (UserSession.user == null) Membership.builder().build() else return)
    val context = requireContext()

    // Pro Plus is tested before plain Pro, so a Pro Plus member gets the Pro Plus icon. Any other
    // level hides the badge, and the tint is applied in every case.
    membershipBadge?.let { badgeView ->
      if (MembershipChecks.isProPlus(membership)) {
        badgeView.setImageResource(AppR.drawable.ic_pro_plus_24dp)
      } else if (membership.isProUser) {
        badgeView.setImageResource(AppR.drawable.ic_pro)
      } else {
        badgeView.visibility = View.GONE
      }
      badgeView.setColorFilter(ContextCompat.getColor(badgeView.context, AppR.color.pro_blue_mid))
    }

    membershipNameView?.text = membership.title

    val formatter = OoiFormatter.create(requireContext()).dateFormatter()

    // Both dates are parsed with the date formatter and reformatted for display. A missing current
    // subscription or date leaves the text as the layout set it.
    membership.findCurrentSubscription()?.createdAt?.let { date ->
      membershipSinceView?.text = getString(R.string.startingFrom) + " " + formatter.parse(date).format()
    }

    billingPeriodView?.text = membership.formatValidity(requireContext())
    membership.findCurrentSubscription()?.nextBillingDate?.let { date ->
      nextExtensionView?.text = formatter.parse(date).format()
    }

    statusBlobView?.let {
      // The gray colour resource is passed as the fallback alongside the membership's status
      // colour.
      it.setColorFilter(ColorFormatter.parseColor(membership.statusColor, ContextCompat.getColor(it.context, AppR.color.oa_gray_97)))
    }
    statusView?.text = membership.statusText

    @Suppress("UNCHECKED_CAST") // the user's data is null without a user
    val userData = UserViewModel.fromFragment(this) as LiveData<User?>
    // bindUser runs on the user value delivered by observeOnce; a null user leaves name and
    // picture untouched.
    userData.observeOnce(lifecycleOwner()) {
      bindUser(it)
    }

    val subscription = membership.getUnexpiredSubscription(requireContext())

    // Branches are tried in order. For example, a free level with businessLevel 0 passes both
    // empty branches and reaches the Pro product lookup, while businessLevel 2 stops at the second
    // branch.
    if (MembershipChecks.isProPlus(membership) && membership.formatLastBilledDate(context) == null) {
      // No action button in this case
    } else if (membership.isFreeLevel() && membership.businessLevel > 0) {
      // The user has already a valid business subscription - don't show any button
    } else {
      if (membership.isFreeLevel()) {
        // The Pro content id is mapped back to its type so its product id can be requested. If
        // that lookup yields null, no button is added.
        PayedContentType.fromPayedContentId(PayedContentType.SUBSCRIPTION_PRO.payedContentId)?.let { payedContent ->
          billingViewModel.loadSkus(payedContent.getProductId(context), getString(R.string.payments_upgradePro), null).observeOnce(
            lifecycleOwner()
          ) { result: SubscriptionRenewals.SkuResult? ->
            onProStatusChanged(result?.status)
          }
        }
      } else {
        // Cancellation is checked before the Pro test, so a manageable cancelled Pro subscription
        // gets the renew button rather than the Pro Plus offer. A pending action is carried out at
        // once and adds no button.
        if (subscription != null && SubscriptionChecks.isManageable(subscription, requireContext()) && SubscriptionChecks.isCancelled(subscription)) {
          addActionButton(AppR.style.AppTheme_Base_BlueGrayButton, R.string.cancelled_subscription_panel_renew_button_android, false, View.OnClickListener { view -> onRenewClick(subscription, view) })
        } else if (subscription != null && SubscriptionChecks.isManageable(subscription, requireContext()) && membership.isProUser) {
          addActionButton(AppR.style.AppTheme_Base_BlueGrayButton, R.string.payments_upgradeProPlus, false, View.OnClickListener { view -> onProPlusClick(view) })
        } else if (subscription != null && SubscriptionChecks.hasPendingAction(subscription)) {
          SubscriptionChecks.performPendingAction(subscription, requireContext())
        }
      }
    }

    // The renew info card is only ever made visible here. When no renewal info is needed, it keeps
    // the layout's visibility.
    if (subscription != null) {
      if (SubscriptionChecks.needsRenewInfo(subscription, requireContext())) {
        renewInfoCard?.visibility = View.VISIBLE
      }
    }
  }

  private fun bindUser(user: User?) {
    if (user != null) {
      userNameView?.text = user.displayName()

      // Loads the user's primary image as a small square at low priority, cropped to a circle. The
      // default profile drawable is shown while loading and on error.
      profileImageView?.let { ImageView ->
        val request = OAGlide.with(this)
          .load(OAImage.builder(user.primaryImage?.id).smallSquare().build())
          .priority(Priority.LOW)
          .placeholder(AppR.drawable.user_profile_image_default)
          .error(AppR.drawable.user_profile_image_default)
          .circleCrop()
        request.into(ImageView)
      }
    }
  }

  private fun onProStatusChanged(status: SubscriptionRenewals.Status?) {
    // Only ALREADY_OWNS_PRODUCT gets the Pro upgrade label. Any other status, including null from
    // a missing result, gets the general upgrade headline, and both buttons open the same upgrade
    // dialog.
    if (status != null && status == SubscriptionRenewals.Status.ALREADY_OWNS_PRODUCT) {
      addActionButton(AppR.style.AppTheme_Base_GroupBButton, R.string.payments_upgradePro, false, View.OnClickListener { onProUpgradeClick(it) })
    } else {
      addActionButton(AppR.style.AppTheme_Base_GroupBButton, R.string.alert_upgrade_headline, false, View.OnClickListener { onUpgradeClick(it) })
    }
  }

  /**
   * Adds a themed button to the membership card and pins it to the card's sides and bottom, below
   * the next extension text when that view exists. Each call adds a new button. When the card view
   * is missing, the button is built but never attached.
   */
  fun addActionButton(
    @StyleRes style: Int,
    @StringRes text: Int,
    disabled: Boolean = false,
    clickListener: View.OnClickListener
  ) {

    val button = StandardButton(ContextThemeWrapper(context, style), null)
    button.text = getString(text)
    button.isEnabled = !disabled
    button.setOnClickListener(clickListener)
    button.visibility = View.VISIBLE
    // A generated id is needed because ConstraintSet connects views by id.
    button.id = View.generateViewId()

    membershipCard?.let { cardView ->
      cardView.addView(button, ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))

      val set = ConstraintSet().apply {
        // Cloning first keeps the constraints of the card's existing children; applyTo then
        // replaces the card's constraints with this set.
        clone(cardView)

        connect(button.id, ConstraintSet.START, cardView.id, ConstraintSet.START)
        connect(button.id, ConstraintSet.END, cardView.id, ConstraintSet.END)

        nextExtensionView?.id?.let { nextExtensionViewId ->
          connect(button.id, ConstraintSet.TOP, nextExtensionViewId, ConstraintSet.BOTTOM)
        }

        connect(button.id, ConstraintSet.BOTTOM, cardView.id, ConstraintSet.BOTTOM)
        // The 24 dp top and 16 dp bottom margins are converted to pixels for the current screen
        // density.
        setMargin(button.id, ConstraintSet.TOP, DimensionUtils.dpToPx(requireContext(), 24f))
        setMargin(button.id, ConstraintSet.BOTTOM, DimensionUtils.dpToPx(requireContext(), 16f))
      }
      set.applyTo(cardView)
    }
  }

  private fun onProUpgradeClick(view: View) {
    showUpgradeDialog()
  }

  private fun onUpgradeClick(view: View) {
    showUpgradeDialog()
  }

  private fun onRenewClick(subscription: Subscription, view: View) {
    openPaymentPage(subscription.payedContentId)
  }

  private fun onProPlusClick(view: View) {
    showUpgradeDialog()
  }

  private fun openPaymentPage(payedContentId: String) {
    // Uses the product id of the matching content type, or the raw payed content id when none
    // matches. The module is closed before the purchase screen starts.
    val intent = IntentFactory.createPurchaseIntent(requireContext(), PayedContentType.fromPayedContentId(payedContentId)?.getProductId(requireContext()) ?: payedContentId)
    closeModule()
    startActivity(intent)
  }

  private fun showUpgradeDialog() {
    OoiNavigation.openBecomePro(this)
  }

  companion object {

    @JvmStatic
    fun newInstance(): SubscriptionFragment {
      val args = Bundle()
      args.putInt("module_title_id", R.string.subscriptions)

      val fragment = SubscriptionFragment()
      fragment.arguments = args
      return fragment
    }
  }
}
