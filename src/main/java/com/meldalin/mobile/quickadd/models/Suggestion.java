package com.meldalin.mobile.quickadd.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one selectable value. When people is present, it is a nested parameter. Once this
 * value is picked, its suggestions replace the parent's in MeldalinParameter.findSuggestions.
 */
public class Suggestion {

    @Expose
    @SerializedName("icon")
    private String icon;

    @Expose
    @SerializedName("icon_color")
    private String iconColor;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("people")
    private MeldalinParameter people;

    public final String getIcon() {
        return icon;
    }

    public final String getIconColor() {
        return iconColor;
    }

    public final String getLabel() {
        return label;
    }

    public final MeldalinParameter getPeople() {
        return people;
    }
}
