package at.sollaria.knowledgepulse.helpers

import java.security.MessageDigest

object SecureHashing {

    enum class HashAlgorithm(val digestName: String) { SHA1("SHA-1") }

    /** The password's digest as lower-case hex. */
    @JvmStatic
    fun getHashedPassword(password: String, algorithm: HashAlgorithm): String =
        MessageDigest.getInstance(algorithm.digestName).digest(password.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
