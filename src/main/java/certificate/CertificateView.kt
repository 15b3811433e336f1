/*
 * Callbacks for a checkout view that receives certificate results.
 */
package certificate

import com.telvavik.deliveryguru.data.api.models.CertificateResponse

interface CertificateView {
    fun onCertificateApplied(response: CertificateResponse, animateMessage: Boolean)
    fun showCertificateError(e: Throwable)
}
