package com.welvavo

/** Formatta un [DiveSample] come "Xmin:Ym". */
internal object DiveSampleSummaryFormatter : Function1<DiveSample, CharSequence> {
    /**
     * Depth shows one decimal in the default locale, so a comma may appear.
     */
    override fun invoke(s: DiveSample): CharSequence =
        "${s.time / 60}min:${String.format("%.1f", s.depth)}m"
}
