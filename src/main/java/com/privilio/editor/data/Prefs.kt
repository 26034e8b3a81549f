/*
 * Keeps a few app-wide settings in one Preferences DataStore reached through a singleton: theme,
 * session, recent files, and the update-check flag and time. `init` must run first to capture the
 * store. Reads go through `snapshot`, which takes one current value on the IO dispatcher. Writes
 * run an `edit` block on IO. The session and recent list are stored as codec-encoded strings, so
 * each change to the recent list reads, rebuilds and rewrites the whole string inside one edit.
 */
package com.privilio.editor.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first

/** App-wide preferences datastore. */
internal val Context.zlinStore: DataStore<Preferences> by preferencesDataStore(name = "zlin")

/**
 * 跨文档的轻量偏好：主题、会话、最近列表与更新检查，存于 DataStore Preferences（`Context.zlinStore`）。
 * 读写都在 `Dispatchers.IO` 上进行。
 */
object Prefs {
    // Volatile, so a store set by `init` on one thread is visible to callers on other threads; it
    // stays null until `init` runs.
    @Volatile private var store: DataStore<Preferences>? = null

    internal val KEY_THEME_DARK = booleanPreferencesKey("theme_dark")
    internal val KEY_SESSION = stringPreferencesKey("session")
    internal val KEY_RECENT = stringPreferencesKey("recent")
    internal val KEY_AUTO_UPDATE = booleanPreferencesKey("auto_update")
    internal val KEY_LAST_UPDATE_CHECK = longPreferencesKey("last_update_check")

    /** 须在任何读写之前调用一次；只取 applicationContext 的存储。 */
    fun init(context: Context) {
        if (store != null) return
        // Using `applicationContext` means the store never keeps a reference to an Activity or
        // other short-lived context.
        store = context.applicationContext.zlinStore
    }

    // Throws IllegalStateException if any read or write happens before `init`.
    internal fun requireStore(): DataStore<Preferences> =
        checkNotNull(store) { "Prefs.init(context) 未调用" }

    // ── 读 ──────────────────────────────────────────
    //
    // IO 异常时退回空快照，其他异常照常抛出。
    private suspend fun snapshot(): Preferences = withContext(Dispatchers.IO) {
        // `first()` takes one snapshot and stops collecting. On IOException the empty snapshot
        // makes each getter fall back to its default: null theme, auto-update true, check time 0.
        requireStore().data.catch { e ->
            if (e is IOException) emit(emptyPreferences()) else throw e
        }.first()
    }

    /** 主题：null 表示未设置。 */
    suspend fun theme(): Boolean? = snapshot()[KEY_THEME_DARK]

    // A missing key reaches the codec as null.
    suspend fun session(): Session =
        SessionCodec.decode(snapshot()[KEY_SESSION])

    suspend fun recents(): List<RecentFile> =
        RecentsCodec.decode(snapshot()[KEY_RECENT])

    /** 自动检查更新开关，默认 true。 */
    suspend fun autoCheckUpdate(): Boolean = snapshot()[KEY_AUTO_UPDATE] ?: true

    /** 上次检查更新的时间戳，无记录时为 0。 */
    suspend fun lastUpdateCheckAt(): Long = snapshot()[KEY_LAST_UPDATE_CHECK] ?: 0L

    // ── 写 ──────────────────────────────────────────

    suspend fun setTheme(dark: Boolean?) {
        withContext(Dispatchers.IO) {
            // Null removes the key so `theme()` reports unset again, not false.
            requireStore().edit { p ->
                if (dark == null) p.remove(KEY_THEME_DARK) else p[KEY_THEME_DARK] = dark
            }
        }
    }

    suspend fun setSession(s: Session) {
        withContext(Dispatchers.IO) {
            requireStore().edit { p ->
                p[KEY_SESSION] = SessionCodec.encode(s)
            }
        }
    }

    /** 把文件放到最近列表最前，去掉同 uri 的旧项，最多保留 10 条。 */
    suspend fun addRecent(uri: String, name: String) {
        withContext(Dispatchers.IO) {
            // The read and the rewrite share one edit transaction, so two overlapping `addRecent`
            // calls cannot drop each other's entry.
            requireStore().edit { p ->
                val merged = buildList {
                    // Example: with stored [B, A, C], adding A yields [A, B, C]. The new entry
                    // comes first, the old A is skipped, and the cap applies only after this
                    // deduplication.
                    add(RecentFile(uri, name))
                    for (r in RecentsCodec.decode(p[KEY_RECENT])) {
                        if (r.uri != uri) add(r)
                    }
                }
                p[KEY_RECENT] = RecentsCodec.encode(merged.take(RecentsCodec.MAX))
            }
        }
    }

    suspend fun clearRecents() {
        withContext(Dispatchers.IO) {
            requireStore().edit { p -> p.remove(KEY_RECENT) }
        }
    }

    suspend fun removeRecent(uri: String) {
        withContext(Dispatchers.IO) {
            requireStore().edit { p ->
                val current = RecentsCodec.decode(p[KEY_RECENT])
                // An empty result is written as an encoded empty list instead of removing the key
                // as `clearRecents` does.
                val merged = current.filter { it.uri != uri }
                p[KEY_RECENT] = RecentsCodec.encode(merged)
            }
        }
    }

    suspend fun setAutoCheckUpdate(on: Boolean) {
        withContext(Dispatchers.IO) {
            requireStore().edit { p -> p[KEY_AUTO_UPDATE] = on }
        }
    }

    suspend fun setLastUpdateCheckAt(at: Long) {
        withContext(Dispatchers.IO) {
            // The value is stored as given, with no check on its range.
            requireStore().edit { p -> p[KEY_LAST_UPDATE_CHECK] = at }
        }
    }
}
