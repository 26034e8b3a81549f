package com.privilio.editor.ui

/** 按下标取出 items 中的元素，再求它的 contentType。 */
internal fun <T> IndexedContentType(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? =
    { contentType(items[it]) }
