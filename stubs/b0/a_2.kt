// Stand-in for androidx.credentials' FrameworkClassParsingException, which the library keeps
// internal: the error util.CydevexHelpers.parseRequestBundle (credentials code merged in by R8) throws.
package b0

class a_2 : Exception()
