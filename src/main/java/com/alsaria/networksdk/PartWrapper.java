/*
 * Describes one request parameter as a name, a string value or a prebuilt OkHttp multipart part,
 * and a type tag. It can travel through a Parcel, but only name, value and type are written, so
 * the multipart part is always null after unparceling.
 */
package com.alsaria.networksdk;

import android.os.Parcel;
import android.os.Parcelable;

import okhttp3.MultipartBody;

/**
 * Part wrapper
 */
class PartWrapper implements Parcelable {

    public static final Creator<PartWrapper> CREATOR = new Creator<PartWrapper>() {
        @Override
        public PartWrapper createFromParcel(Parcel in) {
            return new PartWrapper(in);
        }

        @Override
        public PartWrapper[] newArray(int size) {
            return new PartWrapper[size];
        }
    };
    /**
     * Set only for FILE and STREAM entries; STRING entries leave it null and get a part made from
     * name and value when a multipart body is built.
     */
    final MultipartBody.Part part;
    final String name;
    final String value;
    final PART_TYPE partType;

    private PartWrapper(String name, String value, MultipartBody.Part part, PART_TYPE type) {
        this.value = value;
        this.name = name;
        this.part = part;
        this.partType = type;
    }

    private PartWrapper(String name, String value, PART_TYPE type) {
        this(name, value, null, type);
    }

    public static PartWrapper createFormPart(String name, String value) {
        return new PartWrapper(name, value, PART_TYPE.STRING);
    }

    private PartWrapper(String name, MultipartBody.Part part, PART_TYPE type) {
        this(name, null, part, type);
    }

    public static PartWrapper createMultiPart(String name, MultipartBody.Part part, PART_TYPE partType) {
        return new PartWrapper(name, part, partType);
    }

    protected PartWrapper(Parcel in) {
        name = in.readString();
        value = in.readString();
        this.part = null;
        final int typeOrdinal = in.readInt();
        // The type is stored as its enum ordinal, with -1 for null, so reordering PART_TYPE
        // changes how existing parcels read back; the fields are read in the same order
        // writeToParcel writes them.
        this.partType = typeOrdinal == -1 ? null : PART_TYPE.values()[typeOrdinal];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
        dest.writeInt(this.partType == null ? -1 : this.partType.ordinal());
    }

    enum PART_TYPE {
        STRING,
        FILE,
        STREAM
    }
}
