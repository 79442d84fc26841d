package ui.dialog2

/** The name most callers use for [CydevexDialogOption]. */
typealias DialogOption = CydevexDialogOption
