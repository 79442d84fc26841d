// Stand-in for DataStore's preferences-delegate name (PreferenceDataStoreSingletonDelegate.name,
// private in the library), which SwitchableAction 9 (its file producer, merged in by R8) reads.
package app.storage

class a_2(@JvmField val a: String)
