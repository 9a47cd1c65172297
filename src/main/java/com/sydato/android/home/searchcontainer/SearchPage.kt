package com.sydato.android.home.searchcontainer

/** A page of a [SearchContainer]: one kind of results for the query. */
interface SearchPage {
    fun search(query: String)
    fun cancel()
    fun clear()
    fun setListener(listener: SearchPageListener)
}
