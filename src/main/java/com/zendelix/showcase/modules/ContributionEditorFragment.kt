/*
 * Edits one contribution on a related content, or one task or inspection, and stores it through
 * the repositories. onCreate reads the type, related object and optional id from the arguments.
 * When an id is given, onCreateView builds the form and loads the existing comment or task into
 * existing or existingTask and into the inputs. publish checks the inputs, builds a Task or
 * Comment and calls update or create; onPublished then requests a sync of that repository and
 * navigates back. publish updates only when the load has already set existing or existingTask;
 * before that it creates.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.Texts
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.AppFragment

/**
 * Writes a contribution on a content (a review with a rating, a question, a post or an answer),
 * or a task or inspection: a new one, or the one with the given id. Publishing stores it in the
 * user's comments or tasks, which the sync hands to the server, and goes back.
 */
class ContributionEditorFragment : AppFragment() {

    /**
     * A type with a label puts it on the comment as the comment's only label. POST, TASK and
     * INSPECTION carry none, and TASK and INSPECTION are stored as tasks rather than comments.
     */
    enum class Type(val label: Label?) {
        REVIEW(Label.REVIEW),
        QUESTION(Label.QUESTION),
        ANSWER(Label.ANSWER),
        POST(null),
        TASK(null),
        INSPECTION(null),
    }

    private lateinit var type: Type
    private lateinit var relatedOoi: RelatedOoi
    /**
     * This is the id from the arguments. existing and existingTask stay null until its load
     * returns, and only one of them is loaded, chosen by isTask.
     */
    private var existingId: String? = null
    private var existing: Comment? = null
    private var existingTask: Task? = null

    private var titleInput: EditText? = null
    private var textInput: EditText? = null
    private var ratingBar: RatingBar? = null

    /**
     * This decides both which repository loads the id and which repository publish writes to.
     */
    private val isTask: Boolean get() = type == Type.TASK || type == Type.INSPECTION

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // Both the type and the related content are required. Missing either throws before any
        // view is built, because later code reads them as lateinit properties.
        type = args.getSerializable(ARG_TYPE) as? Type ?: throw IllegalArgumentException("Must not be started without type argument")
        relatedOoi = BundleUtils.getRelatedOoi(args, ARG_RELATED_OOI) ?: throw IllegalArgumentException("Must not be started without relatedOoi argument")
        existingId = args.getString(ARG_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_contribution_editor, container, false)
        view.findViewById<TextView>(R.id.contribution_related_title).text = relatedOoi.title
        titleInput = view.findViewById(R.id.contribution_title_input)
        textInput = view.findViewById(R.id.contribution_text_input)
        ratingBar = view.findViewById<RatingBar>(R.id.contribution_rating).apply {
            visibility = if (type == Type.REVIEW) View.VISIBLE else View.GONE
            // The starting rating comes from the arguments, or 0 if absent. For non-reviews the
            // bar is hidden but keeps its value, which publish ignores for those types.
            rating = requireArguments().getDouble(ARG_RATING, 0.0).toFloat()
        }
        view.findViewById<Button>(R.id.contribution_save).setOnClickListener { publish() }
        existingId?.takeIf { !isTask }?.let { id ->
            RepositoryManager.instance(requireContext()).comments.load(id).async { comment ->
                existing = comment
                // The view may be detached by the time the load returns. The loaded comment is
                // still kept in existing, so publish updates it instead of creating a new one.
                if (comment != null && view.isAttachedToWindow) {
                    titleInput?.setText(comment.title)
                    textInput?.setText(comment.texts?.long)
                    ratingBar?.rating = comment.assessment.toFloat()
                }
            }
        }
        existingId?.takeIf { isTask }?.let { id ->
            RepositoryManager.instance(requireContext()).tasks.load(id).async { task ->
                existingTask = task
                if (task != null && view.isAttachedToWindow) {
                    titleInput?.setText(task.title)
                    textInput?.setText(task.texts?.long)
                }
            }
        }
        return view
    }

    private fun publish() {
        // Both inputs are trimmed. Only the text is required; an empty title later falls back to
        // the related content's title.
        val title = titleInput?.text?.toString()?.trim().orEmpty()
        val text = textInput?.text?.toString()?.trim().orEmpty()
        // A contribution needs a text; a review needs its rating as well.
        if (text.isEmpty()) {
            textInput?.error = getString(R.string.contribution_text_hint)
            return
        }
        // A rating of zero, or a missing bar, counts as no rating.
        if (type == Type.REVIEW && (ratingBar?.rating ?: 0f) <= 0f) {
            Toast.makeText(requireContext(), R.string.contribution_rating_missing, Toast.LENGTH_SHORT).show()
            return
        }
        val texts = Texts.builder().title(title).longText(text).build()
        val repositories = RepositoryManager.instance(requireContext())
        if (isTask) {
            // An existing task is rebuilt from its own builder, so fields not set here keep their
            // values. The text is also used as the teaser.
            val task = (existingTask?.newBuilder() ?: Task.builder()).title(title.ifEmpty { relatedOoi.title }).type(OoiType.TASK).texts(texts).teaserText(text).build()
            val request = if (existingTask != null) repositories.tasks.update(task) else repositories.tasks.create(task)
            request.async { onPublished(Repository.Type.TASKS, it != null) }
            return
        }
        // A new contribution names the signed-in user as its author, as the lists show it.
        repositories.userProfile.loadProfile().async { user ->
            val builder = existing?.newBuilder() ?: Comment.builder()
            // Without a loaded profile there is no author, and a new comment gets no meta. An
            // edited comment keeps its old meta and author either way.
            val author = user?.let { Author.builder().id(it.id).name(it.title).profileImageId(it.primaryImage?.id).build() }
            val comment = builder.title(title.ifEmpty { relatedOoi.title }).type(OoiType.COMMENT).texts(texts).teaserText(text)
                .forOoi(relatedOoi)
                .labels(type.label?.let { setOf(it) } ?: emptySet())
                .assessment(if (type == Type.REVIEW) (ratingBar?.rating ?: 0f).toDouble() else 0.0)
                .meta(existing?.meta ?: author?.let { Meta.builder().author(it).build() })
                .build()
            val request = if (existing != null) repositories.comments.update(comment) else repositories.comments.create(comment)
            request.async { onPublished(Repository.Type.COMMENTS, it != null) }
        }
    }

    private fun onPublished(repository: Repository.Type, stored: Boolean) {
        // Nothing happens when storing failed (a null result) or when the fragment is no longer
        // added, since requireContext would throw in that case.
        if (!stored || !isAdded) return
        // The sync is requested only for the repository that was written, TASKS or COMMENTS.
        RepositoryManager.instance(requireContext()).requestSync(repository)
        navigator.navigateBack()
    }

    companion object {
        private const val ARG_ID = "contribution_id"
        private const val ARG_TYPE = "contribution_type"
        private const val ARG_RELATED_OOI = "relatedOoi"
        private const val ARG_RATING = "rating"

        /**
         * An editor of a [type] contribution on [relatedOoi]: the one with [id], or a new one
         * (null); a review starts with [rating].
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(id: String?, type: Type, relatedOoi: RelatedOoi, rating: Double = 0.0) = ContributionEditorFragment().apply {
            // The id is null for a new contribution. The rating is always stored, 0.0 by default.
            arguments = Bundle().apply {
                putString(ARG_ID, id)
                putSerializable(ARG_TYPE, type)
                BundleUtils.put(this, ARG_RELATED_OOI, relatedOoi)
                putDouble(ARG_RATING, rating)
            }
        }
    }
}
