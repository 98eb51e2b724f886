/*
 * Gson model of one quick-add parameter and its suggestions, plus the logic that builds the pick
 * list as the user types. findSuggestions starts the list with the parameter itself and adds each
 * suggestion whose slugified label contains the slug of the typed text. If a suggestion already
 * tagged in the earlier text carries a nested people parameter, that parameter's list is returned
 * instead.
 */
package com.meldalin.mobile.quickadd.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.deadline.QuickAddSelection;
import app.meldalin.Slugger;

import java.util.ArrayList;
import java.util.List;

public class MeldalinParameter {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("suggestions")
    private final List<Suggestion> suggestions = null;

    public MeldalinParameter(String option) {
        label = option;
    }

    /**
     * True when the label's slug is not inbox, contains the typed text's slug, and the earlier
     * text does not already hold # followed by the label.
     */
    private static Boolean matchesSuggestion(Suggestion suggestion, String additionalContent, String previousValue) {
        String slug = Slugger.slugify(additionalContent);
        String slug2 = Slugger.slugify(suggestion.getLabel());

        return !slug2.equals("inbox") && slug2.contains(slug) && !previousValue.contains("#" + suggestion.getLabel());
    }

    public final ArrayList findSuggestions(String additionalContent, String previousValue) {
        ArrayList list = new ArrayList();

        // Parameters with id miscellaneous or date, in any case, never get suggestions, and the
        // list stays empty.
        if (!id.equalsIgnoreCase("miscellaneous") && !id.equalsIgnoreCase("date")) {
            list.add(new QuickAddSelection(this));
            for (Suggestion suggestion : suggestions) {
                if (previousValue.contains("#" + suggestion.getLabel())) {
                    if (suggestion.getPeople() != null) {
                        list.clear();
                        list.addAll(suggestion.getPeople().findSuggestions(additionalContent, previousValue));
                        break;
                    }
                    if (id.equalsIgnoreCase("contexts")) {
                        if (matchesSuggestion(suggestion, additionalContent, previousValue)) {
                            list.add(new QuickAddSelection(suggestion));
                        }
                    } else {
                        list.clear();
                        break;
                    }
                } else {
                    Boolean flag = matchesSuggestion(suggestion, additionalContent, previousValue);
                    if (flag) {
                        list.add(new QuickAddSelection(suggestion));
                    }
                }
            }
        }

        // A list holding only the parameter entry counts as no match. If one suggestion matches,
        // the list is parameter plus that suggestion, size 2, and is kept. If none match, the
        // parameter alone is cleared.
        if (list.size() < 2) {
            list.clear();
        }

        return list;
    }

    public final String getLabel() {
        return label;
    }
}
