/*
 * Base view model that owns one paged data source built by a subclass and runs two dialog-driven
 * flows, joining and leaving a challenge, each published as observable state. Signup goes from
 * requestSignup to BUSY, then loads the challenge and either signs up at once or publishes
 * ACCEPT_TERMS_REQUIRED and waits for onAcceptTermsResult. Leave always stops at
 * CONFIRMATION_REQUIRED and waits for onLeaveConfirmation. A successful signup or leave queues
 * CHALLENGES into a set that onCleared hands to one sync request. The data source is created
 * lazily by initDataSource and used by the list methods, which do nothing while it is null; detach
 * drops it so the next initDataSource builds a new one.
 */
package app.viewmodel

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.detail.PagerLiveData
import app.detail.PagerLiveData.PagerAction
import app.viewmodel.ChallengeViewModel2.LeaveDialogState.LeaveDialogStatus
import app.viewmodel.ChallengeViewModel2.SignupDialogState.SignupDialogStatus
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.showcase.AnalyticsFacade
import dialogs.AlertDialogBuilder
import text.RichText

/**
 * Subclasses decide which arguments are valid and how the data source is built; T is the item type
 * that source pages.
 */
abstract class ChallengeViewModel2<T : Identifiable>(
    application: Application
) : AndroidViewModel(application) {

    companion object

    private val api = OAX(application)

    /**
     * Null until initDataSource succeeds and again after detach; every list method uses a safe
     * call, so they are no-ops while it is null.
     */
    private var dataSource: PagerLiveData<T>? = null
    /**
     * A set, so several successful flows queue CHALLENGES only once; it is read only in onCleared.
     */
    private val pendingRepositoryTypes = mutableSetOf<Repository.Type>()

    /**
     * Starts IDLE with no challenge, so isIdle is false until a signup has finished.
     */
    private val mutableSignupState = MutableLiveData(SignupDialogState(SignupDialogStatus.IDLE))
    val signupState: LiveData<SignupDialogState> = mutableSignupState

    private val mutableLeaveState = MutableLiveData(LeaveDialogState(LeaveDialogStatus.IDLE))
    val leaveState: LiveData<LeaveDialogState> = mutableLeaveState

    /**
     * The data source is stopped and pending api calls cancelled before the queued types are
     * synced, e.g. one signup plus one leave give a single request with [CHALLENGES]; an empty set
     * sends no request.
     */
    override fun onCleared() {
        super.onCleared()
        dataSource?.stop()
        api.cancel()

        if (pendingRepositoryTypes.isNotEmpty()) {
            RepositoryManager.instance(getApplication())
                .requestSync(pendingRepositoryTypes.toList())
        }
    }

    abstract fun hasValidArguments(arguments: Bundle?): Boolean
    abstract fun createDataSource(arguments: Bundle?): PagerLiveData<T>?

    fun initDataSource(arguments: Bundle?): PagerLiveData<T>? {
        if (!hasValidArguments(arguments)) {
            return null
        }

        return dataSource ?: run {
            createDataSource(arguments)?.also {
                it.start()
                dataSource = it
            }
        }
    }

    /* Signup / Leave  */

    fun requestSignup(id: String, source: String?) {
        // BUSY is published before the async load so observers can show progress; the loaded
        // challenge goes to onChallengeForSignup.
        mutableSignupState.value = SignupDialogState(state = SignupDialogStatus.BUSY)

        api.contents()
            .loadChallenge(id)
            .async { onChallengeForSignup(source, it) }
    }

    /**
     * Same pattern as requestSignup, but the loaded challenge goes to onChallengeForLeave.
     */
    fun requestLeave(id: String, source: String?) {
        mutableLeaveState.value = LeaveDialogState(state = LeaveDialogStatus.BUSY)

        api.contents()
            .loadChallenge(id)
            .async { onChallengeForLeave(source, it) }
    }

    /**
     * Observers are removed before stopping so the owner gets no further values; clearing the
     * field lets initDataSource build a fresh source.
     */
    fun detach(owner: LifecycleOwner) {
        dataSource?.removeObservers(owner)
        dataSource?.stop()
        dataSource = null
    }

    /* Signup */

    private fun onChallengeForSignup(source: String?, challenge: Challenge?) {
        // A failed load gives ERROR without a challenge; a challenge without terms is signed up at
        // once while the state stays BUSY; otherwise the state carries challenge and source so
        // onAcceptTermsResult can resume the signup.
        if (challenge == null) {
            mutableSignupState.value = SignupDialogState(state = SignupDialogStatus.ERROR)
        } else if (!challenge.acceptTermsRequired()) {
            signupChallenge(challenge, source)
        } else {
            mutableSignupState.value =
                SignupDialogState(SignupDialogStatus.ACCEPT_TERMS_REQUIRED, challenge, source)
        }
    }

    /**
     * Challenge and source are passed through so the result state, success or ERROR, still holds
     * them.
     */
    private fun signupChallenge(challenge: Challenge, source: String?) {
        RepositoryManager.instance(getApplication())
            .challenges
            .signup(challenge)
            .async {
                onSignupResult(challenge, source, it)
            }
    }

    /**
     * A refused or failed signup ends in ERROR. Otherwise queues CHALLENGES for the sync in
     * onCleared and ends in IDLE with the challenge kept, so isIdle is true afterwards.
     */
    private fun onSignupResult(challenge: Challenge, source: String?, result: Boolean?) {
        if (result != true) { mutableSignupState.value = SignupDialogState(SignupDialogStatus.ERROR, challenge, source); return }
        Toast.makeText(
            getApplication(),
            R.string.challenges_signup_success,
            Toast.LENGTH_LONG
        )
            .show()

        // Only queues the type; the sync itself is requested in onCleared.
        addRepositoryType(Repository.Type.CHALLENGES)
        mutableSignupState.value =
            SignupDialogState(state = SignupDialogStatus.IDLE, challenge = challenge, source)

        AnalyticsFacade.trackComment(challenge.id, challenge.title)
    }

    /**
     * Resumes signup only if the user accepted and the current state is still
     * ACCEPT_TERMS_REQUIRED with a challenge; a decline, or a call in any other state, resets to
     * IDLE without a challenge, so isIdle stays false.
     */
    fun onAcceptTermsResult(accepted: Boolean) {
        val value = mutableSignupState.value

        if (accepted && value?.isAcceptTermsRequired == true && value.challenge != null) {
            signupChallenge(value.challenge, value.source)
        } else {
            mutableSignupState.value = SignupDialogState(state = SignupDialogStatus.IDLE)
        }
    }

    /* Leave */

    private fun onChallengeForLeave(source: String?, challenge: Challenge?) {
        // Leave never skips confirmation: every loaded challenge leads to CONFIRMATION_REQUIRED.
        if (challenge == null) {
            mutableLeaveState.value = LeaveDialogState(state = LeaveDialogStatus.ERROR)
        } else {
            mutableLeaveState.value =
                LeaveDialogState(LeaveDialogStatus.CONFIRMATION_REQUIRED, challenge, source)
        }
    }

    /**
     * Mirrors onAcceptTermsResult: leaves only on confirm while confirmation is pending; anything
     * else resets to IDLE without a challenge.
     */
    fun onLeaveConfirmation(confirm: Boolean) {
        val value = mutableLeaveState.value

        if (confirm && value?.isConfirmationRequired == true && value.challenge != null) {
            leaveChallenge(value.challenge, value.source)
        } else {
            mutableLeaveState.value = LeaveDialogState(LeaveDialogStatus.IDLE)
        }
    }

    private fun leaveChallenge(challenge: Challenge, source: String?) {
        RepositoryManager.instance(
            getApplication()
        )
            .challenges
            .leave(challenge)
            .async {
                onLeaveResult(challenge, source, it)
            }
    }

    /**
     * A refused or failed leave ends in ERROR. Otherwise ends in IDLE with the challenge kept,
     * so isIdle marks a finished leave.
     */
    private fun onLeaveResult(challenge: Challenge, source: String?, result: Boolean?) {
        if (result != true) { mutableLeaveState.value = LeaveDialogState(LeaveDialogStatus.ERROR, challenge, source); return }
        addRepositoryType(Repository.Type.CHALLENGES)
        mutableLeaveState.value =
            LeaveDialogState(state = LeaveDialogStatus.IDLE, challenge = challenge, source)

        AnalyticsFacade.trackDownload(challenge.id, challenge.title)
    }

    /**
     * Dropping the challenge turns isIdle false, so observers do not handle a finished leave
     * twice.
     */
    fun resetLeaveState() {
        mutableLeaveState.value = LeaveDialogState(state = LeaveDialogStatus.IDLE)
    }

    /**
     * Dropping the challenge turns isIdle false, so observers do not handle a finished signup
     * twice.
     */
    fun resetSignupState() {
        mutableSignupState.value = SignupDialogState(state = SignupDialogStatus.IDLE)
    }

    fun reloadData() {
        dataSource?.load()
    }

    fun save() {
        saveState()
    }

    /**
     * With an action, forwards it to the data source; without one, as save calls it, the data
     * source's delete is called instead.
     */
    fun saveState(action: PagerAction? = null) {
        if (action != null) {
            dataSource?.onAction(action)
        } else {
            dataSource?.delete()
        }
    }

    fun cancelLoading() {
        dataSource?.queryNextPage2()
    }

    fun clearItems() {
        dataSource?.refresh()
    }

    fun updateItems(listData: List<T>) {
        dataSource?.appendData(listData)
    }

    /**
     * Public so callers can queue further types for the sync in onCleared.
     */
    fun addRepositoryType(type: Repository.Type) {
        pendingRepositoryTypes.add(type)
    }


    class SignupDialogState
    constructor(
        val state: SignupDialogStatus,
        val challenge: Challenge? = null,
        val source: String? = null
    ) {

        // True only after a successful signup, which sets IDLE with a challenge; the initial and
        // reset states have no challenge.
        val isIdle: Boolean
            get() = state == SignupDialogStatus.IDLE && challenge != null

        val isAcceptTermsRequired: Boolean
            get() = state == SignupDialogStatus.ACCEPT_TERMS_REQUIRED && challenge != null

        // Returns null unless terms acceptance is pending; the message is the challenge's terms
        // run through RichText.parse and toString, or parsed empty text when no terms exist.
        fun buildSignupDialog(context: Context): AlertDialogBuilder? {
            return if (!isAcceptTermsRequired) {
                null
            } else AlertDialogBuilder.builder()
                .message(RichText.parse(challenge?.texts?.terms ?: "").toString())
                .positiveButton(context.getString(R.string.challenge_acceptTermsSignUp))
                .negativeButton(context.getString(R.string.cancel))
                .build()
        }

        enum class SignupDialogStatus {
            IDLE, BUSY, ERROR, ACCEPT_TERMS_REQUIRED
        }
    }

    class LeaveDialogState
    constructor(
        val state: LeaveDialogStatus,
        val challenge: Challenge? = null,
        val source: String? = null
    ) {

        val isIdle: Boolean
            get() = state == LeaveDialogStatus.IDLE && challenge != null

        val isConfirmationRequired: Boolean
            get() = state == LeaveDialogStatus.CONFIRMATION_REQUIRED && challenge != null

        // Unlike buildSignupDialog, always returns a builder whatever the state; all texts come
        // from resources.
        fun buildLeaveDialog(context: Context): AlertDialogBuilder {
            return AlertDialogBuilder.builder()
                .message(context.resources.getString(R.string.challenges_leavechallenge_alert_message))
                .positiveButton(context.resources.getString(R.string.challenges_leavechallenge))
                .negativeButton(context.getString(R.string.cancel))
                .build()
        }

        enum class LeaveDialogStatus {
            IDLE, BUSY, ERROR, CONFIRMATION_REQUIRED
        }
    }
}
