package com.example.panicbutton

import kotlin.comparisons.compareValues

class MainActivityStartExternalSourceSweepTestLambdaInlinedCompareByClosure176x1<T> : Comparator<SourceProbeResult> {
    override fun compare(a: SourceProbeResult, b: SourceProbeResult): Int {
        return compareValues(a.nonZeroBytes, b.nonZeroBytes)
    }
}
