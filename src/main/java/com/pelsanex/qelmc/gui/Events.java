package com.pelsanex.qelmc.gui;

/**
 * Internal events that must be passed around between components and activities.
 */
public class Events {

    /**
     * Signals that the shops are synced.
     */
    public static class ShopsSynced {
        // Empty class since the receiver only needs the type detection as heads-up for it's action.
    }

    /**
     * Event carrying the title of the content that received focus and the class name of the
     * focused component; both are stored as given and never changed.
     */
    public static class ContentFocusChanged {
        private final String title;
        private final String className;

        public ContentFocusChanged(String contentTitle, String focusedClassName) {
            title = contentTitle;
            className = focusedClassName;
        }

        public String getContentTitle() {
            return title;
        }

        public String getFocussedClassName() {
            return className;
        }
    }
}
