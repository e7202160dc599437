/*
 * Formats one probe result as a short line of source name, nonzero byte count and peak amplitude,
 * leaving out rms.
 */
package com.example.panicbutton

internal object MainActivityStartExternalSourceSweepTestMsgClosure : (SourceProbeResult) -> CharSequence {
    override fun invoke(result: SourceProbeResult): CharSequence {
        return "${result.sourceName}: nz=${result.nonZeroBytes}, amp=${result.maxAmplitude}"
    }
}
