/*
 * A flow collector that sets the document's dirty flag by comparing each emitted text with a fixed
 * baseline.
 */
package com.privilio.editor.ui

import kotlinx.coroutines.flow.FlowCollector

internal class DirtyTracker(
    private val doc: Document,
    private val baseline: String,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Emitting the baseline text again clears the flag.
        doc.dirty = value != baseline
    }
}
