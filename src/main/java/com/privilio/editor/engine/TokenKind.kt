/*
 * Lists the colouring categories for tokens in a code fence; TokenSpan pairs one with its text.
 */
package com.privilio.editor.engine

/**
 * 代码围栏内的着色类别。
 */
enum class TokenKind {
    PLAIN,
    COMMENT,
    STRING,
    NUMBER,
    KEYWORD,
    TYPE,
    FUNC,
    PROPERTY,
    OP,
    VARIABLE,
    DECORATOR,  // 装饰器/注解（@Foo）
    TAG,        // 标签/元素
    ATTR,       // 属性
    PUNCT
}
