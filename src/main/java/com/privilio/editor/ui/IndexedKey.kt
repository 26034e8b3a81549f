package com.privilio.editor.ui

/** 按下标取出 items 中的元素，再求它的 key。 */
internal fun <T> IndexedKey(key: (T) -> Any, items: List<T>): (Int) -> Any = { key(items[it]) }
