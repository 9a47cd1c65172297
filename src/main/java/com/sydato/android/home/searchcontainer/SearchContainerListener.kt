package com.sydato.android.home.searchcontainer

/** Hears how a [SearchContainer]'s search went. */
interface SearchContainerListener {
    fun onLoadingComplete(success: Boolean)
    fun onLoadingError()
}
