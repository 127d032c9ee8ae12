/*
 * Lists language preferences, and their declaration order sets the order siguienteIdioma cycles
 * through.
 */
package ar.belnoren.lavitrola.tv

enum class IdiomaTv(val codigo: String, val etiqueta: String) {
    AUTO("auto", "AUTO"),
    ES("es", "ESPAÑOL"),
    EN("en", "ENGLISH"),
    PT("pt", "PORTUGUÊS"),
}
