// Stand-ins for androidx.credentials' internal error wrappers reported by app.support.TaskDispatcher.
package credentialerrors

class CredentialRequestError(message: String? = null) : Exception(message)

class CredentialExceptionUnsupported(message: String? = null) : Exception(message)
