package app.ui.base

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Calls lazyLoad at most once per instance, and only after onActivityCreated has run and the
 * fragment is visible. Whichever of onActivityCreated or setUserVisibleHint comes last triggers it.
 */
abstract class LazyFragment : Fragment() {
    private var isDataLoaded = false
    private var isViewCreated = false

    // 抽象方法留给子类具体实现数据加载
    abstract fun lazyLoad()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isViewCreated = true
        tryLazyLoad()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        tryLazyLoad()
    }

    // 只加载一次数据
    private fun tryLazyLoad() {
        if (userVisibleHint && isViewCreated && !isDataLoaded) {
            lazyLoad()
            isDataLoaded = true
        }
    }

}
