package com.sydato.util.eventbus

/** Posted when the signed-in user changed: signed in, out, or edited. */
class CurrentUserUpdatedEvent : Event()
