/*
 * Defers to previousComparator and falls back to ascending rms only on ties. Wrapped around the
 * amplitude comparator, the order becomes nz, then amp, then rms.
 */
package com.example.panicbutton

import kotlin.comparisons.compareValues

class MainActivityStartExternalSourceSweepTestThenByRmsClosure(private val previousComparator: Comparator<SourceProbeResult>) : Comparator<SourceProbeResult> {
    override fun compare(a: SourceProbeResult, b: SourceProbeResult): Int {
        val previousCompare = previousComparator.compare(a, b)
        if (previousCompare != 0) return previousCompare

        return compareValues(a.rms, b.rms)
    }
}
