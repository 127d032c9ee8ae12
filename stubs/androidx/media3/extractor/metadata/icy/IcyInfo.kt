/*
 * Stand-in for Media3's IcyInfo: one ICY metadata block of a radio stream (its StreamTitle).
 */
package androidx.media3.extractor.metadata.icy

import androidx.media3.common.Metadata

class IcyInfo(val title: String?) : Metadata.Entry
