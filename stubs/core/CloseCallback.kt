// Stand-in for the close action of Room's close barrier (a () -> Unit inside Room), which app.menu.SharedHelper.closeDatabase runs.
package core

typealias CloseCallback = () -> Unit
