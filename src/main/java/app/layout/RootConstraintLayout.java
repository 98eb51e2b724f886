/*
 * ConstraintLayout subtype marked as a NestedScrollingParent; its only constructor passes a null
 * context and attribute set to the superclass.
 */
package app.layout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent;

public final class RootConstraintLayout extends ConstraintLayout implements NestedScrollingParent {

  public static final int INITIAL_VALUE = 0;

  protected RootConstraintLayout() {
    super(null, null);
  }
}
