package presenter

import contract.ScanContract

class ScanPresenter : BasePresenter<ScanContract>() {
    /** Asks the server to recognise the uploaded image (its URL) as the given scan type. */
    fun requestScan(imgUrl: String, type: String) =
        call(api.scan(imgUrl, type), { view?.showError() }) { view?.showResult(it) }
}
