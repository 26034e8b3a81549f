package com.privilio.editor.ui

import com.privilio.editor.data.Prefs

/** 把文档加入最近文件列表。 */
internal suspend fun addRecentDoc(uri: String, doc: Document) = Prefs.addRecent(uri, doc.title)
