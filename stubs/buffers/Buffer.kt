// Stand-in for the in-memory byte buffer (library not identified) that app.menu.SharedHelper.createBuffer wraps.
package buffers

import java.io.ByteArrayOutputStream

class Buffer : ByteArrayOutputStream()
