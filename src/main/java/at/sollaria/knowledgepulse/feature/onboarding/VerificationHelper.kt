/*
 * Validates onboarding form input and returns the string resource of the first failing check, or
 * null. Each chain stops at the first non-null message, with username checks before password
 * checks.
 */
package at.sollaria.knowledgepulse.feature.onboarding

import android.util.Patterns
import at.sollaria.knowledgepulse.R

/** Input checks of the login/register form: the message to show, or null when the input is fine. */
object VerificationHelper {
    /**
     * Counted after trimming: "ab" fails, while " abc " passes.
     */
    private const val MIN_USERNAME_LENGTH = 3

    fun validateForgotPasswordInput(usernameEmail: CharSequence): Int? = checkUsername(usernameEmail)

    fun validateLoginInputs(usernameEmail: CharSequence, password: CharSequence): Int? =
            checkUsername(usernameEmail) ?: checkPassword(password)

    fun validateRegisterInputs(username: CharSequence, password: CharSequence): Int? =
            checkUsername(username)
                    ?: (if (!Patterns.EMAIL_ADDRESS.matcher(username.trim()).matches()) R.string.onboarding_error_email_invalid else null)
                    ?: checkPassword(password)

    private fun checkUsername(input: CharSequence): Int? = when {
        input.isBlank() -> R.string.onboarding_error_username_empty
        input.trim().length < MIN_USERNAME_LENGTH -> R.string.onboarding_error_input_too_short
        else -> null
    }

    /**
     * Only emptiness is checked; a password made of blanks counts as empty.
     */
    private fun checkPassword(input: CharSequence): Int? = if (input.isBlank()) R.string.onboarding_error_password_empty else null
}
