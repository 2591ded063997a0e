/*
 * Sends each media method through MainActivity.send and checks the answer and its effect: the
 * gallery row and bytes for a save, the MP4 beside the frames for an encode, and the chooser
 * intent for a share. Each test also checks bad_args for missing arguments and save_failed or
 * encode_failed for a missing file.
 */
package app

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.ft07.panime.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaCallsTest {
    @get:Rule val folder = TemporaryFolder()
    /**
     * JUnit makes a new test instance for each test method, so each test gets a freshly created
     * activity and executor.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test fun saveCopiesTheFileIntoTheGallery() {
        // These four bytes are not a real PNG. save copies bytes without decoding them, so the
        // test compares them exactly.
        val file = folder.newFile("shot.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val answer = activity.send(1, "saveImageToGallery", mapOf("path" to file.path, "displayName" to "shot.png", "mimeType" to "image/png"))!!
        assertEquals("success", answer[0])
        val uri = Uri.parse(answer[1] as String)
        // "media" is the MediaStore authority, so the answer names a MediaStore row.
        assertEquals("media", uri.authority)
        val resolver = activity.contentResolver
        assertArrayEquals(file.readBytes(), resolver.openInputStream(uri)!!.use { it.readBytes() })
        resolver.query(uri, arrayOf(MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("shot.png", it.getString(0))
            assertEquals("image/png", it.getString(1))
        }
        // This call lacks only displayName compared with the next one, which fails later with
        // save_failed. So displayName is required and mimeType is not.
        assertEquals(listOf("error", "bad_args"), activity.send(1, "saveImageToGallery", mapOf("path" to file.path)))
        // The path doesn't exist, so FileInputStream throws FileNotFoundException, which is an
        // IOException.
        assertEquals(listOf("error", "save_failed"), activity.send(1, "saveImageToGallery", mapOf("path" to "${folder.root}/none.png", "displayName" to "none.png")))
    }

    @Test fun encodeWritesAnMp4BesideTheFrames() {
        val frames = folder.newFolder("frames")
        for (i in 0 until 3) {
            File(frames, "frame$i.png").outputStream().use { Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val args = mapOf("framesDir" to frames.path, "frameCount" to 3, "fps" to 10, "width" to 48, "height" to 32)
        val answer = activity.send(1, "encodeMotionPhotoVideo", args)
        assertEquals(listOf("success", "${frames.path}.mp4"), answer)
        assertTrue(File("${frames.path}.mp4").exists())
        // Removing only "fps" leaves every other argument valid, so bad_args comes from the
        // missing fps alone.
        assertEquals(listOf("error", "bad_args"), activity.send(1, "encodeMotionPhotoVideo", args - "fps"))
        // listFiles gives null for a missing folder, and encode turns that into
        // FileNotFoundException.
        assertEquals(listOf("error", "encode_failed"), activity.send(1, "encodeMotionPhotoVideo", args + ("framesDir" to "${folder.root}/none")))
    }

    @Test fun shareStartsAChooserAroundTheUri() {
        val uri = "content://media/external/images/media/7"
        assertEquals(listOf("success", true), activity.send(1, "shareMedia", mapOf("uri" to uri, "mimeType" to "image/png")))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        assertEquals(Uri.parse(uri), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        // The read grant lets the chosen app open the content URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals(listOf("error", "bad_args"), activity.send(1, "shareMedia", mapOf("mimeType" to "image/png")))
    }

    @Test fun unknownMediaMethodIsNotImplemented() {
        assertEquals(listOf("notImplemented"), activity.send(1, "deleteImage", null))
    }
}
