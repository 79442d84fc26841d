// Stand-in for androidx.cardview's CardViewImpl (package-private in the library), which app.menu.SharedHelper implements; no member of it is called.
package cards

interface CardDelegate
