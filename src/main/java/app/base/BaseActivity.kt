package app.base

/** The common screen base under the name some callers use. */
typealias BaseActivity = base.BaseActivity
