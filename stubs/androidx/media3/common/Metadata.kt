/*
 * Stand-in for Media3's Metadata: a list of entries read from inside a stream.
 */
package androidx.media3.common

class Metadata(private vararg val entries: Entry) {
    interface Entry

    fun length(): Int = entries.size

    fun get(index: Int): Entry = entries[index]
}
