package at.solmerel.cydevex.lite.B

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.os.Bundle
import android.os.Looper
import app.cydevex.mode.CydevexPrefs
import app.support.CydevexUriParser
import app.support.GlobalCommand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBasicTagTechnology
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** A tag's NDEF technology: holds what is written, as a real tag would. */
@Implements(Ndef::class)
class ShadowNdefTag : ShadowBasicTagTechnology() {
    @Implementation fun isWritable() = true
    @Implementation fun getMaxSize() = 512
    @Implementation fun writeNdefMessage(message: NdefMessage) { written = message }
    @Implementation fun getNdefMessage(): NdefMessage? = written

    companion object {
        var written: NdefMessage? = null
    }
}

fun ndefTag(id: ByteArray): Tag {
    val extras = Bundle().apply {
        putInt("ndefmaxlength", 512)
        putInt("ndefcardstate", 2)
        putInt("ndeftype", 2)
    }
    return ReflectionHelpers.callStaticMethod(
        Tag::class.java, "createMockTag",
        ClassParameter(ByteArray::class.java, id),
        ClassParameter(IntArray::class.java, intArrayOf(6)),
        ClassParameter(Array<Bundle>::class.java, arrayOf(extras)),
        ClassParameter(Long::class.javaPrimitiveType, 0L),
    )
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowNdefTag::class])
class NfcWriteTest {
    /** The waiting screen in [mode], on a device with NFC, as the writer and the tag list start it. */
    private fun waitingScreen(mode: String, uri: String? = null): Activity {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        val intent = Intent(context, built(NFC + "NfcWriteWaitingActivity")).putExtra("mode", mode)
        uri?.let { intent.putExtra("uri_to_write", it) }
        return start(NFC + "NfcWriteWaitingActivity", intent)
    }

    /** Runs the main looper until [done] holds, the tag work running on its own thread. */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The waiting screen writes the URI to the tag it discovers; read back, it parses to the action. */
    @Test
    fun writesUriToDiscoveredTagAndReportsOk() {
        val activity = waitingScreen("write_uri", CydevexUriParser.buildUri("temp_disable15", null))

        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(ndefTag(byteArrayOf(4, 0xA1.toByte())))
        idleUntil { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("ok", shadowOf(activity).resultIntent.getStringExtra("result"))
        val uri = ShadowNdefTag.written!!.records.single().toUri()
        assertEquals(GlobalCommand("temp_disable15"), CydevexUriParser.parseUri(uri))
    }

    /** A failed write (nothing to write) shows, with its time, in the support report's NFC rows. */
    @Test
    fun writeOutcomeShowsInSupportReport() {
        val activity = waitingScreen("write_uri")
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(ndefTag(byteArrayOf(4, 0xA3.toByte())))
        idleUntil { activity.isFinishing }

        val body = sharedConfigReport(start(SUPPORT + "SupportActivity"))
        assertTrue(body, body.contains("Last NFC write result: failed\n"))
        assertFalse(body, body.contains("Last NFC write: -\n"))
    }

    /** A tag made here: the URI the writer builds is written, read back and parsed to the same command. */
    @Test
    fun uriWrittenToTagReadsBackToSameCommand() {
        val ndef = Ndef.get(ndefTag(byteArrayOf(4, 9)))
        ndef.connect()
        ndef.writeNdefMessage(NdefMessage(NdefRecord.createUri(CydevexUriParser.buildUri("temp_disable15", null))))
        val back = ndef.ndefMessage.records.single().toUri()
        assertEquals(GlobalCommand("temp_disable15"), CydevexUriParser.parseUri(back))
    }

    /** Pairing read-only: the waiting screen records the UID of the tag it discovers. */
    @Test
    fun pairingRecordsTheTagUid() {
        val activity = waitingScreen("pair_uid_readonly")

        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(ndefTag(byteArrayOf(4, 0xA2.toByte())))
        val uid = CydevexPrefs.normalizeUid("04A2")
        idleUntil { uid in CydevexPrefs.loadPairedUids(activity) }
        assertTrue(uid in CydevexPrefs.loadPairedUids(activity))
    }
}
