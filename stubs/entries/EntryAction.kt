// Stand-in for a library callback (library not identified) that app.menu.SharedHelper implements: an action and its title.
package entries

interface EntryAction {
    fun perform()
    fun getTitle(): String?
}
