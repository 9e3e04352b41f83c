/*
 * Pages a single snippet from memory through the fixed-contents base. The snippet is parcelled
 * inside a bundle under one key.
 */
package datasource

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.utils.BundleUtils

/** One content that the list shows as it is. */
class SnippetDataSource : FixedContentsSource {

    /**
     * Can only be null after reading a parcel; the public constructor always sets it.
     */
    private val snippet: OoiSnippet?

    constructor(snippet: OoiSnippet) : super() {
        this.snippet = snippet
    }

    private constructor(inParcel: Parcel) : super(inParcel) {
        // A missing bundle leaves the snippet null, and the source then has no contents.
        snippet = inParcel.readBundle(SnippetDataSource::class.java.classLoader)?.let { BundleUtils.getOoiSnippet(it, KEY_SNIPPET) }
    }

    /**
     * Gives a list of one entry, or an empty list when the snippet is null.
     */
    override val contents: List<OoiSnippet> get() = listOfNotNull(snippet)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Must match the private constructor's read: superclass fields first, then the one bundle.
        dest.writeBundle(BundleUtils.put(Bundle(), KEY_SNIPPET, snippet))
    }

    companion object {
        private const val KEY_SNIPPET = "snippet"

        @JvmField
        val CREATOR: Parcelable.Creator<SnippetDataSource> = object : Parcelable.Creator<SnippetDataSource> {
            override fun createFromParcel(source: Parcel): SnippetDataSource {
                // The leading int is discarded before the constructor chain reads the parcel.
                source.readInt()
                return SnippetDataSource(source)
            }

            override fun newArray(size: Int): Array<SnippetDataSource?> = arrayOfNulls(size)
        }
    }
}
