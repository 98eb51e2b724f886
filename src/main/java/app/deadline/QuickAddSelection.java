/*
 * Holds either a MeldalinParameter or a Suggestion; each constructor sets one field and leaves the
 * other null, so callers tell the kind apart by which getter returns non-null.
 */
package app.deadline;

import com.meldalin.mobile.quickadd.models.MeldalinParameter;
import com.meldalin.mobile.quickadd.models.Suggestion;

public final class QuickAddSelection {

  private MeldalinParameter parameter;

  private Suggestion suggestion;

  public QuickAddSelection(MeldalinParameter parameter) {
    this.suggestion = null;
    this.parameter = parameter;
  }

  public final MeldalinParameter getParameter() {
    return this.parameter;
  }

  public final Suggestion getSuggestion() {
    return this.suggestion;
  }

  public QuickAddSelection(Suggestion suggestion) {
    this.parameter = null;
    this.suggestion = suggestion;
  }
}
