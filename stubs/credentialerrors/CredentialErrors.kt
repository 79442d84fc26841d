// Stand-ins for androidx.credentials' create-credential exceptions as the conversion merged into
// helpers.CydevexHelpers.toCreateCredentialException builds them (the library's constructors are
// restricted): a DOM error of a given type, and a plain error tied to its request.
package credentialerrors

import androidx.credentials.CreateCredentialRequest

class DomException(val type: String, message: String?) : Exception(message)

class ErrorCodes(val request: CreateCredentialRequest?, message: String?) : Exception(message)
