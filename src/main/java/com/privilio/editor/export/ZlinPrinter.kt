/*
 * Prints caller-supplied HTML through the Android print framework. print builds an offscreen
 * WebView with JavaScript and file access off and loads the HTML. When loading finishes, it
 * schedules submitPrintJob on the main looper after SETTLE_MS. submitPrintJob hands the WebView's
 * print adapter to PrintManager as an A4, color, no-margin job. activeWebView is the only state
 * shared across calls and keeps the newest WebView referenced while the callbacks are pending.
 */
package com.privilio.editor.export

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintManager
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 原生安卓打印引擎。
 *
 * 用隐藏的 WebView 加载渲染好的 HTML，再把文档适配器交给系统 PrintManager，
 * 由 Android 打印框架负责分页与排版。
 */
object ZlinPrinter {

    private const val TAG = "ZlinPrint"

    /** 持有当前隐藏的 WebView 强引用，防止打印异步回调期间被 GC 提前回收。 */
    @Volatile
    private var activeWebView: WebView? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Always returns true, so the guard in print never stops a call.
     */
    fun isSupported(): Boolean = true

    fun print(context: Context, jobName: String, html: String) {
        if (!isSupported()) return
        Log.d(TAG, "print() 开始：job=$jobName, html=${html.length} 字符")
        val webView = WebView(context)
        webView.settings.javaScriptEnabled = false
        webView.settings.allowFileAccess = false
        webView.webViewClient = object : WebViewClient() {
            // Posting through mainHandler keeps submitPrintJob on the main thread. The view passed
            // in is the one that finished loading, so each job prints its own page even if
            // activeWebView has since changed.
            override fun onPageFinished(view: WebView, url: String) {
                Log.d(TAG, "onPageFinished，200ms 后提交打印作业")
                // 略等片刻让排版稳定再调起打印框架。
                mainHandler.postDelayed({ submitPrintJob(context, view, jobName) }, SETTLE_MS)
            }
        }
        // The base and history URLs are null, and the string is read as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        // Stored only after loading starts; a later call destroys and replaces it, so only the
        // newest WebView stays alive.
        activeWebView?.destroy()
        activeWebView = webView
    }

    private fun submitPrintJob(context: Context, webView: WebView, jobName: String) {
        Log.d(TAG, "submitPrintJob 进入")
        // If the service is missing or is not a PrintManager, the job is logged and dropped, and
        // the WebView stays in activeWebView.
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as? PrintManager ?: run {
            Log.e(TAG, "拿不到 PRINT_SERVICE")
            return
        }
        val attributes = PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setColorMode(PrintAttributes.COLOR_MODE_COLOR) // 默认彩色打印
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()
        // Both adapter creation and submission are inside runCatching, so any exception is only
        // logged and never reaches the caller.
        runCatching {
            val adapter = webView.createPrintDocumentAdapter(jobName)
            Log.d(TAG, "打印作业已提交：$jobName")
            printManager.print(jobName, adapter, attributes)
            // 注意：作业一旦提交，这里不立即 destroy WebView。
        }.onFailure { Log.e(TAG, "打印失败", it) }
    }

    /**
     * This is the delay in milliseconds after onPageFinished. The log message there also spells
     * out 200, so change both together.
     */
    private const val SETTLE_MS = 200L
}
