// Stand-in for CameraX core (a device): the "lens" writes the picture named by the system property
// camera.picture, else a plain grey JPEG.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor

/** A camera bound to a lifecycle. */
interface Camera

abstract class UseCase {
    internal var bound = false
}

class CameraSelector private constructor(val lensFacing: Int) {
    class Builder {
        private var lensFacing = LENS_FACING_BACK
        fun requireLensFacing(lensFacing: Int) = apply { this.lensFacing = lensFacing }
        fun build() = CameraSelector(lensFacing)
    }

    companion object {
        const val LENS_FACING_BACK = 1
    }
}

class Preview private constructor() : UseCase() {
    /** Receives the preview frames. */
    interface SurfaceProvider

    private var surfaceProvider: SurfaceProvider? = null

    /**
     * This stub only stores the provider and never delivers frames, unlike CameraX, which sends
     * preview frames to it once the use case is bound.
     */
    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    class Builder {
        fun build() = Preview()
    }
}

class ImageCaptureException(message: String?, cause: Throwable?) : Exception(message, cause)

class ImageCapture private constructor(
    private val rotation: Int, private val captureMode: Int, private val aspectRatio: Int
) : UseCase() {

    class Builder {
        private var rotation = 0
        private var captureMode = 1
        private var aspectRatio = 0
        fun setTargetRotation(rotation: Int) = apply { this.rotation = rotation }
        fun setCaptureMode(captureMode: Int) = apply { this.captureMode = captureMode }
        fun setTargetAspectRatio(aspectRatio: Int) = apply { this.aspectRatio = aspectRatio }
        fun build() = ImageCapture(rotation, captureMode, aspectRatio)
    }

    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(output: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /** Takes a picture into the options' file and calls back on [executor]. */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) = executor.execute {
        val error = try {
            if (!bound) throw IOException("ImageCapture is not bound to a camera")
            shoot(options.file)
            null
        } catch (e: Exception) {
            ImageCaptureException(e.message, e)
        }
        if (error == null) callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file)))
        else callback.onError(error)
    }

    private fun shoot(file: File) {
        val picture = System.getProperty("camera.picture")
        if (picture != null) {
            File(picture).copyTo(file, overwrite = true)
            return
        }
        // Portrait frame, 16:9 for RATIO_16_9 (1) else 4:3, turned for ROTATION_90/270 (1, 3).
        val long = 1280
        val short = if (aspectRatio == 1) 720 else 960
        val turned = rotation % 2 == 1
        val frame = Bitmap.createBitmap(if (turned) long else short, if (turned) short else long, Bitmap.Config.ARGB_8888)
        frame.eraseColor(Color.GRAY)
        // MAXIMIZE_QUALITY (0) writes at a higher JPEG quality than MINIMIZE_LATENCY (1).
        file.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, if (captureMode == 0) 95 else 80, it) }
    }
}
