/*
 * Background scan of one folder, not its subfolders, that turns each file with an audio MIME type
 * into an AudioModel. Each model goes to onLoading as soon as it is built, and the whole list goes
 * to onSuccess at the end on the UI thread. onPreExecute decides whether the scan runs: a missing
 * or non-directory path cancels the task, and AsyncTask then calls onCancelled instead of
 * onPostExecute, so the callback gets none of its calls.
 */
package com.dalravik.speed.musicchanger.task

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.util.Log
import com.dalravik.speed.musicchanger.models.AudioModel
import com.dalravik.speed.musicchanger.utils.FileUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.TimeZone

@SuppressLint("StaticFieldLeak")
class LoadAudioFromFolderTask(private var context: Context, folderPath: String, private var callBack: CallBack) :
    AsyncTask<Void, AudioModel, ArrayList<AudioModel>>() {
    private val TAG = "NONAME"
    private val folder: File = File(folderPath)
    private var arr: ArrayList<AudioModel> = ArrayList()

    @SuppressLint("SimpleDateFormat")
    private var formatDate: SimpleDateFormat = SimpleDateFormat("hh:mm dd/MM/yyyy")

    @SuppressLint("SimpleDateFormat")
    private var formatDuration: SimpleDateFormat = SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
    override fun onPreExecute() {
        super.onPreExecute()
        if (folder.exists() && folder.isDirectory) {
            arr.clear()
            arr = ArrayList()
            callBack.onStart()
            Log.e(TAG, "exists")
        } else {
            arr.clear()
            cancel(true)
            Log.e(TAG, "exists fail")
        }
    }

    override fun doInBackground(vararg params: Void?): ArrayList<AudioModel>? {
        // A listing that fails (null) ends the task through onFail.
        for (f in folder.listFiles() ?: return null) {
            // Lets an outside cancel() stop the scan between files.
            if (isCancelled) {
                Log.e(TAG, "isCancelled")
                break
            }
            val type = FileUtils.getMimeType(context, f.absolutePath).toString()
            Log.e(TAG, "MIME_LOAD " + folder.listFiles()?.size + " " + type + " - " + f.absolutePath)

            if (!f.isDirectory && type.startsWith("audio")) {
                val name = f.name
                val title = f.name
                val artist = "NoName"
                val path = f.absolutePath
                val createDate = formatDate.format(f.lastModified())
                // A new MediaPlayer per file is prepared only to read the duration; files it
                // cannot open are skipped without notice, and finally releases the player either
                // way.
                val player = MediaPlayer()
                try {
                    player.setDataSource(context, Uri.fromFile(f))
                    player.prepare()
                    val duration = formatDuration.format(player.duration.toLong())
                    val audio = AudioModel(name, title, artist, path, createDate, duration)
                    audio.bitmap = null
                    publishProgress(audio);
                    arr.add(audio)
                } catch (e: Exception) {
                } finally {
                    player.release()
                }

            } else {
                Log.e(TAG, "isDirectory")
            }
        }
        return arr
    }

    override fun onProgressUpdate(vararg values: AudioModel?) {
        super.onProgressUpdate(*values)
        // publishProgress always passes exactly one non-null model, so index 0 is the new item.
        callBack.onLoading(values[0]!!)
    }

    override fun onPostExecute(result: ArrayList<AudioModel>?) {
        super.onPostExecute(result)
        if (result != null) {
            callBack.onSuccess(result)
            cancel(true)
        } else {
            callBack.onFail()
        }
    }

    interface CallBack {
        fun onSuccess(array: ArrayList<AudioModel>)
        fun onFail()
        fun onStart()
        fun onLoading(item: AudioModel)
    }
}
