/*
 * Renders the tab at one index as an item of a lazy list. It marks the tab active when its id
 * equals activeId and binds select and close to that id.
 */
package com.privilio.editor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun TabBarItem(
    scope: LazyItemScope,
    index: Int,
    items: List<Document>,
    activeId: Long,
    onSelect: (Long) -> Unit,
    onClose: (Long) -> Unit,
) {
    val doc = items[index]
    TabItem(
        doc,
        doc.id == activeId,
        { onSelect(doc.id) },
        { onClose(doc.id) },
    )
}
