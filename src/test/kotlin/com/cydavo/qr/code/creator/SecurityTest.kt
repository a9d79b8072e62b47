/*
 * Tests Security.verifyPurchase with a fresh 2048-bit RSA key pair: the public key is passed as
 * Base64 of its encoded form, and the JSON data is signed with SHA1withRSA. Only the matching key,
 * data and signature verify; changed, foreign, wrong or empty parts return false, and an
 * unreadable key throws IOException.
 */
package com.cydavo.qr.code.creator

import android.util.Base64
import com.cydavo.qr.code.creator.helpers.Security
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class SecurityTest {
    /**
     * A new key pair is made for each test instance, so no fixed key is needed.
     */
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val publicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
    private val data = """{"productId":"com.cydavo.qr.code.creator.generateqr","purchaseToken":"t"}"""
    private val signature = Signature.getInstance("SHA1withRSA").run {
        initSign(keys.private)
        update(data.toByteArray())
        Base64.encodeToString(sign(), Base64.NO_WRAP)
    }

    @Test
    fun aSignatureOfTheKeyVerifies() {
        assertTrue(Security.verifyPurchase(publicKey, data, signature))
    }

    @Test
    fun tamperedDataOrAnotherKeyDoNotVerify() {
        // Changing the token from t to u breaks verification even though the signature is
        // unchanged.
        assertFalse(Security.verifyPurchase(publicKey, data.replace("\"t\"", "\"u\""), signature))
        val otherKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().public
        assertFalse(Security.verifyPurchase(Base64.encodeToString(otherKey.encoded, Base64.NO_WRAP), data, signature))
        // A well-formed Base64 value that is not a signature of this data.
        assertFalse(Security.verifyPurchase(publicKey, data, "bm90IGEgc2lnbmF0dXJl"))
    }

    @Test
    fun emptyPartsDoNotVerify() {
        // An empty key, data or signature each return false rather than throwing.
        assertFalse(Security.verifyPurchase("", data, signature))
        assertFalse(Security.verifyPurchase(publicKey, "", signature))
        assertFalse(Security.verifyPurchase(publicKey, data, ""))
    }

    @Test(expected = IOException::class)
    fun anUnreadableKeyThrows() {
        // A non-empty key that cannot be read throws, where an empty one returns false.
        Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", data, signature)
    }
}
