// Stand-in for com.google.android.libraries.identity.googleid (Sign in with Google options and its ID-token credential, a service not rebuilt).
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.CredentialOption
import androidx.credentials.CustomCredential

class GetGoogleIdOption(val serverClientId: String, val nonce: String?, val filterByAuthorizedAccounts: Boolean,
                        val autoSelectEnabled: Boolean) : CredentialOption(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, Bundle()) {
    class Builder {
        private var serverClientId = ""
        private var nonce: String? = null
        private var filter = true
        private var autoSelect = false
        fun setServerClientId(id: String): Builder = apply { serverClientId = id }
        fun setNonce(nonce: String?): Builder = apply { this.nonce = nonce }
        fun setFilterByAuthorizedAccounts(filter: Boolean): Builder = apply { this.filter = filter }
        fun setAutoSelectEnabled(autoSelect: Boolean): Builder = apply { this.autoSelect = autoSelect }
        fun build(): GetGoogleIdOption = GetGoogleIdOption(serverClientId, nonce, filter, autoSelect)
    }
}

class GetSignInWithGoogleOption(val serverClientId: String, val nonce: String?) :
    CredentialOption(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, Bundle()) {
    class Builder(private val serverClientId: String) {
        private var nonce: String? = null
        fun setNonce(nonce: String?): Builder = apply { this.nonce = nonce }
        fun build(): GetSignInWithGoogleOption = GetSignInWithGoogleOption(serverClientId, nonce)
    }
}

class GoogleIdTokenParsingException(cause: Throwable? = null) : Exception("not a Google ID token credential", cause)

class GoogleIdTokenCredential(val id: String, val idToken: String) :
    CustomCredential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, Bundle().apply {
        putString(BUNDLE_KEY_ID, id)
        putString(BUNDLE_KEY_ID_TOKEN, idToken)
    }) {
    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        private const val BUNDLE_KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID"
        private const val BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN"

        @JvmStatic
        fun createFrom(data: Bundle): GoogleIdTokenCredential {
            val id = data.getString(BUNDLE_KEY_ID)
            val token = data.getString(BUNDLE_KEY_ID_TOKEN)
            if (id == null || token == null) throw GoogleIdTokenParsingException()
            return GoogleIdTokenCredential(id, token)
        }
    }
}
