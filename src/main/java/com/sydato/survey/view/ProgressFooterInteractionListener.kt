/*
 * One callback, fired when the survey footer's submit button is clicked.
 */
package com.sydato.survey.view

interface ProgressFooterInteractionListener {
    fun onSubmitButtonClicked()
}
