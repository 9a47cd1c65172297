/*
 * Read the terms-of-service and privacy-policy URLs from the app's string resources.
 */
package com.sydato.android.registration

import android.content.Context
import com.sydato.android.R

fun getTermsOfServiceUrl(context: Context): String = context.getString(R.string.terms_of_service_url)

fun getPrivacyPolicyUrl(context: Context): String = context.getString(R.string.privacy_policy_url)
