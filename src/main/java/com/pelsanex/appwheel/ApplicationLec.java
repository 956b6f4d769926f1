/*
 * Holds the details of one app listing (id, description, icon, title, version, release notes,
 * gradient, and up to four screenshot strings) so they can be passed between Android components.
 * An instance is built in one of three ways: the empty constructor plus setters, a JSON object
 * whose optional keys fill the matching fields, or a Parcel through CREATOR. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, because a Parcel is read back by
 * position and not by name.
 */
package com.pelsanex.appwheel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationLec implements Parcelable {

    private String appId;
    private String fullDescription;
    private String icon;
    private String title;
    /**
     * The number of screenshot strings taken from JSON, capped at 4. It stays 0 when the
     * "screenshots" key is absent.
     */
    private int numberOfImage;
    /**
     * The JSON constructor never fills this field, so it is set only through its setter or a
     * Parcel.
     */
    private String iconImage;
    private String shot1Image;
    private String shot2Image;
    /**
     * shot4Image is declared before shot3Image, and the parcel read and write follow that same
     * order, so both must keep it together.
     */
    private String shot4Image;
    private String shot3Image;

    private String version;
    private String releaseNotes;
    private String gradient;

    public ApplicationLec() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Strings that were written
     * as null come back as null, so unset fields survive the round trip.
     */
    protected ApplicationLec(Parcel in) {
        appId = in.readString();
        fullDescription = in.readString();
        icon = in.readString();
        title = in.readString();
        numberOfImage = in.readInt();
        iconImage = in.readString();
        shot1Image = in.readString();
        shot2Image = in.readString();
        shot4Image = in.readString();
        shot3Image = in.readString();

        version = in.readString();
        releaseNotes = in.readString();
        gradient = in.readString();
    }

    /**
     * A null argument leaves every field null and the count 0. A missing key leaves its field
     * untouched. A present key whose value cannot be read as the required type throws
     * JSONException.
     */
    public ApplicationLec(JSONObject jsonObj) throws JSONException {
        if (jsonObj == null)
            return;

        if (jsonObj.has("id")) {
            this.appId = jsonObj.getString("id");
        }
        if (jsonObj.has("description")) {
            this.fullDescription = jsonObj.getString("description");
        }
        if (jsonObj.has("icon")) {
            this.icon = jsonObj.getString("icon");
        }
        if (jsonObj.has("title")) {
            this.title = jsonObj.getString("title");
        }
        if (jsonObj.has("version")) {
            this.version = jsonObj.getString("version");
        }
        if (jsonObj.has("releaseNotes")) {
            this.releaseNotes = jsonObj.getString("releaseNotes");
        }
        if (jsonObj.has("gradient")) {
            this.gradient = jsonObj.getString("gradient");
        }

        // With a 6-entry array, the count becomes 4, entries 0 to 3 fill shot1 to shot4, and
        // entries 4 and 5 are dropped. With a 2-entry array, shot3 and shot4 stay null.
        if (jsonObj.has("screenShots")) {
            JSONArray rowsArray = jsonObj.getJSONArray("screenShots");

            this.numberOfImage = rowsArray.length();
            this.numberOfImage = (this.numberOfImage > 4) ? 4 : this.numberOfImage;
            for (int i = 0; i < this.numberOfImage; i++) {
                String img = rowsArray.getString(i);

                // The array index picks the slot by position: index 2 goes to shot3Image and index
                // 3 to shot4Image, whatever the field declaration order.
                switch (i) {
                    case 0:
                        shot1Image = img;
                        break;
                    case 1:
                        shot2Image = img;
                        break;
                    case 2:
                        shot3Image = img;
                        break;
                    case 3:
                        shot4Image = img;
                        break;
                }
            }

        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNumberOfImage() {
        return numberOfImage;
    }

    /**
     * Stores any value without the cap of 4 that the JSON constructor applies.
     */
    public void setNumberOfImage(int numberOfImage) {
        this.numberOfImage = numberOfImage;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public String getShot1Image() {
        return shot1Image;
    }

    public void setShot1Image(String shot1Image) {
        this.shot1Image = shot1Image;
    }

    public String getShot2Image() {
        return shot2Image;
    }

    public void setShot2Image(String shot2Image) {
        this.shot2Image = shot2Image;
    }

    public String getShot4Image() {
        return shot4Image;
    }

    public void setShot4Image(String shot4Image) {
        this.shot4Image = shot4Image;
    }

    public String getShot3Image() {
        return shot3Image;
    }

    public void setShot3Image(String shot3Image) {
        this.shot3Image = shot3Image;
    }

    /**
     * The Parcelable machinery uses this to rebuild instances. createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of the given size with every element null.
     */
    public static final Creator<ApplicationLec> CREATOR = new Creator<ApplicationLec>() {
        @Override
        public ApplicationLec createFromParcel(Parcel in) {
            return new ApplicationLec(in);
        }

        @Override
        public ApplicationLec[] newArray(int size) {
            return new ApplicationLec[size];
        }
    };

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public String getGradient() {
        return gradient;
    }

    public void setGradient(String gradient) {
        this.gradient = gradient;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares no special contents, such as file descriptors, in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field has to be written here and read in the Parcel constructor at the same
        // position. Otherwise every later field would be read from the wrong slot.
        dest.writeString(appId);
        dest.writeString(fullDescription);
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeInt(numberOfImage);
        dest.writeString(iconImage);
        dest.writeString(shot1Image);
        dest.writeString(shot2Image);
        dest.writeString(shot4Image);
        dest.writeString(shot3Image);

        dest.writeString(version);
        dest.writeString(releaseNotes);
        dest.writeString(gradient);

    }
}
