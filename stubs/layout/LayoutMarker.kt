// Stand-in for an unidentified library interface that ui.BaseConstraintLayout implements; no member of it is called, so it has none.
package layout

interface LayoutMarker
