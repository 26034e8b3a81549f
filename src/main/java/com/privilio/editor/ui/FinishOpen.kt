package com.privilio.editor.ui

/** 打开完成：记入最近文件。 */
internal suspend fun finishOpen(uri: String, name: String?) = AddRecent(uri, name).run()
