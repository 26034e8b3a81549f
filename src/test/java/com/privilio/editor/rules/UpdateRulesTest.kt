/*
 * Tests the update manifest reader and the release entry on plain strings.
 * UpdateManifest.parseAndroid pulls the "android" object out of the JSON with MiniJson and returns
 * an AndroidUpdate only when every checked field is well formed, and null otherwise. AndroidUpdate
 * then answers version comparison, the size label and validity.
 */
package com.privilio.editor.rules

import com.privilio.editor.update.AndroidUpdate
import com.privilio.editor.update.MiniJson
import com.privilio.editor.update.UpdateManifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rules under the update jobs: the manifest reader and the release entry. */
class UpdateRulesTest {
    /**
     * Sixty-four hex characters, the length of a SHA-256 hex digest.
     */
    private val sha = "a".repeat(64)

    @Test fun manifestParsesAGoodAndroidBlock() {
        val json = """{"ios": {"url": "x", "nested": {"android": 1}}, "android": {"version": "1.2.3", "versionCode": 7,
            "url": "https:\/\/u.example\/a.apk", "sha256": "$sha", "size": 5000000000, "notes": "a\"b\u4e2d\n"}}"""
        assertEquals(
            AndroidUpdate("1.2.3", 7, "https://u.example/a.apk", sha, 5_000_000_000L, "a\"b中\n"),
            UpdateManifest.parseAndroid(json),
        )
    }

    @Test fun manifestRejectsPartialAndBrokenEntries() {
        val good = """"version": "1.0", "versionCode": 2, "url": "https://u/a.apk", "sha256": "$sha""""
        assertTrue(UpdateManifest.parseAndroid("""{"android": {$good}}""") != null)
        // Rejected in turn: an http url, a non-numeric version, a short checksum, missing fields,
        // a top-level array, truncated JSON and empty input.
        assertNull(UpdateManifest.parseAndroid("""{"android": {${good.replace("https", "http")}}}"""))
        assertNull(UpdateManifest.parseAndroid("""{"android": {${good.replace("\"1.0\"", "\"1.x\"")}}}"""))
        assertNull(UpdateManifest.parseAndroid("""{"android": {${good.replace(sha, "abc")}}}"""))
        assertNull(UpdateManifest.parseAndroid("""{"android": {"versionCode": 2}}"""))
        assertNull(UpdateManifest.parseAndroid("""[{"android": {$good}}]"""))
        assertNull(UpdateManifest.parseAndroid("""{"android": {"version": "1.0"""))
        assertNull(UpdateManifest.parseAndroid(""))
    }

    @Test fun miniJsonReadsScalarsAndSkipsNestedValues() {
        // The array, including a "}" inside a string, is skipped when looking for "b", and "b"'s
        // nested object is skipped when reading its scalars.
        val body = MiniJson.subObject("""{"a": [1, "}"], "b": {"k": "v", "n": 12, "o": {"k": 1}}}""", "b")!!
        assertEquals("v", MiniJson.string(body, "k"))
        assertEquals(12, MiniJson.int(body, "n"))
        // A string value read as an int gives null.
        assertNull(MiniJson.int(body, "k"))
        assertNull(MiniJson.string(body, "missing"))
        assertNull(MiniJson.subObject("""{"a": 1}""", "b"))
    }

    @Test fun releaseComparesVersionCodesAndLabelsItsSize() {
        val entry = AndroidUpdate("2.0", 5, "https://u/a.apk", sha, 0, "")
        assertTrue(entry.isNewerThan(4))
        // A release is newer only when its versionCode is strictly greater.
        assertFalse(entry.isNewerThan(5))
        assertEquals("", entry.sizeLabel)
        // Worked numbers: 500000 / 1024 = 488.28, shown as "488 KB". 1572864 = 1.5 × 1024 × 1024,
        // shown as 1.5 MB in the default locale's format. A size of 0 gives an empty label.
        assertEquals("488 KB", entry.copy(size = 500_000).sizeLabel)
        assertEquals("%.1f MB".format(1.5), entry.copy(size = 1_572_864).sizeLabel)
        // A versionCode of 0 makes the entry invalid.
        assertFalse(entry.copy(versionCode = 0).isValid)
    }
}
