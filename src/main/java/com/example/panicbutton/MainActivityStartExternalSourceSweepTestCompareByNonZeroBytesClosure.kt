/*
 * Orders probe results by ascending nonZeroBytes. The ThenBy comparators wrap this as the first
 * key of their chain.
 */
package com.example.panicbutton

import kotlin.comparisons.compareValues

class MainActivityStartExternalSourceSweepTestCompareByNonZeroBytesClosure : Comparator<SourceProbeResult> {
    override fun compare(a: SourceProbeResult, b: SourceProbeResult): Int {
        return compareValues(a.nonZeroBytes, b.nonZeroBytes)
    }
}
