// Stand-in for RxPermissions (RxJava 1 flavour): asks the system for missing permissions through a headless fragment.
package com.tbruyelle.rxpermissions

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import rx.Observable
import rx.subjects.PublishSubject

class RxPermissions(private val activity: Activity) {

    /** Emits whether all [permissions] are granted, asking the system for those that are not. */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        if (granted(activity, permissions)) return@defer Observable.just(true)
        val asker = Asker()
        (activity as FragmentActivity).supportFragmentManager.beginTransaction().add(asker, "RxPermissions").commitNow()
        asker.requestPermissions(permissions, 42)
        asker.answer
    }

    class Asker : Fragment() {
        val answer: PublishSubject<Boolean> = PublishSubject.create()

        @Suppress("OVERRIDE_DEPRECATION")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // The answer is the system's own check, not the dialog's result array.
            answer.onNext(granted(requireContext(), permissions))
            answer.onCompleted()
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        private fun granted(context: android.content.Context, permissions: Array<out String>) = permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
