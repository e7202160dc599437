package com.example.panicbutton

internal object MainActivityStartExternalSourceSweepTestMsgClosure3x1 : (SourceProbeResult) -> CharSequence {
    override fun invoke(result: SourceProbeResult): CharSequence {
        return "${result.sourceName}: nz=${result.nonZeroBytes}, amp=${result.maxAmplitude}"
    }
}
