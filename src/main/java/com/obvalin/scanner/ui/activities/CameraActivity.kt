/*
 * Shows a back-camera preview and turns a captured or picked image into input for a scan page or a
 * translation upload. Once the camera and storage permissions are granted, the CameraX provider is
 * fetched on the main executor, and a Preview plus an ImageCapture are bound to the activity's
 * lifecycle. Captures are written to a disk-cache file through a single-thread executor. Depending
 * on imageType, a capture is rotated, compressed straight away, or first passed through a UCrop
 * screen whose result returns via onActivityResult. processCapturedImage compresses on an IO
 * thread and then either opens ScanActivity with the path and type, or keeps the path and uploads
 * it through OssManager.
 */
package com.obvalin.scanner.ui.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Surface

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat

import com.obvalin.bidaai.utils.ClickGuard

import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.bidaai.utils.DateFormatter
import com.obvalin.bidaai.utils.LogUtils
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.manager.UCropManager
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.tools.DateUtils
import com.luck.picture.lib.tools.PictureFileUtils
import com.luck.picture.lib.tools.SdkVersionUtils
import com.obvalin.scanner.R
import com.obvalin.scanner.common.ScanConstant
import com.obvalin.scanner.common.TransConstant
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.thread.PictureThreadUtils
import com.tbruyelle.rxpermissions.RxPermissions
import com.yalantis.ucrop.UCrop

import com.google.common.util.concurrent.ListenableFuture

import app.ocr.BitmapUtils
import imaging.ImageEngine

import kotlinx.android.synthetic.main.fragment_main_camera.*

import app.oss.OssManager

import java.io.File
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraActivity : BaseActivity(), View.OnClickListener {

    /**
     * Scan mode, compared against the names of ScanConstant and TransConstant entries; it stays
     * null when no extras bundle arrives, so no hint branch matches and the card switch does
     * nothing.
     */
    private var imageType: String? = null
    /**
     * Path handed to the upload; it is set just before each uploadTranslationImage call, which
     * dereferences it with !!.
     */
    private var imagePath: String? = null
    private var lastImageType: String? = null
    /**
     * Set in initView and shared by both picker flows, so it must be initialised before either
     * button can be used.
     */
    private lateinit var mWindowAnimationStyle: PictureWindowAnimationStyle
    private var pictureStyle: PictureParameterStyle? = null
    private var cropStyle: PictureCropParameterStyle? = null

    /**
     * Whether this and cameraExecutor are initialised serves as the "camera set up" flag in the
     * permission handlers and in onDestroy.
     */
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    /**
     * Built once and reused across rebinds; it is null until the provider is ready, so takePicture
     * through the safe call does nothing before then.
     */
    private var imageCapture: ImageCapture? = null
    private var camera: Camera? = null
    private lateinit var cameraExecutor: ExecutorService

    override fun hasToolbarBackground(): Boolean {
        return true
    }

    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        if (bundle == null) return
        // Falls back to advanced_general when the bundle exists but lacks the key.
        imageType = bundle.getString("IMAGE_TYPE", ScanConstant.advanced_general.name)
    }

    override fun getLayoutId(): Int = R.layout.fragment_main_camera

    override fun initView() {
        // The permission answer arrives asynchronously, so the rest of initView runs before the
        // camera is bound.
        requestCameraPermission()
        mWindowAnimationStyle = PictureWindowAnimationStyle().also {
            it.ofAllAnimation(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out)
        }
        initCropStyle()
        setupClickListeners()
        updateScanHint()
    }

    private fun requestCameraPermission() {
        RxPermissions(this)
            .request("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
            .subscribe { onCameraPermissionResult(it) }
    }

    private fun onCameraPermissionResult(granted: Boolean) {
        if (granted) {
            // Initialises only when a piece is missing, so a repeated grant neither makes a second
            // executor nor registers a second listener.
            if (!::cameraProviderFuture.isInitialized || !::cameraExecutor.isInitialized) {
                initCameraProvider()
            }
        } else {
            showPermissionDialog("照相、存储")
        }
    }

    private fun initCropStyle() {
        pictureStyle = PictureParameterStyle()
        // The last argument reads a flag from the style created on the line above, so these two
        // assignments must keep this order.
        cropStyle = PictureCropParameterStyle(
            ContextCompat.getColor(this, R.color.gray),
            ContextCompat.getColor(this, R.color.gray),
            Color.parseColor("#393a3e"),
            ContextCompat.getColor(this, R.color.white),
            pictureStyle!!.isChangeStatusBarFontColor
        )
    }

    private fun initCameraProvider() {
        // Each piece is guarded separately, so a half-finished setup is completed without
        // replacing what already exists.
        if (!::cameraExecutor.isInitialized) {
            cameraExecutor = Executors.newSingleThreadExecutor()
        }
        if (!::cameraProviderFuture.isInitialized) {
            cameraProviderFuture = ProcessCameraProvider.getInstance(mContext)
            // The listener runs on the main executor because binding and setSurfaceProvider touch
            // the view and the lifecycle owner.
            cameraProviderFuture.addListener({ onCameraProviderReady() }, ContextCompat.getMainExecutor(mContext))
        }
    }

    private fun onCameraProviderReady() {
        // get() is called only from the completion listener, so the future has already finished
        // here.
        val cameraProvider = cameraProviderFuture.get()
        bindCameraUseCases(cameraProvider)
    }

    private fun bindCameraUseCases(cameraProvider: ProcessCameraProvider) {
        val preview: Preview = Preview.Builder()
            .build()
        val cameraSelector: CameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build()
        preview.setSurfaceProvider(previewView.surfaceProvider)
        // A rebind keeps the existing ImageCapture, so any capture reference held elsewhere stays
        // the bound one.
        if (imageCapture == null) {
            imageCapture = ImageCapture.Builder()
                .setTargetRotation(Surface.ROTATION_0)
                .setCaptureMode(0)
                .setTargetAspectRatio(1)
                .build()
        }
        // Binding to this activity lets CameraX open and close the camera with the lifecycle;
        // onDestroy also unbinds explicitly.
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture, preview)
    }

    private fun updateScanHint() {
        // Sets the frame shape on srv and the hint text on atv for the current type, and card
        // front sides also reveal the side switch; for example idcard_front shows the switch, uses
        // a non-square frame and the normal hint. Back-side types, id_photo and unknown or null
        // types fall to the else branch and keep the layout defaults.
        when (imageType) {
            ScanConstant.vehicle_license_front.name -> {
                tv_card_switch.visibility = View.VISIBLE
                tv_card_switch.text = "切换到副页"
                srv.setIsSquare(false)
                atv.text = getString(R.string.scan_toast_normal)
            }
            ScanConstant.driving_license.name,
            ScanConstant.bankcard.name,
            -> {
                srv.setIsSquare(false)
                atv.text = getString(R.string.scan_toast_normal)
            }
            ScanConstant.idcard_front.name -> {
                tv_card_switch.visibility = View.VISIBLE
                tv_card_switch.text = "切换到国徽页"
                srv.setIsSquare(false)
                atv.text = getString(R.string.scan_toast_normal)
            }
            ScanConstant.general_basic.name,
            TransConstant.translation.name,
            ScanConstant.handwriting.name,
            ScanConstant.qrcode.name,
            -> {
                srv.setIsSquare(true)
                atv.text = getString(R.string.scan_toast_normal)
            }
            ScanConstant.plant.name,
            ScanConstant.animal.name,
            -> {
                srv.setIsSquare(false)
                atv.text = getString(R.string.scan_toast_universal)
            }
            ScanConstant.vat_invoice.name -> {
                srv.setIsSquare(false)
                atv.text = getString(R.string.scan_toast_invoice)
            }
            ScanConstant.advanced_general.name -> {
                srv.setIsSquare(true)
                atv.text = getString(R.string.scan_toast_normal)
            }
            else -> Unit
        }
    }

    private fun setupClickListeners() {
        // Back closes the screen directly, while the other buttons go through onClick and its
        // fast-click guard.
        iv_back.setOnClickListener { finishOnBack(it) }
        tv_record.setOnClickListener(this)
        tv_take_photo.setOnClickListener(this)
        tv_album.setOnClickListener(this)
        tv_card_switch.setOnClickListener(this)
    }

    private fun finishOnBack(view: View) {
        this.finish()
    }

    /**
     * Wraps the path in a LocalMedia that has its cut path (and Android Q path) set to the same
     * file, then compresses it off the main thread and routes the result by imageType.
     */
    private fun processCapturedImage(cutPath: String) {
        val localMedia = LocalMedia(cutPath, 0, false, 1, 0, PictureMimeType.ofImage())
        localMedia.setCutPath(cutPath)
        if (SdkVersionUtils.checkedAndroid_Q()) {
            localMedia.setAndroidQToPath(cutPath)
        }
        // Posted with runOnUiThread so that the loading view can be shown whichever thread calls
        // in.
        runOnUiThread { showLoadingFromUi() }
        // The compressed copy gets a fresh timestamped name with the IMG_CMP_ prefix and a .jpeg
        // suffix.
        val outputCameraPath = DateUtils.getCreateFileName("IMG_CMP_")
        val cameraFileName = "$outputCameraPath.jpeg"
        PictureThreadUtils.executeByIo(object : PictureThreadUtils.SimpleTask<List<File>>() {
            override fun onFail(t: Throwable?) {
                super.onFail(t)
                this@CameraActivity.hideLoading()
            }

            override fun doInBackground(): List<File> {
                // One input gives one output entry, which onSuccess reads as files[0];
                // compressPath is used when set, otherwise the original path.
                return Luban.with(mContext).loadMediaData<LocalMedia>(arrayListOf(localMedia)).ignoreBy(200).isCamera(false).setCompressQuality(80)
                    .setTargetDir(null).setFocusAlpha(false).setNewCompressFileName(cameraFileName).get()
                    .map { File(it.compressPath ?: it.path) }
            }

            override fun onSuccess(files: List<File>) {
                val bundle = Bundle()
                bundle.putString("image_path", files[0].path)
                bundle.putString("image_type", imageType)
                // Translation keeps the loading view up and moves on to the upload; every other
                // type hides it and opens ScanActivity with the image_path and image_type keys.
                if (imageType == TransConstant.translation.name) {
                    imagePath = files[0].path
                    this@CameraActivity.showLoading("加载中...")
                    uploadTranslationImage()
                } else {
                    this@CameraActivity.hideLoading()
                    this@CameraActivity.openActivity(ScanActivity::class.java, bundle)
                }
            }
        })
    }

    private fun showLoadingFromUi() {
        showLoading("加载中...")
    }

    private fun uploadTranslationImage() {
        val ossManager = OssManager.getInstance()
        // When getInstance returns null, nothing is uploaded and the loading view set by the
        // caller stays shown.
        if (ossManager != null) {
            ossManager.uploadImage(imageType!!, imagePath!!)
            ossManager.setUploadListener(object : OssManager.UploadListener {
                override fun onUploadSuccess(netImgUrl: String?) {
                }

                // Failures may arrive off the main thread, so hiding the loader and showing the
                // error are posted to the UI thread.
                override fun onUploadFailed(errorInfo: String) {
                    runOnUiThread {
                        hideLoading()
                        showToast(errorInfo)
                    }
                }
            })
        }
    }

    /**
     * Unlike the take-photo handler, a missing camera setup here starts initialisation, shows the
     * retry message and still opens the gallery.
     */
    private fun onAlbumPermissionResult(granted: Boolean) {
        if (granted) {
            if (!::cameraProviderFuture.isInitialized || !::cameraExecutor.isInitialized) {
                initCameraProvider()
                showLoading("出了点小差错儿~ 请再试一边")
            }
            val isAlbum = imageType == ScanConstant.id_photo.name && imageType == TransConstant.translation.name
            // The gallery is opened in single-selection mode with compression enabled, and its
            // pick returns through onActivityResult under CHOOSE_REQUEST.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_WeChat_style)
                .isWeChatStyle(true).isCamera(false).isZoomAnim(isAlbum).isEnableCrop(isAlbum)
                .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                .cutOutQuality(80).freeStyleCropEnabled(true).scaleEnabled(isAlbum).rotateEnabled(false).isDragFrame(isAlbum)
                .withAspectRatio(2, 4).isCompress(true).compressFocusAlpha(false).minimumCompressSize(200).compressQuality(60)
                .synOrAsy(true).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).selectionMode(PictureConfig.SINGLE).imageEngine(ImageEngine.getInstance()).forResult(PictureConfig.CHOOSE_REQUEST)
        } else {
            showPermissionDialog("照相、存储")
        }
    }

    /**
     * Captures a photo into the disk cache once the permissions are granted and routes the saved
     * file by imageType.
     */
    private fun onTakePhotoPermissionResult(granted: Boolean) {
        if (granted) {
            // When the camera was never set up, this starts it, shows the retry message and
            // returns, so the user has to tap again once the provider is bound.
            if (!::cameraProviderFuture.isInitialized || !::cameraExecutor.isInitialized) {
                initCameraProvider()
                showLoading("出了点小差错儿~ 请再试一边")
                return
            }
            showLoading("加载中...")
            val outputLocalPath = PictureFileUtils.getDiskCacheDir(mContext)
            // The file name comes from the current time, giving each capture its own file in the
            // cache directory.
            val file = File(outputLocalPath, "${DateFormatter.formatFileTimestamp(Date())}.jpeg")
            val outputFileOptions: ImageCapture.OutputFileOptions = ImageCapture.OutputFileOptions.Builder(file).build()
            // The callback runs on cameraExecutor, which is why every branch below posts its UI
            // work with runOnUiThread.
            imageCapture?.takePicture(outputFileOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // Starts as the raw capture and is replaced by the straightened copy when
                    // id_photo needs rotation.
                    var localPath: String = file.path
                    when (imageType) {
                        ScanConstant.id_photo.name -> {
                            runOnUiThread {
                                // Photos with a stored rotation are straightened and re-saved before use
                                val degree = BitmapUtils.readPictureDegree(file.path)
                                // A degree of 0 keeps the original file; any other value decodes,
                                // rotates and saves a new IMG_ROTATE_ file whose path is used
                                // instead.
                                if (degree != 0) {
                                    val bitmap = BitmapUtils.rotateBitmap(
                                        BitmapUtils.decodeBitmap(file.path, mContext), degree
                                    )
                                    val name = "IMG_ROTATE_${DateFormatter.formatFileTimestamp(Date())}.jpeg"
                                    localPath = BitmapUtils.saveBitmap2Cache(mContext, bitmap, name)
                                }
                                hideLoading()
                                processCapturedImage(localPath)
                            }
                        }
                        // Translation skips cropping and goes straight to compression; the loading
                        // view stays up for the upload.
                        TransConstant.translation.name -> {
                            runOnUiThread { processCapturedImage(localPath) }
                        }
                        else -> runOnUiThread {
                            hideLoading()
                            PictureSelector.create(this@CameraActivity)
                                .setPictureStyle(pictureStyle)
                                .setPictureCropStyle(cropStyle)
                                .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                                .imageEngine(ImageEngine.getInstance())
                                .isZoomAnim(true)
                                .isEnableCrop(true)
                                .withAspectRatio(2, 4)
                                .cutOutQuality(80)
                                .freeStyleCropEnabled(true)
                                .scaleEnabled(true)
                                .rotateEnabled(false)
                                .isDragFrame(true)
                            // The crop screen takes the options set above; its result comes back as request 1
                            val cropFile = File(PictureFileUtils.getDiskCacheDir(mContext), "IMG_CROP_${file.name}")
                            // The cropped image goes to a separate IMG_CROP_ file beside the
                            // capture, so the raw photo is not overwritten.
                            UCrop.of(Uri.fromFile(File(localPath)), Uri.fromFile(cropFile))
                                .withOptions(UCropManager.basicOptions(this@CameraActivity)).start(this@CameraActivity, 1)
                        }
                    }
                }

                override fun onError(exception: ImageCaptureException) {
                    // The error is logged, then the loader is hidden and a retry toast is shown on
                    // the UI thread.
                    LogUtils.e(exception)
                    runOnUiThread {
                        hideLoading()
                        showToast("拍照失败，请再试一下")
                    }
                }
            })
        } else {
            showPermissionDialog("照相、存储")
        }
    }

    /**
     * Dispatches on resultCode first; any other result, such as a cancelled crop or pick, is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                // 1: crop result, 188: gallery selection result
                when (requestCode) {
                    1 -> {
                        if (data != null) {
                            val output = UCrop.getOutput(data)
                            val resultPath = output?.path
                            // The cropped file re-enters processCapturedImage, so crops follow the
                            // same compress-then-scan-or-upload path as other captures.
                            processCapturedImage(resultPath!!)
                        }
                    }
                    PictureConfig.CHOOSE_REQUEST -> {
                        val resultList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                        // Single-selection mode means the first entry is the picked image, and its
                        // realPath is what gets passed on.
                        val localMedia = resultList[0]
                        val bundle = Bundle()
                        bundle.putString("image_path", localMedia.realPath)
                        bundle.putString("image_type", imageType)
                        // Gallery picks for translation are uploaded as picked, without the
                        // compression step used for captures.
                        if (imageType == TransConstant.translation.name) {
                            showLoading("加载中...")
                            imagePath = localMedia.realPath
                            uploadTranslationImage()
                        } else {
                            openActivity(ScanActivity::class.java, bundle)
                        }
                    }
                    else -> Unit
                }
            }
            UCrop.RESULT_ERROR -> {
                showToast("裁剪失败，请再试一下")
            }
        }
    }

    override fun onClick(view: View?) {
        // ClickGuard drops rapid repeat taps before any branch runs.
        if (ClickGuard.isFastClick(view)) return
        when (view?.id) {
            com.obvalin.scanner.stzj.R.id.tv_card_switch -> {
                if (imageType != null) {
                    // Flips between the front and back of a vehicle license or ID card and
                    // relabels the button; for example idcard_front becomes idcard_back. Other
                    // types are left as they are, and the frame and hint set by updateScanHint are
                    // not recomputed.
                    when (imageType) {
                        ScanConstant.vehicle_license_front.name -> {
                            imageType = ScanConstant.vehicle_license_back.name
                            tv_card_switch.text = "切换到主页"
                        }
                        ScanConstant.vehicle_license_back.name -> {
                            imageType = ScanConstant.vehicle_license_front.name
                            tv_card_switch.text = "切换到副页"
                        }
                        ScanConstant.idcard_front.name -> {
                            imageType = ScanConstant.idcard_back.name
                            tv_card_switch.text = "切换到人像面"
                        }
                        ScanConstant.idcard_back.name -> {
                            imageType = ScanConstant.idcard_front.name
                            tv_card_switch.text = "切换到国徽面"
                        }
                    }
                    lastImageType = imageType
                }
            }
            // The record button has a listener but no action.
            com.obvalin.scanner.stzj.R.id.tv_record -> { }
            com.obvalin.scanner.stzj.R.id.tv_album -> {
                // Permissions are requested again on each tap, so a grant given later in the
                // session still reaches the handler.
                RxPermissions(this)
                    .request("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                    .subscribe { onAlbumPermissionResult(it) }
            }
            com.obvalin.scanner.stzj.R.id.tv_take_photo -> {
                RxPermissions(this)
                    .request("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                    .subscribe { onTakePhotoPermissionResult(it) }
            }
        }
    }

    override fun onDestroy() {
        // Teardown runs only when both pieces exist; unbindAll releases the camera and shutdownNow
        // stops any capture work still queued on the executor.
        if (::cameraProviderFuture.isInitialized && ::cameraExecutor.isInitialized) {
            cameraProviderFuture.get().unbindAll()
            cameraExecutor.shutdownNow()
        }
        super.onDestroy()
    }

    companion object {
    }
}
