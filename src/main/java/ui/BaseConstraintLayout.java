package ui;

import layout.LayoutMarker;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Abstract base combining ConstraintLayout with the LayoutMarker type.
 */
public abstract class BaseConstraintLayout extends ConstraintLayout implements LayoutMarker {
  public static final int NO_FLAGS = 0;

  protected BaseConstraintLayout() {
    super(null, null);
  }
}
