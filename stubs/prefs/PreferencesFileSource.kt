// Stand-in for the type of androidx.datastore.preferences' produceFile lambda (a plain function in
// the library), which app.process.DeferredAction 17 calls and checks for ".preferences_pb".
package prefs

typealias PreferencesFileSource = () -> Any?
