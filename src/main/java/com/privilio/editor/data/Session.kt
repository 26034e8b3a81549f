package com.privilio.editor.data

/** The whole saved session: the open tabs plus which one is active. */
data class Session(val tabs: List<SessionTab>, val active: Int)
