// Stand-in: the type of two library fields that R8 merged into app.util.ParcelUtils; its library is
// not known, and nothing in the app reads them.
package app.store

class Store
