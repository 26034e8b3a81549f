/*
 * Holds a document's text, dirty flag, and nullable uri and name.
 */
package com.privilio.editor.ui

internal class RestoredDoc(
    val uri: String?,
    val name: String?,
    val text: String,
    val dirty: Boolean,
)
