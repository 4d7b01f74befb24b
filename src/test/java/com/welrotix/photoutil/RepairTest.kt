/*
 * Runs each photo service from its Home entry against the stub server: the picker, the crop, the
 * gold check, the repair request and the result screen. open grants the camera and storage
 * permissions, launches the app, waits for the user's gold and taps an entry. pick answers the
 * pending content request with a generated PNG, and pickAndCrop confirms the crop in PhotoPreView.
 * The flow then goes to EnterRepair and, on confirm, to RepairSuccess. The server's gold and
 * latest repair type are read directly through ApiStore to show what each repair charged. Per the
 * assertions, repair types 3 and 1 cost ten gold and type 2 is free.
 */
package com.welrotix.photoutil

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.isseiaoki.simplecropview.CropImageView
import com.welrotix.photoutil.network.ApiStore
import com.welrotix.photoutil.network.MapToRespBody
import com.welrotix.photoutil.ui.home.HomeVP
import com.welrotix.photoutil.ui.home.HomeViewModel
import com.welrotix.photoutil.ui.login.Login
import com.welrotix.photoutil.ui.photo.AIRepair
import com.welrotix.photoutil.ui.photo.ArtificialRepair
import com.welrotix.photoutil.ui.photo.ColorRepair
import com.welrotix.photoutil.ui.photo.EnterRepair
import com.welrotix.photoutil.ui.photo.PhotoPreView
import com.welrotix.photoutil.ui.photo.Repair
import com.welrotix.photoutil.ui.photo.RepairSuccess
import com.welrotix.photoutil.ui.photo.RepairViewModel
import com.welrotix.photoutil.ui.topup.TopUp
import com.welrotix.photoutil.utils.UserHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.ByteArrayOutputStream
import java.io.File

/** Photo repair, colourise, AI repair and artificial repair, from Home against the stub server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class RepairTest : AppTest() {
    /**
     * Server.signIn gives 20 gold according to the waits below, so spent = 2 leaves 0.
     */
    private fun signIn(spent: Int = 0) {
        Server.signIn()
        repeat(spent) { spendTen() }
    }

    /**
     * A type-3 repair costs ten gold on the server (20 becomes 10 in the first test).
     */
    private fun spendTen() = assertTrue(runBlocking {
        ApiStore.get().repair(MapToRespBody.get(mapOf("quniuKey" to "avatar.png", "type" to "3")))
    }.success)

    private fun serverGold() = runBlocking { ApiStore.get().userInfo(MapToRespBody.get()) }.data!!.gold
    /**
     * The type of the first entry in the repair history; each test compares it after only one
     * repair.
     */
    private fun lastType() = runBlocking { ApiStore.get().imgBefore(MapToRespBody.get()) }.data!!.list!!.first().type
    /**
     * Keyed to the activity, so it returns the ViewModel instance stored for this activity.
     */
    private fun homeVM() = ViewModelProvider(activity).get(HomeViewModel::class.java)
    private fun repairVM() = ViewModelProvider(activity).get(RepairViewModel::class.java)

    /** Launches signed in (or not) and taps a Home entry. */
    private fun open(entry: Int, gold: Int? = null) {
        UserHelper.setIsAccept(false)
        shadowOf(App.instance).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        launch()
        // Waiting for the loaded gold ensures the screens' gold checks see the real balance rather
        // than an empty user.
        if (gold != null) waitFor("user info") { homeVM().userInfo.value?.gold == gold }
        waitFor("home entries") { activity.findViewById<View>(entry) != null }
        click(activity.findViewById<View>(entry)!!)
    }

    private fun backHome() {
        // Presses back until Home is on top, each time waiting for the top screen to change
        // identity.
        while (top() !is HomeVP) {
            val from = top()
            activity.onBackPressed()
            waitFor("back") { top() !== from }
        }
    }

    private fun picture(w: Int, h: Int): Uri {
        val file = File(activity.cacheDir, "pick${w}x$h.png")
        // A solid-colour bitmap, so only its size matters when crops are checked.
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 60, 40)) }
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** The picker must have been asked for; answers it with the picture. */
    private fun pick(uri: Uri) {
        // Robolectric removes the intent as it returns it, so a later call reports only newer
        // launches.
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.action)
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    /** From the picker to EnterRepair: pick, check the crop mode, crop. */
    private fun pickAndCrop(uri: Uri, mode: CropImageView.CropMode): EnterRepair {
        pick(uri)
        val preview = waitForTop<PhotoPreView>()
        assertEquals(mode, preview.view<CropImageView>(R.id.cropView).cropMode)
        click(preview.view(R.id.topbar_rightTxt))
        return waitForTop()
    }

    /**
     * Returns the pair (cost of this repair, user's gold) as shown on EnterRepair.
     */
    private fun texts(f: EnterRepair) = f.view<TextView>(R.id.tvConsumeGold).text.toString() to f.view<TextView>(R.id.tvMyGold).text.toString()

    private fun confirm(f: EnterRepair): RepairSuccess {
        click(f.view(R.id.btnOk))
        return waitForTop()
    }

    /**
     * Decodes the saved file and returns its (width, height); a null file throws.
     */
    private fun decoded(file: File?) = file!!.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.let { it.width to it.height }

    private fun dialogText(d: Dialog, id: Int) = d.findViewById<TextView>(id)!!.text.toString()

    /**
     * Draws the view into a bitmap of its own size and reads one pixel, which lets the test see
     * content change without comparing drawables.
     */
    private fun pixel(v: View, x: Int, y: Int): Int {
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        return bmp.getPixel(x, y)
    }

    /**
     * Unlike the profile helper, this takes the first Button whose text contains the search
     * string.
     */
    private fun Dialog.button(text: String): View =
        ArrayList<View>().also { window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first { it is Button }

    @Test
    fun photoRepairFromPickToSavedResult() {
        signIn()
        open(R.id.cvPhotoRepairHot, gold = 20)
        val repair = waitForTop<Repair>()
        val count = runBlocking { ApiStore.get().processCount(MapToRespBody.get()) }.data
        waitFor("repair count") { repair.view<TextView>(R.id.tvRepairCount).text.toString() == count }
        assertEquals("10", repair.view<TextView>(R.id.tvGold).text.toString())
        val civs = listOf(R.id.civ1, R.id.civ2, R.id.civ3, R.id.civ4).map { repair.view<ImageView>(it) }
        // The first sample thumbnail starts selected at full alpha and the others are dimmed to
        // 0.4.
        assertEquals(listOf(1f, .4f, .4f, .4f), civs.map { it.alpha })
        val bv = repair.view<View>(R.id.bv)
        // Samples the left edge at mid-height; choosing the third sample must change it.
        val before = pixel(bv, 5, bv.height / 2)
        click(civs[2])
        assertEquals(listOf(.4f, .4f, 1f, .4f), civs.map { it.alpha })
        assertNotEquals(before, pixel(bv, 5, bv.height / 2))

        click(repair.view(R.id.btnRepair))
        val enter = pickAndCrop(picture(60, 40), CropImageView.CropMode.FREE)
        assertEquals("10" to "20", texts(enter))
        // Inserts are numbered from this seed, and the stream registered for .../1 records the
        // bytes saved to the gallery, checked below for width 60.
        shadowOf(activity.contentResolver).setNextDatabaseIdForInserts(0)
        val gallery = ByteArrayOutputStream()
        shadowOf(activity.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), gallery)
        val done = confirm(enter)
        assertEquals(10, serverGold())
        assertEquals(3, lastType())
        waitFor("gold on screen") { activity.findViewById<TextView>(R.id.tvAmount)!!.text.toString() == "10" }
        // A FREE crop of the 60×40 picture keeps its full size.
        assertEquals(60 to 40, decoded(repairVM().processFile))

        waitFor("saved") { done.view<TextView>(R.id.tvSave).text.toString() == "已保存至相册" && gallery.size() > 0 }
        assertEquals(60, BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size()).width)
        val result = done.view<ImageView>(R.id.sdvImg)
        waitFor("pictures") { result.drawable != null && done.view<ImageView>(R.id.sdvImg1).drawable != null }
        val t = SystemClock.uptimeMillis()
        // Holding ivView hides the result image and changes the status text; releasing it shows
        // the result again.
        done.view<View>(R.id.ivView).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertEquals(View.GONE, result.visibility)
        assertEquals("松开查看处理后", done.view<TextView>(R.id.tvViewStatus).text.toString())
        done.view<View>(R.id.ivView).dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertEquals(View.VISIBLE, result.visibility)

        // Installing the package lets the share intent name it as its target.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mobileqq"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mobileqq" }
        })
        click(done.view(R.id.llShareQQ))
        val share = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.tencent.mobileqq" to Intent.ACTION_SEND, share.intent.`package` to share.intent.action)
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, Intent())
        // Returning RESULT_OK from the share activity produces the success toast.
        assertEquals("分享成功", toast())
        click(done.view(R.id.llShareWX))

        // Next goes straight to the picker, and the new picture reaches PhotoPreView with the
        // repair type unchanged.
        click(done.view(R.id.btnNext))
        val next = picture(40, 40)
        pick(next)
        assertEquals(next, waitForTop<PhotoPreView>().view<CropImageView>(R.id.cropView).sourceUri)
        assertEquals(RepairViewModel.RepairType.REPAIR_NORMAL, repairVM().repairType)
    }

    @Test
    fun colouriseCropsThreeByFourForNoGold() {
        signIn()
        open(R.id.cvPhotoRepairTime, gold = 20)
        click(waitForTop<ColorRepair>().view(R.id.btnRepair))
        val enter = pickAndCrop(picture(60, 40), CropImageView.CropMode.RATIO_3_4)
        assertEquals("0" to "20", texts(enter))
        confirm(enter)
        assertEquals(20, serverGold())
        assertEquals(2, lastType())
        // RATIO_3_4 on a 60×40 picture keeps the full height of 40 and a width of 40 × 3 / 4 = 30.
        assertEquals(30 to 40, decoded(repairVM().processFile))
    }

    @Test
    fun aiRepairIsTypeOne() {
        signIn()
        open(R.id.cvPhotoRepairHd, gold = 20)
        val ai = waitForTop<AIRepair>()
        assertEquals("10", ai.view<TextView>(R.id.tvGold).text.toString())
        click(ai.view(R.id.btnRepair))
        val enter = pickAndCrop(picture(40, 60), CropImageView.CropMode.FREE)
        assertEquals("10" to "20", texts(enter))
        val done = confirm(enter)
        assertEquals(10, serverGold())
        assertEquals(1, lastType())

        waitFor("gold on screen") { activity.findViewById<TextView>(R.id.tvAmount)!!.text.toString() == "10" }
        // With the user info cleared, Next still opens the picker; the repair button behaves
        // differently in repairWithoutUserInfoClosesWithoutPicker.
        homeVM().userInfo.value = null
        click(done.view(R.id.btnNext))
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun signedOutRepairsOpenLogin() {
        open(R.id.cvPhotoRepairHot)
        // Entry 0 means the screen already opened by open, so there is no tap on the first pass.
        for ((entry, screen) in listOf(0 to Repair::class, R.id.cvPhotoRepairTime to ColorRepair::class, R.id.cvPhotoRepairHd to AIRepair::class)) {
            if (entry != 0) click(activity.findViewById<View>(entry)!!)
            waitFor(screen.simpleName!!) { screen.isInstance(top()) }
            click(top()!!.view(R.id.btnRepair))
            waitForTop<Login>()
            backHome()
        }
    }

    @Test
    fun repairWithoutUserInfoClosesWithoutPicker() {
        signIn()
        open(R.id.cvPhotoRepairHot, gold = 20)
        for (entry in listOf(0, R.id.cvPhotoRepairHd)) {
            if (entry != 0) click(activity.findViewById<View>(entry)!!)
            waitFor("repair screen") { top() is Repair || top() is AIRepair }
            // Clearing the info after the screen opens makes the repair button show a toast and
            // close back to Home without launching the picker.
            homeVM().userInfo.value = null
            click(top()!!.view(R.id.btnRepair))
            assertEquals("程序异常", toast())
            waitForTop<HomeVP>()
            assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
        }
    }

    @Test
    fun tooLittleGoldOpensDialogToTopUp() {
        // Two ten-gold repairs take the 20 gold to 0 before launch.
        signIn(spent = 2)
        open(R.id.cvPhotoRepairHot, gold = 0)
        for (entry in listOf(0, R.id.cvPhotoRepairHd)) {
            if (entry != 0) click(activity.findViewById<View>(entry)!!)
            waitFor("repair screen") { top() is Repair || top() is AIRepair }
            click(top()!!.view(R.id.btnRepair))
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertEquals("金币不足", dialogText(dialog, R.id.dialogTipsTitle))
            // The dialog names the cost of 10 and the balance of 0, and no picker has been started
            // yet.
            assertEquals("本次操作需花费10金币，当前余额0金币", dialogText(dialog, R.id.dialogTipsContent))
            assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
            click(dialog.findViewById<View>(R.id.dialogTipsEnterBtn)!!)
            waitForTop<TopUp>()
            // The dialog's enter button opens TopUp and dismisses the dialog.
            assertTrue(!dialog.isShowing)
            backHome()
        }
    }

    @Test
    fun repairRefusedForGoldShowsServerMessage() {
        signIn()
        open(R.id.cvPhotoRepairHot, gold = 20)
        click(waitForTop<Repair>().view(R.id.btnRepair))
        val enter = pickAndCrop(picture(40, 40), CropImageView.CropMode.FREE)
        // Gold is spent on the server after EnterRepair showed 20, so the app's own check passes
        // and the server's refusal message is shown instead.
        spendTen()
        spendTen()
        click(enter.view(R.id.btnOk))
        waitFor("refusal") { toast() == "金币不足，请先充值" }
        assertTrue(top() is EnterRepair)
        assertEquals(0, serverGold())
    }

    @Test
    fun uploadRefusedShowsUploadFailed() {
        signIn()
        open(R.id.cvPhotoRepairHot, gold = 20)
        click(waitForTop<Repair>().view(R.id.btnRepair))
        val enter = pickAndCrop(picture(40, 40), CropImageView.CropMode.FREE)
        // A negative lifetime makes upload tokens already expired, so the upload fails; finally
        // restores 3600 for the following tests.
        StubServer.setUploadTokenLife(-60)
        try {
            click(enter.view(R.id.btnOk))
            waitFor("upload refusal") { toast() == "上传失败" }
        } finally {
            StubServer.setUploadTokenLife(3600)
        }
        assertTrue(top() is EnterRepair)
        // The upload failed before any charge, so the gold is still 20.
        assertEquals(20, serverGold())
    }

    @Test
    fun artificialRepairContactsByQQOrWeChat() {
        // Opened without signing in; this screen asks for no session.
        open(R.id.cvPhotoRepairJX)
        val screen = waitForTop<ArtificialRepair>()
        val civs = listOf(R.id.civ1, R.id.civ2, R.id.civ3, R.id.civ4).map { screen.view<ImageView>(it) }
        // Selecting the fourth sample gives it full alpha and dims the other three.
        click(civs[3])
        assertEquals(listOf(.4f, .4f, .4f, 1f), civs.map { it.alpha })
        waitFor("repair count") { screen.view<TextView>(R.id.tvRepairCount).text.isNotEmpty() }

        click(screen.view(R.id.btnWX))
        // The contact button copies an id to the clipboard and confirms with a toast.
        assertEquals("已复制到剪切板", toast())
        val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("wxid_example0000", clip.getItemAt(0).text.toString())

        click(screen.view(R.id.btnQQ))
        var dialog = ShadowDialog.getLatestDialog()
        click(dialog.button("确定"))
        // With the package absent, confirming shows a toast and opens a web page instead.
        assertEquals("请先安装QQ", toast())
        assertEquals(Uri.parse("https://im.qq.com"), shadowOf(activity).nextStartedActivity.data)
        assertTrue(!dialog.isShowing)

        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mobileqq"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mobileqq" }
        })
        click(screen.view(R.id.btnQQ))
        dialog = ShadowDialog.getLatestDialog()
        click(dialog.button("确定"))
        // Once the package is installed, confirming starts an ACTION_VIEW chat intent with the
        // contact number.
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100000000", chat.dataString)
    }
}
