/*
 * View side of a scan: shows a possibly null result, or an error.
 */
package contract

import com.obvalin.scanner.mvp.model.ResultCardBean

interface ScanContract {
    fun showResult(result: ResultCardBean?)
    fun showError()
}
