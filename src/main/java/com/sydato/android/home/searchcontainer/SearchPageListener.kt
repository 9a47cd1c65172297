package com.sydato.android.home.searchcontainer

/** Hears how a search page's search went. */
interface SearchPageListener {
    fun onLoadingComplete(success: Boolean)
    fun onLoadingError()
}
