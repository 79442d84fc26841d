package app.export

/** The settings page that holds the chosen backup categories and the export launcher. */
typealias BackupHolder = app.handlers.PreferencesFragment
