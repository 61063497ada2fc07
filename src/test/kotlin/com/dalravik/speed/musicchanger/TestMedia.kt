package com.dalravik.speed.musicchanger

import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.Process
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.dalravik.speed.musicchanger.screen.main.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * A device's music library for the tests: an SQLite table behind the `media` authority that takes
 * the app's queries, inserts and deletes on the audio table, and serves album art files by album id.
 */
class MediaStoreProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, duration INTEGER, _data TEXT, " +
            "album TEXT, album_id INTEGER, is_music INTEGER, mime_type TEXT, _size INTEGER, is_ringtone INTEGER, " +
            "is_notification INTEGER, is_alarm INTEGER)")
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) =
        db.query("audio", projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, db.insert("audio", null, values))

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = db.delete("audio", selection, selectionArgs)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = db.rawQuery("SELECT mime_type FROM audio WHERE _id = ?", arrayOf(uri.lastPathSegment))
        .use { if (it.moveToFirst()) it.getString(0) else null }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(albumArt(uri.lastPathSegment!!.toLong()), ParcelFileDescriptor.MODE_READ_ONLY)

    companion object {
        /**
         * Registers the music library for a test. FileProvider keeps the roots it found in a static
         * cache, while each test has its own external storage: that cache is emptied too.
         */
        fun register(): MediaStoreProvider {
            ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
            return Robolectric.buildContentProvider(MediaStoreProvider::class.java).create("media").get()
        }

        fun albumArt(albumId: Long) = File(RuntimeEnvironment.getApplication().cacheDir, "album$albumId.png")
    }
}

/** Rows of the music library that the gallery lists. */
fun addSong(title: String, artist: String, durationMs: Int, file: File, albumId: Long, isMusic: Int = 1) {
    val values = ContentValues()
    values.put(MediaStore.Audio.Media.TITLE, title)
    values.put(MediaStore.Audio.Media.ARTIST, artist)
    values.put(MediaStore.Audio.Media.DURATION, durationMs)
    values.put(MediaStore.Audio.Media.DATA, file.absolutePath)
    values.put(MediaStore.Audio.Media.ALBUM, "$title album")
    values.put(MediaStore.Audio.Media.ALBUM_ID, albumId)
    values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic)
    RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
}

/**
 * An audio file under external storage whose duration a device's decoder (ShadowMediaPlayer)
 * reports; with tone, a real sine tone that long (made by Debian's ffmpeg), else bytes no decoder reads.
 */
fun audioFile(path: String, durationMs: Int, tone: Boolean = false): File {
    val file = File(Environment.getExternalStorageDirectory(), path)
    file.parentFile!!.mkdirs()
    if (tone) {
        ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=${durationMs / 1000.0}",
            file.path).inheritIO().start().waitFor()
    } else {
        file.writeBytes(ByteArray(64))
    }
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
        ShadowMediaPlayer.MediaInfo(durationMs, 0))
    return file
}

/** Picks the song from MainActivity's music library dialog and waits until the player is ready. */
fun pickSong(activity: MainActivity, song: File, durationMs: Int) {
    addSong(song.nameWithoutExtension, "Singer", durationMs, song, 1)
    activity.img_add_music.performClick()
    val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rc_list_audio)
    idleUntil { list.adapter!!.itemCount > 0 }
    list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    idleUntil { activity.sb_time_play.max == durationMs }
}

/** Whether the app may write system settings (the system's write-settings screen). */
fun allowWriteSettings(context: Context, allowed: Boolean) = shadowOf(context.getSystemService(AppOpsManager::class.java))
    .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), context.packageName,
        if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)

/** Runs the main looper until the condition holds, while background work (AsyncTask, FFmpeg) goes on. */
fun idleUntil(condition: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("condition not met")
}
