package com.privilio.editor.ui

// items 的默认 contentType：一律为 null。
internal val NullContentType: (Any?) -> Any? = { null }
