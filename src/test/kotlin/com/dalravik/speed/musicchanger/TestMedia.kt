package com.dalravik.speed.musicchanger

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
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
        fun register(): MediaStoreProvider = Robolectric.buildContentProvider(MediaStoreProvider::class.java).create("media").get()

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

/** An audio file under external storage whose duration a device's decoder (ShadowMediaPlayer) reports. */
fun audioFile(path: String, durationMs: Int): File {
    val file = File(Environment.getExternalStorageDirectory(), path)
    file.parentFile!!.mkdirs()
    file.writeBytes(ByteArray(64))
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
        ShadowMediaPlayer.MediaInfo(durationMs, 0))
    return file
}

/** Runs the main looper until the condition holds, while background work (AsyncTask, FFmpeg) goes on. */
fun idleUntil(condition: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("condition not met")
}
