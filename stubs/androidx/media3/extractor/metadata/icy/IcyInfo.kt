/*
 * Stand-in for Media3's IcyInfo: one ICY metadata block of a radio stream (StreamTitle, StreamUrl).
 */
package androidx.media3.extractor.metadata.icy

import androidx.media3.common.Metadata

class IcyInfo(val rawMetadata: ByteArray, val title: String?, val url: String?) : Metadata.Entry
