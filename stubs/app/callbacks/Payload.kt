// Stand-in: the result type of a library callback that R8 merged into app.util.ParcelUtils; its
// library is not known, and nothing in the app reads it.
package app.callbacks

class Payload
