/*
 * Only groups the five TestResult outcomes and holds no state.
 */
package at.sollaria.knowledgepulse.common

class TestProgress {
    enum class TestResult { PASS, FAIL, TIMEOUT_PASS, TIMEOUT_FAIL, NO_TEST }
}
