// Stand-in for androidx.credentials (Credential Manager: Google sign-in, a service not rebuilt): no account is ever offered unless a test hands one in.
package androidx.credentials

import android.content.Context
import android.os.Bundle
import androidx.credentials.exceptions.NoCredentialException

open class Credential(val type: String, val data: Bundle)

open class CustomCredential(type: String, data: Bundle) : Credential(type, data)

abstract class CredentialOption(val type: String, val requestData: Bundle)

class GetCredentialRequest(val credentialOptions: List<CredentialOption>) {
    class Builder {
        private val options = ArrayList<CredentialOption>()
        fun addCredentialOption(option: CredentialOption): Builder = apply { options.add(option) }
        fun build(): GetCredentialRequest = GetCredentialRequest(options.toList())
    }
}

class GetCredentialResponse(val credential: Credential)

interface CredentialManager {
    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse

    companion object {
        /** What the next getCredential answers; null (the default) answers "no credential". Set only by tests. */
        @JvmStatic
        var nextCredential: Credential? = null

        @JvmStatic
        fun create(context: Context): CredentialManager = object : CredentialManager {
            override suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
                // Answers with the single credential a test put in nextCredential and then clears
                // it, ignoring the request's options, unlike the real manager, which queries
                // credential providers.
                val credential = nextCredential ?: throw NoCredentialException("no credential available")
                nextCredential = null
                return GetCredentialResponse(credential)
            }
        }
    }
}
