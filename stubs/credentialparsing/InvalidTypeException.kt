// Stand-in for androidx.credentials' internal FrameworkClassParsingException: an error of a type the
// conversion in helpers.CydevexHelpers does not know.
package credentialparsing

class InvalidTypeException : Exception()
