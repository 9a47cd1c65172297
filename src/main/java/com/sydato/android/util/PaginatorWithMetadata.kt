/*
 * Extends BasePaginator so that each page it handles also passes its metadata to the listener.
 */
package com.sydato.android.util

/** A [BasePaginator] whose pages also carry facts about the whole list (metadata M). */
class PaginatorWithMetadata<P, T, M>(
    private val listener: Listener<T, M>,
    adapter: PaginatorAdapter<P, T>,
    threshold: Int
) : BasePaginator<P, T>(listener, adapter, threshold) {

    interface Listener<T, M> : BasePaginator.Listener<T> {
        fun onMetadataLoaded(update: M?)
    }

    /** A page that carries the list's metadata. */
    interface MetadataPage<M> {
        fun getMetadata(): M?
    }

    @Suppress("UNCHECKED_CAST")
    override fun onPage(page: P) {
        // A page that isn't a MetadataPage yields null, which the listener still receives.
        listener.onMetadataLoaded((page as? MetadataPage<M>)?.getMetadata())
    }
}
