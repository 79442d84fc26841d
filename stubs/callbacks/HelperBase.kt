// Stand-in for the library interface with begin()/end() that R8 merged into
// app.cydevex.support.CydevexHelpers' abstract members (not identified among the served libraries).
package callbacks

interface HelperBase {
    fun begin()
    fun end()
}
