/*
 * Holds three fixed policy page addresses (user agreement, privacy, license) in private vars that
 * are exposed only through read-only getters.
 */
package app.device

object PolicyUrls {
  private var userAgreementUrl = "https://policy.example/assets/policy/stzj/yhxy.html"

  private var privacyUrl = "https://policy.example/assets/policy/stzj/yszc.html"

  private var licenseAgreementUrl = "https://policy.example/assets/policy/stzj/zzxy.html"

  fun getUserAgreementUrl(): String {
    return userAgreementUrl
  }

  fun getPrivacyUrl(): String {
    return privacyUrl
  }

  fun getLicenseAgreementUrl(): String {
    return licenseAgreementUrl
  }
}
