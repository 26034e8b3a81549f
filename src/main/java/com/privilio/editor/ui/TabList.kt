/*
 * Chooses the tab id to activate after a close, or null when no tab remains.
 */
package com.privilio.editor.ui

/**
 * 关闭标签后的「下一个激活标签」选择。关闭**非活动**标签时激活延续（不变）；关闭**活动**标签时，
 * 优先取关闭位**之后**位置的下一个，末尾则取它之前的上一个。
 */
object TabList {
    fun nextActiveAfterClose(ids: List<Long>, closing: Long, active: Long): Long? {
        val pos = ids.indexOf(closing)
        // If closing is not in the list, the first id is returned.
        if (pos < 0) return ids.firstOrNull { it != closing }
        val remaining = ids.filter { it != closing }
        if (remaining.isEmpty()) return null
        if (closing != active) return if (active in remaining) active else remaining.first()
        // E.g. ids [1,2,3], closing active 3 at pos 2: remaining [1,2] has no index 2, so 2 is
        // chosen.
        return remaining.getOrNull(pos) ?: remaining.getOrNull(pos - 1) ?: remaining.first()
    }
}
