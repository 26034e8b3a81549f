/*
 * Supplies Storage Access Framework picker contracts for opening and creating documents. They add
 * read, write and persistable grant flags to the system intents, along with the MIME filter for
 * the open picker.
 */
package com.privilio.editor.ui

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts

/**
 * The persistable flag lets the app keep access to the returned uri beyond this session.
 */
internal const val SAF_FLAGS =
    Intent.FLAG_GRANT_READ_URI_PERMISSION or
        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION

/** 「打开」选择 .md 时接受的 MIME 类型集合。 */
internal val MD_MIME_TYPES = arrayOf(
    "text/markdown",
    "text/plain",
    "text/*",
    "application/octet-stream",
)

/** 「打开」的系统选择器，意图带上 [SAF_FLAGS]。 */
internal class OpenDocumentWithFlags : ActivityResultContracts.OpenDocument() {
    override fun createIntent(context: Context, input: Array<String>): Intent =
        super.createIntent(context, input).addFlags(SAF_FLAGS)
}

/** 「另存为」「导出」的新建文档选择器，意图带上 [SAF_FLAGS]。 */
internal class CreateDocumentWithFlags(mimeType: String) : ActivityResultContracts.CreateDocument(mimeType) {
    override fun createIntent(context: Context, input: String): Intent =
        super.createIntent(context, input).addFlags(SAF_FLAGS)
}
