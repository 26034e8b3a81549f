/*
 * Defines the three pane layouts, each with its display label.
 */
package com.privilio.editor.ui

internal enum class PaneMode(val label: String) { Edit("编辑"), Split("分栏"), Preview("预览") }
