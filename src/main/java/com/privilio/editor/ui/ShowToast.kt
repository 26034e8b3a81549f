package com.privilio.editor.ui

import androidx.compose.runtime.MutableState

/** 在界面底部显示一条提示；EditorApp 过一会儿把它清空。 */
internal fun showToast(toast: MutableState<String>, message: String) {
    toast.value = message
}
