/*
 * Adapts a per-item span function into the index-based form a lazy grid expects: it looks up the
 * item at the index and passes the scope through unchanged.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class EscenarioRadioTvItemSpan(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<Any>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items.get(index))
}
