/*
 * Shows a full-screen dialog that offers email sign-up, single sign-on buttons and a skip or back
 * exit, and closes itself once a user is known. onCreateView binds the views and picks the
 * background: a static image on tablets or in landscape, otherwise a looping video. It then tints
 * the exit controls to contrast with whatever lies behind them. An email that passes either of two
 * regexes opens a welcome web login; Google yields a token that opens a native sign-on screen;
 * Facebook and Apple open web sign-on screens. A provider and token passed in the arguments
 * instead run a child LoginFragment, whose result returns through onLoginResult; dismissal is also
 * triggered by the user LiveData and by the sync listener registered from onResume to onPause.
 */
package app.community.login

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zendelix.navigation.R
import com.zendelix.sdk.JavaResult
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.AccountNotActivatedException
import com.zendelix.sdk.api.AuthenticateApiException
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncAuthority
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.showcase.AnalyticsFacade
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.showcase.framework.views.ScalableVideoView
import com.zendelix.showcase.framework.views.SignupButton
import com.zendelix.showcase.modules.WebLoginFragment
import util.ResourceLookup
import utils.AppSettings
import utils.UiUtils
import dialogs.AlertDialogBuilder
import dialogs.AlertDialogData
import app.extensions.ViewHierarchy
import app.extensions.averageColor
import app.extensions.contrastRatio
import app.extensions.isFragmentUsable
import binding.LayoutBinding
import app.navigation.LoginSource
import app.ui.ActivationFragment
import dimensions.DimensionUtils
import com.zendelix.sdk.utils.ConnectivityUtils
import app.viewmodel.UserViewModel
import kotlinx.coroutines.launch

/**
 * A full screen dialog for showing the registration content for forced login
 */
class LoginDialogFragment : AlertDialogData(), LoginFragment.Callback, RepositoryManager.SyncStatusListener {

    /**
     * Receives every login result after this dialog has handled it, unless the posted handler in
     * onLoginResult returns early.
     */
    @BaseFragment.InjectField
    var callback: LoginFragment.Callback? = null

    var backgroundImage: ImageView? = null

    var emailLayout: TextInputLayout? = null
    var emailEdit: TextInputEditText? = null

    internal var appleButton: SignupButton? = null
    internal var facebookButton: SignupButton? = null
    internal var googleButton: SignupButton? = null
    internal var signupButton: SignupButton? = null
    var skipButton: Button? = null

    var orSeparator: TextView? = null
    var socialLoginLayout: ConstraintLayout? = null

    var videoView: ScalableVideoView? = null
    var videoOverlay: View? = null

    var backButton: ImageButton? = null
    var logoImage: ImageView? = null

    var loadingView: LoadingStateView? = null
    var contentContainer: ViewGroup? = null

    /**
     * Scoped to the activity, so a user published by any other screen sharing that activity also
     * closes this dialog through the observer below.
     */
    private val viewModel: UserViewModel by activityViewModels()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Any non-null user dismisses the dialog, whichever login path produced it; the keyboard
        // is hidden first so it does not stay open over the screen underneath.
        viewModel.user.observe(lifecycleOwner()) { user ->
            if (user != null) {
                // Hide keyboard.
                (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let {
                    it.hideSoftInputFromWindow(view?.windowToken, 0)
                }

                // Allowing state loss lets the dismiss go through even when the observer fires
                // after the fragment state has been saved.
                dismissAllowingStateLoss()
            }
        }

        // Start a single sign on login handed over by the arguments

        (arguments?.getSerializable(ARGUMENT_LOGIN_SINGLE_SIGN_ON_PROVIDER) as? SingleSignOnProvider)?.let { provider ->

            (arguments?.getString(ARGUMENT_LOGIN_SINGLE_SIGN_ON_TOKEN))?.let { idToken ->
                if (idToken.isNotBlank() && savedInstanceState == null) {
                    // Runs only on first creation (no saved state) and only for a non-blank token,
                    // so recreating the dialog does not start the token login a second time.
                    startLoginFragment(Pair(provider, idToken))
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // parseSignInResult yields a provider and token pair, or null, in which case nothing
        // happens.
        MembershipChecks
            .parseSignInResult(
                context = requireContext(),
                requestCode = requestCode,
                resultCode = resultCode,
                data = data,
            )?.let { signInResult: Pair<SingleSignOnProvider, String> ->
                lifecycleScope.launch {
                    // The block waits until the fragment is RESUMED and runs again on each later
                    // return to RESUMED while the scope lives; startSingleSignOnLogin dismisses
                    // the dialog on its first run.
                    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        startSingleSignOnLogin(signInResult)
                    }
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set in onCreate, before the dialog is built, for the full-screen transparent
        // theme to apply.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullscreenTransparent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LayoutBinding.inflate(R.layout.fragment_force_registration_dialog, inflater, container)

        AnalyticsFacade.trackFragment(null, this)

        loadingView = layout.findView<LoadingStateView>(R.id.loading_state)
        contentContainer = layout.findView<ViewGroup>(R.id.content_container)
        orSeparator = layout.findView<TextView>(R.id.or_separator)
        socialLoginLayout = layout.findView<ConstraintLayout>(R.id.social_login_layout)

        emailLayout = layout.findView<TextInputLayout>(R.id.email_input_layout)

        backButton = layout.findView<ImageButton>(R.id.button_back)
        // The back button leaves the same way as skip, through the failure target.
        backButton?.setOnClickListener { dismissToFailureTarget() }

        logoImage = layout.findView<ImageView>(R.id.logo_image)

        // The logo is looked up by name at runtime; an identifier of 0 means the resource does not
        // exist and the stock header is used instead.
        val logoId = ResourceLookup.getIdentifier(requireContext(), "community__registration_logo", "drawable")
        if (logoId != 0) {
            logoImage?.setImageResource(logoId)

            (logoImage?.layoutParams as? ConstraintLayout.LayoutParams)?.let { lp ->
                val marginSize = 80F
                // An 80 dp margin on each side, converted to pixels, narrows the custom logo; only
                // ConstraintLayout params are adjusted.
                lp.marginStart = DimensionUtils.dpToPx(requireContext(), marginSize)
                lp.marginEnd = DimensionUtils.dpToPx(requireContext(), marginSize)
            }
        } else {
            logoImage?.setImageResource(R.drawable.community__header)
            // adjustViewBounds keeps the header's aspect ratio when it is scaled.
            logoImage?.adjustViewBounds = true
        }

        // The logo is hidden only on tablets held in portrait; phones and landscape tablets keep
        // it.
        if (!UiUtils.isLandscape(requireActivity()) && AppSettings.isTablet(requireContext())) {
            logoImage?.visibility = View.GONE
        }

        backgroundImage = layout.findView<ImageView>(R.id.background_image)
        // videoView is still null here, so the visibility check in updateSkipButtonColor fails and
        // this call only sets the default white text.
        resetSkipButtonColor()

        videoView = layout.findView<ScalableVideoView>(R.id.videoView)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The VideoView audio focus setting exists from API 26 (O); AUDIOFOCUS_NONE keeps the
            // silent background video from taking audio focus from other apps.
            videoView?.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
        }

        videoOverlay = layout.findView(R.id.viedo_overlay)

        // Must come after backgroundImage, videoView and videoOverlay are bound, because it sets
        // their visibility and may start the video.
        updateBackground()

        signupButton = layout.findView<SignupButton>(R.id.force_login_signup_button)
        googleButton = layout.findView<SignupButton>(R.id.button_signup_with_google)
        facebookButton = layout.findView<SignupButton>(R.id.button_signup_with_facebook)
        appleButton = layout.findView<SignupButton>(R.id.button_signup_with_apple)

        emailEdit = layout.findView<TextInputEditText>(R.id.edit_text_email)

        signupButton?.isEnabled = true
        signupButton?.setOnClickListener {
            submitEmail()
        }

        // Typing clears any invalid-format error left by submitEmail; the other two callbacks do
        // nothing.
        emailEdit?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Ignore
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                emailLayout?.error = null
            }

            override fun afterTextChanged(s: Editable?) {
                // Ignore
            }
        })

        // An editor action from a key event with Shift held returns false, so the key is not
        // consumed by this listener; any other key event, or an IME action where event is null,
        // submits the email.
        emailEdit?.setOnEditorActionListener { _, _, event ->
            if (event != null) {
                if (event.isShiftPressed) {
                    return@setOnEditorActionListener false
                } else {
                    submitEmail()
                    return@setOnEditorActionListener true
                }
            } else {
                submitEmail()
                return@setOnEditorActionListener true
            }
        }

        // The sign-on buttons and the "or" separator are made visible only when this resource flag
        // is true; otherwise they keep the visibility from the layout.
        if (resources.getBoolean(R.bool.community__single_sign_on__enabled)) {
            googleButton?.visibility = View.VISIBLE
            facebookButton?.visibility = View.VISIBLE
            appleButton?.visibility = View.VISIBLE
            orSeparator?.visibility = View.VISIBLE
        }

        googleButton?.setOnClickListener {
            loginWithProvider(SingleSignOnProvider.GOOGLE)
        }

        facebookButton?.setOnClickListener {
            loginWithProvider(SingleSignOnProvider.FACEBOOK)
        }

        appleButton?.setOnClickListener {
            loginWithProvider(SingleSignOnProvider.APPLE)
        }

        skipButton = layout.findView<Button>(R.id.button_skip)
        skipButton?.setOnClickListener {
            dismissToFailureTarget()
        }

        // Defaults to true when the key is missing, so a dialog built without newInstance shows
        // onboarding.
        if (arguments?.getBoolean(ARGUMENT_SHOW_ONBOARDING, true) == true) {
            OnboardingDialog(requireContext()).show(true)
        }

        // Exactly one of back and skip is shown, chosen by the argument; a missing key counts as
        // false and shows skip.
        if (arguments?.getBoolean(ARGUMENT_SHOW_BACK_BUTTON) == true) {
            backButton?.visibility = View.VISIBLE
            skipButton?.visibility = View.GONE
        } else {
            backButton?.visibility = View.GONE
            skipButton?.visibility = View.VISIBLE
        }

        // With this flag both exits are hidden and onBackPressed swallows back presses, so the
        // dialog cannot be left without logging in. Otherwise the colour update is posted so it
        // runs after layout, when the buttons have real sizes and positions.
        if (resources.getBoolean(R.bool.dms__enabled)) {
            backButton?.visibility = View.GONE
            skipButton?.visibility = View.GONE
        } else {
            layout.root.post {
                updateSkipButtonColor()
            }
        }

        return layout.root
    }

    override fun onPause() {
        super.onPause()

        // Pairs with the registration in onResume, so sync events are received only while the
        // dialog is resumed.
        RepositoryManager.instance(context).unregisterSyncStatusListener(this)
    }

    /**
     * Always returns true, so the back press is consumed; it only leaves through the failure
     * target when the flag is off.
     */
    override fun onBackPressed(): Boolean {
        if (resources.getBoolean(R.bool.dms__enabled)) {
            return true
        }

        dismissToFailureTarget()
        return true
    }

    private fun dismissToFailureTarget() {
        // Tracked before the usability check, so it is recorded even when the dismiss is skipped.
        AnalyticsFacade.trackNavigationEnd()

        if (!isFragmentUsable()) {
            return
        }

        // The failure target is rebuilt from its stored key; when it comes back null, the dialog
        // just closes without navigating.
        val target = LoginSource.from(
            arguments?.getString(ARGUMENT_FAILURE_TARGET_MENU_ITEM_TYPE)
        )

        dismissAllowingStateLoss()

        // Navigating to an existing target is tried first; openLoginSource is used only when
        // navigateToLoginSource returns false.
        if (target != null && !navigator.navigateToLoginSource(target)) {
            navigator.openLoginSource(target)
        }
    }

    override fun onDestroyView() {
        // Playback is stopped before the view hierarchy is torn down.
        videoView?.stopPlayback()

        super.onDestroyView()
    }

    /**
     * Receives the child LoginFragment's result. The child is removed right away; the outcome is
     * handled in a posted block with three branches: success, an AuthenticateApiException, or
     * anything else, including a null result, which is treated as a server or network failure.
     */
    override fun onLoginResult(fragment: LoginFragment, result: JavaResult<Session>?) {
        if (!isFragmentUsable()) {
            return
        }

        val successTarget = LoginSource.from(
            arguments?.getString(ARGUMENT_SUCCESS_TARGET_MENU_ITEM_TYPE)
        )

        childFragmentManager.beginTransaction().remove(fragment).commit()

        // Posting defers handling to a later main-thread message, after the current call has
        // returned.
        Handler(Looper.getMainLooper()).post {
            // Without an activity that handles fragment actions, the whole block is skipped,
            // including the callback at the end.
            val actionHandler = activity as? BaseFragment.FragmentActionHandler ?: return@post

            if (result?.unwrap()?.isSuccess == true) {
                // Login successfully
                AnalyticsFacade.trackLogin(null)

                RepositoryManager.instance(requireContext().applicationContext).syncLogger.d(
                    this.javaClass.simpleName,
                    "Login succeeded",
                )

                dismiss()

                // Same order as dismissToFailureTarget: navigate to an existing target, open it
                // only if that fails.
                if (successTarget != null && !actionHandler.navigateToLoginSource(successTarget)) {
                    actionHandler.openLoginSource(successTarget)
                }
            } else if (result?.unwrap()?.exceptionOrNull() is AuthenticateApiException) {
                // Login failed
                setLoadingState(false)
                RepositoryManager.instance(requireContext().applicationContext).syncLogger.d(
                    this.javaClass.simpleName,
                    "Login failed ${result?.unwrap()?.exceptionOrNull()}",
                )

                // Among authentication failures, a not-activated account switches to the
                // activation screen; every other exception is shown as a message dialog.
                when (val loginException = result?.unwrap()?.exceptionOrNull()) {
                    is AccountNotActivatedException -> {
                        dismiss()

                        // The user name comes from the child fragment's arguments; when it is
                        // missing, the post block returns, so neither the activation screen nor
                        // the callback runs.
                        val loginUserName = fragment.arguments
                            ?.getString("login_user_name")
                            ?: return@post

                        actionHandler.openFragment(ActivationFragment.newInstance(loginUserName), null)
                    }

                    else -> {
                        // Falls back to a generic text when the exception has no message.
                        val message: String =
                            loginException?.message ?: getString(R.string.unknown_error)
                        showDialog(
                            AlertDialogBuilder.builder()
                                .message(message)
                                .positiveButton(getString(R.string.ok))
                                .build(),
                            null
                        )
                    }
                }
            } else {
                // Failed to communicate with the servers
                setLoadingState(false)
                RepositoryManager.instance(requireContext().applicationContext).syncLogger.d(
                    this.javaClass.simpleName,
                    "Login failed ${result?.unwrap()?.exceptionOrNull()}",
                )

                // The server error text is the default; it is replaced by the no-internet text
                // only when no network is available at that moment.
                var errorString = getString(R.string.no_server_connect)

                if (!ConnectivityUtils.isNetworkAvailable(requireContext())) {
                    errorString = getString(R.string.no_internet_connect)
                }

                showDialog(
                    AlertDialogBuilder.builder()
                        .message(errorString)
                        .positiveButton(getString(R.string.ok))
                        .build(),
                    null
                )
            }

            // Runs after every branch that did not return early, so the callback sees successes
            // and failures alike.
            callback?.onLoginResult(fragment, result)
        }
    }

    /**
     * Opens the welcome web login with the entered email and the stored success target; this
     * dialog itself stays open.
     */
    private fun showWelcome(email: String) {
        navigator.openFragment(
            WebLoginFragment.createLoginFragment(
                OAX(requireContext()),
                getString(R.string.welcome),
                email,
                LoginSource.from(
                    arguments?.getString(ARGUMENT_SUCCESS_TARGET_MENU_ITEM_TYPE),
                )
            ),
            null
        )
    }

    private fun setupVideoBackground() {
        // Draws the video surface above the window and as a media overlay, so the video shows over
        // the dialog's content.
        videoView?.setZOrderOnTop(true)
        videoView?.setZOrderMediaOverlay(true)

        // Clicks on the video are consumed without any reaction
        videoView?.setOnClickListener { }

        // The video is an optional raw resource looked up by name. When it exists it plays and
        // loops with the overlay shown; when it is absent, the video view is hidden and the exit
        // colours are recomputed.
        ResourceLookup.getIdentifier(requireContext(), "community__registration_video", "raw").takeIf { it != 0 }
            ?.let { ResourceLookup.getResourceUri(requireContext(), it) }?.let { path ->
            videoView?.visibility = View.VISIBLE
            videoView?.setVideoPath(path)
            videoView?.setOnPreparedListener {
                videoView?.start()
                // Looping is set on the player handed to the prepared listener, after start.
                it.isLooping = true
                // The video is visible here, so only the default white is applied and no contrast
                // adaptation happens.
                resetSkipButtonColor()
            }
            videoOverlay?.visibility = View.VISIBLE
        } ?: run {
            videoView?.visibility = View.GONE
            resetSkipButtonColor()
        }
    }

    private fun submitEmail() {
        // Connectivity is checked before the email is even read, so offline taps never show a
        // format error.
        if (!ConnectivityUtils.isNetworkAvailable(requireContext())) {
            showDialog(
                AlertDialogBuilder.builder()
                    .message(getString(R.string.no_internet_connect))
                    .positiveButton(getString(R.string.ok))
                    .build(),
                null
            )

            return
        }

        val email = emailEdit?.text?.toString() ?: return

        val emailValidator = Regex(
            "^[a-zA-Z0-9_+&*-]+(?:\\." + "[a-zA-Z0-9_+&*-]+)*@" +
                "(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]" +
                "{2,8}\$"
        )

        val unicodeMailValidator = Regex(
            "^(?=.{1,64}@)[\\p{L}0-9_+&*-]+(\\" +
                ".[\\p{L}0-9_+&*-]+)*@[^-][\\p{L}0-9-]+(\\.[\\p{L}0-9-]+)*(\\.[\\p{L}]{2,})\$"
        )

        // Passing either pattern is enough; only when both fail is the error shown and submission
        // stopped.
        if (!emailValidator.matches(email) && !unicodeMailValidator.matches(email)) {
            emailLayout?.error =
                getString(R.string.community_login_email_invalidFormat)

            return
        }

        // A valid email opens the welcome screen, and any earlier error is then cleared.
        showWelcome(email)
        emailLayout?.error = null
    }

    /**
     * Starts the login with the given single sign on [provider].
     */
    private fun loginWithProvider(provider: SingleSignOnProvider) {
        // Offline taps only show the no-internet dialog; no provider flow starts.
        if (ConnectivityUtils.isNetworkAvailable(requireContext())) {
            when (provider) {
                SingleSignOnProvider.GOOGLE -> {
                    // A non-null pair returned here starts the sign-on login at once; a null
                    // return does nothing here, and results delivered to onActivityResult take the
                    // path there.
                    MembershipChecks.googleSignIn(
                        fragment = this,
                    )?.let { startSingleSignOnLogin(it) }
                }

                SingleSignOnProvider.FACEBOOK -> {
                    // Closes the dialog unless the argument is explicitly false; a missing key
                    // counts as true.
                    if (arguments?.getBoolean(
                            ARGUMENT_CLOSE_WHEN_NAVIGATING_AWAY, true
                        ) != false
                    ) {
                        dismiss()
                    }

                    // Opens the web sign-on screen for the provider, passing the onboarding flag
                    // (true when missing) and the stored success target.
                    navigator.openFragment(
                        WebLoginFragment.createDirectSsoFragment(
                            OAX(requireContext()),
                            getString(R.string.community_login_facebookConnect),
                            SingleSignOnProvider.FACEBOOK,
                            arguments?.getBoolean(
                                ARGUMENT_SHOW_ONBOARDING, true
                            ) ?: true,
                            LoginSource.from(
                                arguments?.getString(
                                    ARGUMENT_SUCCESS_TARGET_MENU_ITEM_TYPE
                                )
                            ),
                        ),
                        null
                    )
                }

                SingleSignOnProvider.APPLE -> {
                    // Same close rule as for Facebook.
                    if (arguments?.getBoolean(
                            ARGUMENT_CLOSE_WHEN_NAVIGATING_AWAY, true
                        ) != false
                    ) {
                        dismiss()
                    }

                    // Same web sign-on flow as Facebook, with the Apple title and provider.
                    navigator.openFragment(
                        WebLoginFragment.createDirectSsoFragment(
                            OAX(requireContext()),
                            getString(R.string.community_login_signInWithApple),
                            SingleSignOnProvider.APPLE,
                            arguments?.getBoolean(
                                ARGUMENT_SHOW_ONBOARDING, true
                            ) ?: true,
                            LoginSource.from(
                                arguments?.getString(
                                    ARGUMENT_SUCCESS_TARGET_MENU_ITEM_TYPE
                                )
                            ),
                        ),
                        null
                    )
                }

                else -> {}
            }
        } else {
            showDialog(
                AlertDialogBuilder.builder()
                    .message(getString(R.string.no_internet_connect))
                    .positiveButton(getString(R.string.ok))
                    .build(),
                null
            )
        }
    }

    /**
     * Ignores a null pair or a blank token; otherwise the dialog is dismissed before the native
     * sign-on screen is opened with the token.
     */
    private fun startSingleSignOnLogin(singleSignOn: Pair<SingleSignOnProvider, String>?) {
        if (singleSignOn == null || singleSignOn.second.isBlank()) {
            return
        }

        val provider = singleSignOn.first
        val idToken = singleSignOn.second

        dismiss()

        navigator.openFragment(
            WebLoginFragment.createNativeSsoFragment(
                OAX(requireContext()),
                nativeSignOnProvider = provider,
                idToken = idToken,
            ),
            null
        )
    }

    /**
     * Shows the loading state and starts the single sign on login in a child fragment.
     */
    private fun startLoginFragment(singleSignOn: Pair<SingleSignOnProvider, String>?) {
        // The usability check guards the fragment transaction below.
        if (!isFragmentUsable()) {
            return
        }

        if (singleSignOn == null || singleSignOn.second.isBlank()) {
            return
        }

        val provider = singleSignOn.first
        val idToken = singleSignOn.second

        // The form is hidden and the dialog made non-cancelable while the child login runs;
        // onLoginResult restores it on failure.
        setLoadingState(true)

        // The wait-for-profile-sync argument is passed as LoginFragment's third parameter; a
        // missing key gives false.
        val ssoLogin = arguments?.getBoolean(ARGUMENT_WAIT_FOR_PROFILE_SYNC, false) ?: false

        // The child reports back to onLoginResult through LoginFragment.Callback, which removes it
        // again.
        childFragmentManager.beginTransaction().add(
            LoginFragment.create(provider, idToken, ssoLogin), "login_fragment"
        ).commit()
    }

    /**
     * INVISIBLE, not GONE, keeps the content's layout space while the busy indicator shows, so
     * nothing shifts when it comes back.
     */
    internal fun setLoadingState(isLoading: Boolean) {
        if (isLoading) {
            isCancelable = false
            loadingView?.state = LoadingStateView.State.BUSY
            contentContainer?.visibility = View.INVISIBLE
        } else {
            isCancelable = true
            loadingView?.state = LoadingStateView.State.IDLE
            contentContainer?.visibility = View.VISIBLE
        }
    }

    private fun updateBackground() {
        // Tablets or landscape get a static image sized to the screen in pixels; other cases get
        // the video set up by setupVideoBackground.
        if (AppSettings.isTablet(requireContext()) || UiUtils.isLandscape(requireActivity())) {
            backgroundImage?.let {
                val displayMetrics = resources.displayMetrics
                val newHeight = displayMetrics.heightPixels
                val newWidth = displayMetrics.widthPixels

                val imgId = ResourceLookup.getIdentifier(
                    requireContext(),
                    "community__registration_fallback_background", "drawable"
                )
                if (imgId != 0) {
                    backgroundImage?.visibility = View.VISIBLE
                    // Glide loads the drawable center-cropped at the full display size into the
                    // background view.
                    OAGlide.with(this)
                        .load(imgId)
                        .centerCrop()
                        .override(newWidth, newHeight)
                        .into(it)
                } else {
                    backgroundImage?.visibility = View.GONE
                    // Without a fallback image, the exit controls are recoloured against whatever
                    // is behind them.
                    resetSkipButtonColor()
                }
            }

            // Hiding the video here is what lets updateSkipButtonColor adapt the colour, since it
            // only acts while the video is GONE.
            videoView?.visibility = View.GONE
        } else {
            backgroundImage?.visibility = View.GONE
            setupVideoBackground()
        }
    }

    private fun updateSkipButtonColor() {
        // The colour is only adapted while no video is shown
        if (videoView?.visibility == View.GONE) {
            view?.let { layoutView ->
                val screenshot: Bitmap? = ViewHierarchy.snapshot(layoutView)?.let {
                    val pos = IntArray(2)
                    val width = backButton?.width?.takeIf { it > 0 } ?: 20
                    val height = backButton?.height?.takeIf { it > 0 } ?: 20
                    backButton?.getLocationOnScreen(pos)
                    // Crops the snapshot at the back button's screen coordinates, which are taken
                    // as coordinates inside the snapshot bitmap.
                    Bitmap.createBitmap(it, pos[0], pos[1], width, height)
                } ?: return

                val background = screenshot?.averageColor()

                // Contrast of the average colour against white and against black; a null average
                // gives 0.0 for both.
                val contrastWhite = background?.let { contrastRatio(it, Color.WHITE) } ?: 0.0
                val contrastDark = background?.let { contrastRatio(it, Color.BLACK) } ?: 0.0

                // Ties, including the null case where both are 0.0, pick black. Example: a dark
                // grey background contrasts more with white, so white is chosen.
                val newColor = if (contrastDark >= contrastWhite) Color.BLACK else Color.WHITE

                val drawable = backButton?.drawable
                // SRC_IN repaints the icon's opaque pixels in the chosen colour while keeping its
                // shape.
                drawable?.colorFilter = PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN)
                backButton?.setImageDrawable(drawable)

                skipButton?.setTextColor(newColor)
            }
        }
    }

    private fun resetSkipButtonColor() {
        // Sets the default white first; updateSkipButtonColor then overrides it only when no video
        // is showing and a snapshot could be taken.
        skipButton?.setTextColor(ContextCompat.getColor(requireContext(), R.color.oa_white))
        updateSkipButtonColor()
    }

    companion object {

        /**
         * Packs every option into the argument bundle read by the lifecycle methods. Targets are
         * stored by their key() string, and the sign-on provider and token are written only when a
         * pair is given. Their absence later means no token login and lets the sync listener
         * dismiss the dialog.
         */
        @JvmStatic
        fun newInstance(
            showOnboarding: Boolean = false,
            closeWhenNavigatingAway: Boolean = true,
            waitForProfileSync: Boolean = false,
            successTarget: LoginSource? = null,
            failureTarget: LoginSource? = null,
            /** If null, there is no single sign on */
            singleSignOn: Pair<SingleSignOnProvider, String>? = null,
            showBackButton: Boolean = true,
        ): LoginDialogFragment {
            val args = Bundle()

            args.putBoolean(ARGUMENT_WAIT_FOR_PROFILE_SYNC, waitForProfileSync)
            args.putString(
                ARGUMENT_SUCCESS_TARGET_MENU_ITEM_TYPE, successTarget?.key()
            )
            args.putString(
                ARGUMENT_FAILURE_TARGET_MENU_ITEM_TYPE, failureTarget?.key()
            )
            args.putBoolean(ARGUMENT_SHOW_ONBOARDING, showOnboarding)
            args.putBoolean(
                ARGUMENT_CLOSE_WHEN_NAVIGATING_AWAY, closeWhenNavigatingAway
            )

            singleSignOn?.let {
                args.putSerializable(
                    ARGUMENT_LOGIN_SINGLE_SIGN_ON_PROVIDER, it.first
                )
                args.putString(ARGUMENT_LOGIN_SINGLE_SIGN_ON_TOKEN, it.second)
            }

            args.putBoolean(ARGUMENT_WAIT_FOR_PROFILE_SYNC, waitForProfileSync)
            args.putBoolean(ARGUMENT_SHOW_BACK_BUTTON, showBackButton)

            return LoginDialogFragment().apply { arguments = args }
        }

        /**
         * Private keys are only read inside this class; the public ones below are shared with
         * callers.
         */
        private const val ARGUMENT_SHOW_ONBOARDING = "show_onboarding"
        private const val ARGUMENT_CLOSE_WHEN_NAVIGATING_AWAY = "close_when_navigating_away"
        private const val ARGUMENT_WAIT_FOR_PROFILE_SYNC = "wait_for_profile_sync"

        /** The login sources are stored by their menu item type */
        const val ARGUMENT_SUCCESS_TARGET_MENU_ITEM_TYPE = "success_target_menu_item_type"
        const val ARGUMENT_FAILURE_TARGET_MENU_ITEM_TYPE = "failure_target_menu_item_type"
        const val ARGUMENT_SHOW_BACK_BUTTON = "show_back_button"
        const val ARGUMENT_LOGIN_SINGLE_SIGN_ON_PROVIDER = "login_single_sign_on_provider"
        const val ARGUMENT_LOGIN_SINGLE_SIGN_ON_TOKEN = "login_single_sign_on_token"
    }

    override fun onResume() {
        super.onResume()

        // Registered on every resume and removed in onPause, so the listener is never left
        // attached while the dialog is paused.
        RepositoryManager.instance(context).registerSyncStatusListener(this)

        // Recomputed on resume, since the background may have changed while the dialog was paused.
        updateSkipButtonColor()
    }

    override fun onStatusChanged(
        authority: SyncAuthority, status: SyncStatus,
    ) {
        // Reacts only while a sync that includes the user profile is running and the fragment is
        // usable. For the community authority, a dialog opened without a sign-on provider closes.
        // Dialogs running a token login stay open and wait for onLoginResult instead.
        if (status.isRunning && isFragmentUsable() && status.queriedRepositories.contains(
                Repository.Type.USER_PROFILE
            )
        ) {
            if (authority == SyncAuthority.COMMUNITY && arguments?.getSerializable(
                    ARGUMENT_LOGIN_SINGLE_SIGN_ON_PROVIDER
                ) == null
            ) {
                // Hide keyboard.
                (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let {
                    it.hideSoftInputFromWindow(view?.windowToken, 0)
                }

                dismissAllowingStateLoss()
            }
        }
    }
}
