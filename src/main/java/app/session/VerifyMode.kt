package app.session

/**
 * Passed to LoginCache.init; until then LoginCache uses DefaultMode.
 */
sealed class VerifyMode() {
  /**
   * 默认模式
   */
  class DefaultMode() : VerifyMode()

  class TokenMode protected constructor() : VerifyMode() {
    var token: String? = null
      private set
  }
}
