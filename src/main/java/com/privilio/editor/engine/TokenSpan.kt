package com.privilio.editor.engine

/** 带着色的一段原文。 */
data class TokenSpan(val kind: TokenKind, val text: String)
