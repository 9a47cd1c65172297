package com.sydato.android.offboarding

/** Posted (sticky) when the offboarding screen is no longer wanted; an open one closes. */
class DismissOffboardingEvent
