package com.example.panicbutton

import android.Manifest
import android.media.AudioRecord
import android.media.MediaRecorder
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class MicrophoneTestTest : AppTest() {
    private val prefs = AppPrefs(RuntimeEnvironment.getApplication())

    // Each audio source hears the level that `levelOf` gives it.
    private fun feed(levelOf: (Int) -> Short) = ShadowAudioRecord.setSourceProvider { record: AudioRecord ->
        object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                audioData.fill(levelOf(record.audioSource), offsetInShorts, offsetInShorts + sizeInShorts)
                return sizeInShorts
            }
        }
    }

    private fun pressTestButton(): String {
        grant(Manifest.permission.RECORD_AUDIO)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        activity.click("Меню")
        activity.click("Налаштування")
        activity.click("Перевірити зовнішній мікрофон")
        var log = ""
        waitUntil("test outcome") {
            log = blocking { prefs.getSecurityLog() }
            log.contains("External mic test recorded") || log.contains("External mic test failed")
        }
        return log
    }

    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    @Test
    fun recordsWithTheLoudestSource() {
        feed { source -> if (source == MediaRecorder.AudioSource.VOICE_RECOGNITION) 9000 else 200 }
        val log = pressTestButton()
        assertTrue(log, log.contains("External mic test started"))
        for (source in listOf("MIC", "VOICE_COMMUNICATION", "VOICE_RECOGNITION", "CAMCORDER", "UNPROCESSED")) {
            assertTrue(log, log.contains("$source: nz="))
        }
        val recorded = log.substringAfter("External mic test recorded")
        assertTrue(log, recorded.contains("source=VOICE_RECOGNITION"))
        assertTrue(log, recorded.contains("file_bytes=96000"))
    }

    @Test
    fun silenceFailsWithTheJoinedResults() {
        feed { 0 }
        val log = pressTestButton()
        assertTrue(log, log.contains("External mic test failed"))
        assertTrue(log, log.contains("details=MIC: nz=0, amp=0 | VOICE_COMMUNICATION: nz=0, amp=0"))
    }
}
