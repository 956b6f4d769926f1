/*
 * Holds legal notes decoded by Jackson from JSON and passed between Android components as
 * Parcelables. The outer object wraps the "legalNotes" array, and each LegalNote carries five
 * strings. Parcelling writes the outer list with writeTypedList, which delegates to each
 * LegalNote's writeToParcel. The private Parcel constructors, reached through the CREATOR fields,
 * rebuild the same structure.
 */
package com.pelsanex.qelmc.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.annotation.Ignore;

public class LegalNotes implements Parcelable {

    // Obligatory Parcelable values
    public static final Parcelable.Creator<LegalNotes> CREATOR = new Parcelable.Creator<LegalNotes>() {

        public LegalNotes createFromParcel(Parcel in) {
            return new LegalNotes(in);
        }

        public LegalNotes[] newArray(int size) {
            return new LegalNotes[size];
        }
    };

    public LegalNotes() {}

    /**
     * One entry of the list; Jackson fills its private fields directly from the JSON keys named in
     * the annotations, and only callsign and the note text have getters.
     */
    public static class LegalNote implements Parcelable {
        // Obligatory Parcelable values
        public static final Parcelable.Creator<LegalNote> CREATOR = new Parcelable.Creator<LegalNote>() {

            public LegalNote createFromParcel(Parcel in) {
                return new LegalNote(in);
            }

            public LegalNote[] newArray(int size) {
                return new LegalNote[size];
            }
        };

        public LegalNote() {}

        @JsonProperty("callsign")
        private String callsign;

        @JsonProperty("legalNotes")
        private String legalNotes;

        @JsonProperty("urlLabel")
        private String urlLabel;

        @JsonProperty("url")
        private String url;

        @JsonProperty("screen")
        private String screen;

        public String getCallsign() {
            return callsign;
        }

        /**
         * Returns the note text from the "legalNotes" key, not urlLabel.
         */
        public String getLabel() {
            return legalNotes;
        }

        // Obligatory Parcelable constructor
        private LegalNote(Parcel in) {
            // Reads the five strings in exactly the order writeToParcel writes them; reordering
            // either side shifts every value into the wrong field.
            callsign = in.readString();
            legalNotes = in.readString();
            urlLabel = in.readString();
            url = in.readString();
            screen = in.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(callsign);
            parcel.writeString(legalNotes);
            parcel.writeString(urlLabel);
            parcel.writeString(url);
            parcel.writeString(screen);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @JsonProperty("legalNotes")
    @Ignore
    private List<LegalNote> legalNotes;

    public List<LegalNote> getProducts() {
        return legalNotes;
    }

    // Obligatory Parcelable constructor
    private LegalNotes(Parcel in) {
        legalNotes = new ArrayList<>();
        in.readTypedList(legalNotes, LegalNote.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(legalNotes);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
