/*
 * Loads the device's music from MediaStore, sorted by title, into AudioModel items with album
 * thumbnails. Rows whose file path contains MyConstraint.NAME_FOLDER are left out. The listener
 * hears onStart before the query, onLoading for each kept item as it is built, and onSuccess with
 * the full list once the background work ends.
 */
package com.dalravik.speed.musicchanger.task

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.provider.MediaStore
import android.util.Log
import com.dalravik.speed.musicchanger.models.AudioModel
import com.dalravik.speed.musicchanger.utils.BitmapUtils
import com.dalravik.speed.musicchanger.utils.MyConstraint
import java.io.File
import java.text.SimpleDateFormat
import java.util.TimeZone

@SuppressLint("StaticFieldLeak")
class LoadGalleryAudioTask(private var context: Context, private var listener: LoadAudioListener) :
    AsyncTask<Void, AudioModel, ArrayList<AudioModel>>() {
    /**
     * Created in onPreExecute, which AsyncTask runs before doInBackground, so the background loop
     * always finds it set.
     */
    private lateinit var array: ArrayList<AudioModel>

    @SuppressLint("SimpleDateFormat")
    private var format: SimpleDateFormat = SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }

    @SuppressLint("SimpleDateFormat")
    private var formatCreateDate: SimpleDateFormat = SimpleDateFormat("hh:mm dd/MM/yyyy")

    override fun onPreExecute() {
        super.onPreExecute()
        listener.onStart()
        array = ArrayList()
    }

    override fun doInBackground(vararg params: Void?): ArrayList<AudioModel>? {
        // The selection keeps only rows whose IS_MUSIC flag is non-zero.
        val cursor = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + "!= 0", null,
            MediaStore.Audio.Media.TITLE + " ASC"
        )

        // Found audio music
        if (cursor != null && cursor.moveToFirst()) {
            val titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
            val idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID)
            val artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)
            val durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)
            val dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
            val albumNameColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)
            val albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)
            do {
                val thisId = cursor.getLong(idColumn)
                val thisTitle = cursor.getString(titleColumn)

                val thisArtist = cursor.getString(artistColumn)
                val thisDuration = cursor.getInt(durationColumn)
                val itemPath = cursor.getString(dataColumn)
                val itemAlbumName = cursor.getString(albumNameColumn)
                val itemAlbumId = cursor.getLong(albumIdColumn)


                // A plain substring test, so the text matching anywhere in the path, not only as a
                // folder name, skips the row.
                if (itemPath.contains(MyConstraint.NAME_FOLDER)) {
                    // ignore this item audio
                    Log.e("NONAME", "CONTINUE")
                } else {
                    val fileAudio = File(itemPath)
                    val itemFileName = fileAudio.name
                    val fileCreateDate = formatCreateDate.format(fileAudio.lastModified())

                    // DURATION is in milliseconds and the formatter is in UTC, so 200000 gives
                    // 03:20.
                    val itemDuration = format.format(thisDuration)

                    // Here the MediaStore title is the first argument and the file name the
                    // second.
                    val item = AudioModel(thisTitle, itemFileName, thisArtist, itemPath, fileCreateDate, itemDuration)

                    // Set thumbs for item audio
                    item.bitmap = BitmapUtils.getThumbSongByAlbumID(context, itemAlbumId)
                    array.add(item)

                    // Call on Progress update
                    publishProgress(item);
                }
            } while (cursor.moveToNext())
        }
        // Closes the cursor even when it had no rows; a null or empty cursor leaves array empty,
        // so the result is an empty list, not null.
        cursor?.close()
        return array
    }

    override fun onProgressUpdate(vararg values: AudioModel?) {
        if (values[0] != null) listener.onLoading(values[0]!!)
    }

    override fun onPostExecute(result: ArrayList<AudioModel>?) {
        super.onPostExecute(result)
        if (result != null) {
            // Notify Listener when load success
            cancel(true)
            listener.onSuccess(result)
        } else {
            // Notify when load fail
            cancel(true)
            listener.onFail()
        }
    }

    interface LoadAudioListener {
        fun onFail()
        fun onSuccess(array: ArrayList<AudioModel>)
        fun onStart()
        fun onLoading(item: AudioModel)
    }
}
