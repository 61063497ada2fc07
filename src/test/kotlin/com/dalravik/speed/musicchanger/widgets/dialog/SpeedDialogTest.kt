/*
 * Checks SpeedDialog, the list of audio copies in the ReSpeedChanger folder that MainActivity's
 * speed button opens. Files of 65 seconds are planted there, the dialog is opened, and its
 * background listing is awaited before rows are worked by tap, long press, swipe and the row's
 * ringtone button. A long press switches the dialog into a share mode, where taps mark rows
 * instead of loading them. Back leaves share mode first, then the search, and only then closes the
 * dialog. Swipes are delivered straight to the ItemTouchHelper callback, and file URIs are
 * compared with those FileProvider builds for the app's authority.
 */
package com.dalravik.speed.musicchanger.widgets.dialog

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dalravik.speed.musicchanger.MediaStoreProvider
import com.dalravik.speed.musicchanger.R
import com.dalravik.speed.musicchanger.allowWriteSettings
import com.dalravik.speed.musicchanger.audioFile
import com.dalravik.speed.musicchanger.idleUntil
import com.dalravik.speed.musicchanger.screen.main.MainActivity
import com.dalravik.speed.musicchanger.screen.main.SpeedAdapter
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SpeedDialogTest {
    /**
     * Rebuilt for each test, after the music library has been registered.
     */
    private lateinit var activity: MainActivity
    private lateinit var dialog: SpeedDialog

    @Before
    fun setUp() {
        MediaStoreProvider.register()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Only the first test changes the time zone; resetting it here keeps the change from reaching
     * other test classes.
     */
    @After
    fun tearDown() = TimeZone.setDefault(null)

    /** Opens the dialog as MainActivity does and waits for the folder's files. */
    private fun open(vararg names: String): List<File> {
        // Each name becomes a 65-second file in the output folder; calling open again rewrites
        // those files and their durations. It then waits until the list holds exactly one row per
        // name.
        val files = names.map { audioFile("ReSpeedChanger/$it", 65000) }
        activity.img_speed.performClick()
        dialog = ShadowDialog.getLatestDialog() as SpeedDialog
        idleUntil { list().adapter!!.itemCount == names.size }
        return files
    }

    private fun list() = dialog.findViewById<RecyclerView>(R.id.rc_list_audio)

    private fun names() = (list().adapter as SpeedAdapter).arrayModel.map { it.nameFile }

    /**
     * Runs the main looper first, so the RecyclerView has laid out and bound the row before its
     * holder is looked up.
     */
    private fun row(position: Int): View {
        shadowOf(Looper.getMainLooper()).idle()
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * A row counts as marked when its item_audio background was made from bg_check_item.
     */
    private fun isMarked(position: Int) =
        shadowOf(row(position).findViewById<View>(R.id.item_audio).background).createdFromResId == R.drawable.bg_check_item

    /**
     * The dialog's ItemTouchHelper is expected as the list's first item decoration. Its callback
     * is reached by reflection and told that the row was swiped, with no touch gesture needed.
     */
    private fun swipe(position: Int, direction: Int) {
        val helper = list().getItemDecorationAt(0) as ItemTouchHelper
        ReflectionHelpers.getField<ItemTouchHelper.Callback>(helper, "mCallback")
            .onSwiped(list().findViewHolderForAdapterPosition(position)!!, direction)
    }

    private fun uri(file: File) = FileProvider.getUriForFile(activity, "com.dalravik.speed.musicchanger.provider", file)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun visible(id: Int) = dialog.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun listsAudioCopiesInFolderAndTapLoadsOnePaused() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        // A subfolder and a text file sit in the folder; neither of them may show up in the list.
        File(Environment.getExternalStorageDirectory(), "ReSpeedChanger/inner").mkdirs()
        File(Environment.getExternalStorageDirectory(), "ReSpeedChanger/notes.txt").writeText("not audio")
        val files = open("a.wav", "b.mp3")
        assertEquals(activity.getString(R.string.title_speed_dialog), dialog.findViewById<TextView>(R.id.txt_title).text.toString())
        // No listing order is fixed here, so names are compared sorted, and rows are found by
        // name.
        assertEquals(listOf("a.wav", "b.mp3"), names().sorted())
        val position = names().indexOf("b.mp3")
        assertEquals("b.mp3", row(position).findViewById<TextView>(R.id.txt_name).text.toString())
        // 65000 ms shows as 01:05.
        assertEquals("01:05", row(position).findViewById<TextView>(R.id.txt_duration_value).text.toString())
        assertEquals(files[1].absolutePath, row(position).findViewById<TextView>(R.id.txt_path).text.toString())

        // Outside share mode, a tap loads the copy into the player and closes the dialog.
        row(position).performClick()
        idleUntil { activity.sb_time_play.max == 65000 }
        assertFalse(dialog.isShowing)
        assertEquals("b.mp3", activity.txt_name_song.text.toString())
        assertEquals(View.VISIBLE, activity.img_play.visibility)

        // The first copy is playing when the dialog is reopened; picking the other copy must load
        // it paused, with the play icon showing.
        activity.img_play.performClick()
        open("a.wav", "b.mp3")
        row(names().indexOf("a.wav")).performClick()
        idleUntil { activity.txt_name_song.text.toString() == "a.wav" }
        assertEquals(R.drawable.ic_play_speed, shadowOf(activity.img_play.drawable).createdFromResId)
    }

    @Test
    fun noFolderGivesEmptyList() {
        // With no names, nothing is created in the output folder, so the wait ends at once. The
        // extra looper run checks that the list is still empty after the listing finishes.
        open()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, list().adapter!!.itemCount)
    }

    @Test
    fun searchFiltersByFileNameAndBackRestores() {
        open("Slow_Song.wav", "fast.wav")
        // The search field opens through the search icon, and matching ignores case.
        dialog.findViewById<View>(R.id.img_search).performClick()
        dialog.findViewById<EditText>(R.id.edt_search).setText("sLOW")
        assertEquals(listOf("Slow_Song.wav"), names())
        // Back first closes the search and brings back both rows; the next back closes the dialog.
        dialog.onBackPressed()
        assertFalse(visible(R.id.edt_search))
        assertEquals(2, names().size)
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun longPressSharesMarkedCopiesAndUnmarkingAllEndsShareMode() {
        // The files are put in list order, so index i matches row i.
        val files = open("a.wav", "b.wav").sortedBy { names().indexOf(it.name) }
        // A long press enters share mode: the share icon replaces the search icon, and the pressed
        // row is marked.
        row(0).performLongClick()
        assertTrue(visible(R.id.img_share))
        assertFalse(visible(R.id.img_search))
        assertTrue(isMarked(0))
        // In share mode, a tap marks the row, and the dialog stays open.
        row(1).performClick()
        assertTrue(isMarked(1))
        assertTrue(dialog.isShowing)

        dialog.findViewById<View>(R.id.img_share).performClick()
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        // Share sends every marked copy, as FileProvider URIs in row order.
        assertEquals(files.map { uri(it) }, share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))

        // Unmarking both rows ends share mode, so the next tap loads a copy again and closes the
        // dialog.
        row(0).performClick()
        row(1).performClick()
        assertFalse(isMarked(0) || isMarked(1))
        assertFalse(visible(R.id.img_share))
        assertTrue(visible(R.id.img_search))
        row(1).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun backEndsShareModeAndClearsMarks() {
        val files = open("a.wav", "b.wav").sortedBy { names().indexOf(it.name) }
        row(0).performLongClick()
        // Back in share mode leaves the mode and clears the marks, but keeps the dialog open.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        assertFalse(visible(R.id.img_share))
        assertFalse(isMarked(0))

        row(1).performLongClick()
        dialog.findViewById<View>(R.id.img_share).performClick()
        // Only row 1 is shared, so the mark that back cleared did not come back.
        assertEquals(listOf(uri(files[1])), shadowOf(activity).nextStartedActivity.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun swipeLeftDeletesOnYesKeepsOnNoAndTellsOfMissingFile() {
        val files = open("a.wav", "b.wav").sortedBy { names().indexOf(it.name) }
        // A left swipe asks first. No closes the question and keeps both the file and its row.
        swipe(0, ItemTouchHelper.LEFT)
        var delete = ShadowDialog.getLatestDialog() as DeleteDialog
        delete.findViewById<View>(R.id.btn_no).performClick()
        assertFalse(delete.isShowing)
        assertTrue(files[0].exists())
        assertEquals(2, names().size)

        swipe(0, ItemTouchHelper.LEFT)
        delete = ShadowDialog.getLatestDialog() as DeleteDialog
        // Yes deletes the file, shows the success toast and drops the row.
        delete.findViewById<View>(R.id.btn_yes).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(files[0].exists())
        assertEquals(activity.getString(R.string.successfully), toast())
        assertEquals(listOf(files[1].name), names())

        // The file is removed outside the dialog. Yes then reports the missing file, and the row
        // stays.
        files[1].delete()
        swipe(0, ItemTouchHelper.LEFT)
        (ShadowDialog.getLatestDialog() as DeleteDialog).findViewById<View>(R.id.btn_yes).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.file_not_exist), toast())
        assertEquals(listOf(files[1].name), names())
    }

    @Test
    fun deletedCopyStaysGoneAfterSearchAndBack() {
        open("a.wav", "b.wav")
        val deleted = names()[0]
        swipe(0, ItemTouchHelper.LEFT)
        (ShadowDialog.getLatestDialog() as DeleteDialog).findViewById<View>(R.id.btn_yes).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Both the filtered list and the full list lack the deleted copy, so a delete also updates
        // the list that back restores.
        dialog.findViewById<View>(R.id.img_search).performClick()
        dialog.findViewById<EditText>(R.id.edt_search).setText(".wav")
        assertFalse(deleted in names())
        dialog.onBackPressed()
        assertEquals(1, names().size)
        assertFalse(deleted in names())
    }

    @Test
    fun rowsBelowADeletedOneAnswerForThemselves() {
        // Three rows; deleting the first moves the other two up to positions 0 and 1.
        open("a.wav", "b.wav", "c.wav")
        swipe(0, ItemTouchHelper.LEFT)
        (ShadowDialog.getLatestDialog() as DeleteDialog).findViewById<View>(R.id.btn_yes).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val model = (list().adapter as SpeedAdapter).arrayModel
        row(1).performLongClick()
        // The long press on row 1 marked the second model and the tap on row 0 marked the first,
        // so each row acts on its current position, not the one it had before the delete.
        assertEquals(listOf(false, true), model.map { it.isChoose })
        row(0).performClick()
        assertEquals(listOf(true, true), model.map { it.isChoose })
    }

    @Test
    fun swipeRightPlaysCopyInAnotherAppAndKeepsRow() {
        val files = open("a.wav")
        // A right swipe opens a chooser to view the copy in another app, and the row is not
        // removed.
        swipe(0, ItemTouchHelper.RIGHT)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(uri(files[0]), chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)
        assertEquals(1, names().size)
    }

    @Test
    fun ringtoneButtonSetsRingtoneOnYesWhenAllowed() {
        allowWriteSettings(activity, true)
        open("a.wav")
        row(0).findViewById<View>(R.id.img_ringtone).performClick()
        var ringtone = ShadowDialog.getLatestDialog() as RingtoneDialog
        // No closes the question without any toast.
        ringtone.findViewById<View>(R.id.btn_no).performClick()
        assertFalse(ringtone.isShowing)
        assertEquals(null, toast())

        row(0).findViewById<View>(R.id.img_ringtone).performClick()
        ringtone = ShadowDialog.getLatestDialog() as RingtoneDialog
        // Yes sets the ringtone, shows the success toast and leaves the speed dialog open.
        ringtone.findViewById<View>(R.id.btn_yes).performClick()
        assertFalse(ringtone.isShowing)
        assertEquals(activity.getString(R.string.successfully), toast())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun ringtoneButtonAsksForWriteSettingsWhenNotAllowed() {
        allowWriteSettings(activity, false)
        open("a.wav")
        row(0).findViewById<View>(R.id.img_ringtone).performClick()
        var permission = ShadowDialog.getLatestDialog() as PermissionDialog
        // With write-settings refused, the ringtone button opens the permission dialog; Deny
        // answers with the refusal toast.
        permission.findViewById<View>(R.id.btn_deny).performClick()
        assertEquals(activity.getString(R.string.write_setting_deny), toast())

        row(0).findViewById<View>(R.id.img_ringtone).performClick()
        permission = ShadowDialog.getLatestDialog() as PermissionDialog
        // Allow closes the permission dialog and opens the system's write-settings screen.
        permission.findViewById<View>(R.id.btn_allow).performClick()
        assertFalse(permission.isShowing)
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
