package com.pelsanex.qelmc.model;

import android.content.Context;

/**
 * One page of the home screen carousel: its type, how long it shows, its title and legal notes,
 * and the content parsed for that type.
 */
public class Widget {

    /**
     * The parsed content of a widget; each type has its own class.
     */
    public interface WidgetContent {
    }

    private final String type;
    private final int displayDuration;
    private final int titleResId;
    private final String legalNotes;
    private final WidgetContent content;

    public Widget(String type, int displayDuration, int titleResId, String legalNotes, WidgetContent content) {
        this.type = type;
        this.displayDuration = displayDuration;
        this.titleResId = titleResId;
        this.legalNotes = legalNotes;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public int getDisplayDuration() {
        return displayDuration;
    }

    public String getLegalNotes() {
        return legalNotes;
    }

    public WidgetContent getContent() {
        return content;
    }

    /** The title shown for this widget, empty when it has none. */
    public String getLabel(Context context) {
        return titleResId == 0 ? "" : context.getString(titleResId);
    }
}
