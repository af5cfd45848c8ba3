// Stand-in for the Baidu OCR UI camera screen: takes one picture with the (stand-in) camera into the
// file named by the outputFilePath extra and finishes with RESULT_OK.
package com.baidu.ocr.ui.camera

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import java.io.File

class CameraActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra("outputFilePath") ?: return finish()
        val capture = ImageCapture.Builder().build()
        val back = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()
        ProcessCameraProvider.getInstance(this).get().bindToLifecycle(this, back, capture)
        val options = ImageCapture.OutputFileOptions.Builder(File(path)).build()
        capture.takePicture(options, ContextCompat.getMainExecutor(this), object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                setResult(RESULT_OK)
                finish()
            }

            override fun onError(exception: ImageCaptureException) {
                finish()
            }
        })
    }
}
