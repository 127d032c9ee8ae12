/*
 * Enumerates the five transport icons a player control can show.
 */
package ar.belnoren.lavitrola.tv

enum class IconoTransporteTv { PREV, PLAY, PAUSE, STOP, NEXT }
