package app.adapter

import com.zendelix.sdk.objects.Identifiable

/** A list adapter over identifiable items that tells changed items from unchanged ones. */
interface ItemAdapter<T : Identifiable?> {

    /** Decides whether a row has to be bound again when the items are replaced. */
    interface DiffCallback<T> {
        /** Rows of items with the same id are the same row. */
        fun areItemsTheSame(oldItem: T, newItem: T): Boolean =
            (oldItem as? Identifiable)?.id == (newItem as? Identifiable)?.id

        fun areContentsTheSame(oldItem: T, newItem: T): Boolean
    }

    /** The position of the item with [id], or -1. */
    fun indexOf(id: String?): Int
}
