package com.privilio.editor.data

/** One "recent file": its document uri and display name. */
data class RecentFile(val uri: String, val name: String)
