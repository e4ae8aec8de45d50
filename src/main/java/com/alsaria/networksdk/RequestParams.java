package com.alsaria.networksdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request parameters.
 */
public class RequestParams implements Parcelable {
    // Mime 流类型
    private static final MediaType APPLICATION_OCTET_STREAM = MediaType.parse("application/octet-stream");

    public static final Creator<RequestParams> CREATOR = new Creator<RequestParams>() {
        @Override
        public RequestParams createFromParcel(Parcel in) {
            return new RequestParams(in);
        }

        @Override
        public RequestParams[] newArray(int size) {
            return new RequestParams[size];
        }
    };

    // Param parts.
    protected List<PartWrapper> partWrappers = Collections.synchronizedList(new LinkedList<PartWrapper>());

    /**
     * This is the default read when a stream is added. Each stream part keeps the value it had at
     * that moment.
     */
    protected boolean autoCloseInputStreams = true;

    /**
     * Constructs a new empty {@code RequestParams} instance.
     */
    public RequestParams() {

    }

    /**
     * Constructs a new RequestParams instance containing the key/value string params from the specified map.
     *
     * @param source the source key/value string map to add.
     */
    public RequestParams(final Map<String, String> source) {
        // A null map gives empty params.
        if (source == null) {
            return;
        }

        for (Map.Entry<String, String> entry : source.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Constructs a new RequestParams instance and populate it with a single initial key/value string param.
     *
     * @param key   the key name for the intial param.
     * @param value the value string for the initial param.
     */
    public RequestParams(final String key, final String value) {
        // Goes through put, so a key or value flagged by NetworkSdkUtils.isEmpty leaves the params
        // empty.
        this(new HashMap<String, String>() {{
            put(key, value);
        }});
    }

    /**
     * Joins only string parts as name=value with '&', without encoding. File and stream parts are
     * left out. For example, a=1 and b=2 give "a=1&b=2".
     */
    public String getParamString() {
        StringBuilder paramString = new StringBuilder();
        for (PartWrapper wrapper : partWrappers) {
            if (wrapper.partType != PartWrapper.PART_TYPE.STRING) {
                continue;
            }

            if (paramString.length() > 0) {
                paramString.append("&");
            }
            paramString.append(wrapper.name);
            paramString.append("=");
            paramString.append(wrapper.value);
        }

        return paramString.toString();
    }

    /**
     * Returns the live list, not a copy, so callers see later puts and removes.
     */
    protected List<PartWrapper> getPartWrappers() {
        return partWrappers;
    }

    /**
     * Also matches null keys, since TextUtils.equals treats two nulls as equal.
     */
    public boolean has(String key) {
        for (PartWrapper wrapper : partWrappers) {
            if (TextUtils.equals(key, wrapper.name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True as soon as one part is a file or stream. This is what picks a multipart body over a
     * plain form when posting.
     */
    public boolean hasMultipart() {
        for (PartWrapper wrapper : partWrappers) {
            if (wrapper.partType != PartWrapper.PART_TYPE.STRING) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds a key/value string pair to the request.
     *
     * @param key   the key name for the new param.
     * @param value the value string for the new param.
     */
    public RequestParams put(String key, String value) {
        // A rejected key or value is ignored and leaves any existing entry in place. Otherwise the
        // new value replaces every earlier part with this key.
        if (NetworkSdkUtils.isEmpty(key) || NetworkSdkUtils.isEmpty(value)) {
            return this;
        }

        remove(key);
        partWrappers.add(PartWrapper.createFormPart(key, value));

        return this;
    }

    public RequestParams put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public RequestParams put(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public RequestParams put(String key, float value) {
        return put(key, String.valueOf(value));
    }

    public RequestParams put(String key, double value) {
        return put(key, String.valueOf(value));
    }

    public RequestParams put(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public RequestParams put(String key, Enum value) {
        return put(key, String.valueOf(value));
    }

    /**
     * Adds a file to the request.
     *
     * @param key  the key name for the new param.
     * @param file the file to add.
     */
    public RequestParams put(String key, File file) throws FileNotFoundException {
        return put(key, file, null, null);
    }

    /**
     * Adds an input stream to the request.
     *
     * @param key    the key name for the new param.
     * @param stream the input stream to add.
     */
    public RequestParams put(String key, InputStream stream) {
        return put(key, stream, null);
    }

    /**
     * Adds param with non-null String key and List value
     *
     * @param key param key
     * @param list param value
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public RequestParams put(String key, List list) {
        // Replaces the key with one part per non-null element, so the key repeats in the body. An
        // empty list just removes the key.
        if (NetworkSdkUtils.isEmpty(key) || list == null) {
            return this;
        }

        remove(key);
        for (Object item : Collections.unmodifiableList(list)) {
            if (item == null) {
                continue;
            }

            partWrappers.add(PartWrapper.createFormPart(key, item.toString()));
        }

        return this;
    }

    /**
     * Adds string representation of all values from supplied Set to the current request
     *
     * @param key param key
     * @param set param Set of values
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public RequestParams put(String key, Set set) {
        if (NetworkSdkUtils.isEmpty(key) || set == null) {
            return this;
        }

        // Same rules as the list overload. Part order follows the set's iterator.
        remove(key);
        for (Object item : Collections.unmodifiableSet(set)) {
            if (item == null) {
                continue;
            }
            partWrappers.add(PartWrapper.createFormPart(key, item.toString()));
        }

        return this;
    }

    /**
     * Add string representation of all values from supplied Array to the current request
     *
     * @param key param name
     * @param array param values array
     */
    public RequestParams put(String key, Object[] array) {
        if (NetworkSdkUtils.isEmpty(key) || array == null) {
            return this;
        }
        remove(key);

        // Same rules as the list overload: nulls are skipped and each element gets its own part.
        for (Object item : array) {
            if (item == null) {
                continue;
            }

            partWrappers.add(PartWrapper.createFormPart(key, item.toString()));
        }

        return this;
    }

    /**
     * Adds a file to the request with custom provided file name.
     *
     * @param key  the key name for the new param.
     * @param file the file to add.
     */
    public RequestParams put(String key, String fileName, File file) throws FileNotFoundException {
        return put(key, file, null, fileName);
    }

    /**
     * Adds a file to the request with custom provided content type.
     *
     * @param key         the key name for the new param.
     * @param file        the file to add.
     * @param contentType the content type of the file, eg. application/json.
     */
    public RequestParams put(String key, File file, String contentType) throws FileNotFoundException {
        return put(key, file, contentType, null);
    }

    /**
     * Adds a file to the request with custom provided file name and content type.
     *
     * @param key         the key name for the new param.
     * @param file        the file to add.
     * @param contentType the content type of the file, eg. application/json.
     * @param fileName    file name
     */
    public RequestParams put(String key, File file, String contentType, String fileName) throws FileNotFoundException {
        // The file check runs before the key check, so a missing file throws even when the key
        // would be rejected.
        if (file == null || !file.exists()) {
            throw new FileNotFoundException();
        }

        if (NetworkSdkUtils.isEmpty(key)) {
            return this;
        }

        remove(key);

        if (fileName == null) {
            fileName = file.getName();
        }

        // Without a content type the part is sent as application/octet-stream. Without a file name
        // the file's own name is used.
        MultipartBody.Part part =
                MultipartBody.Part.createFormData(key, fileName, RequestBody.create(contentType == null ? APPLICATION_OCTET_STREAM : MediaType.parse(contentType), file));
        partWrappers.add(PartWrapper.createMultiPart(key, part, PartWrapper.PART_TYPE.FILE));

        return this;
    }

    /**
     * Adds an input stream to the request.
     *
     * @param key      the key name for the new param.
     * @param stream   the input stream to add.
     * @param fileName file name
     */
    public RequestParams put(String key, InputStream stream, String fileName) {
        return put(key, stream, fileName, null);
    }

    /**
     * Adds an input stream to the request.
     *
     * @param key         the key name for the new param.
     * @param stream      the input stream to add.
     * @param fileName    file name
     * @param contentType the content type of the file, eg. application/json
     */
    public RequestParams put(String key, InputStream stream, String fileName, String contentType) {
        // Uses the current autoCloseInputStreams default.
        return put(key, stream, fileName, contentType, autoCloseInputStreams);
    }

    /**
     * Adds an input stream to the request.
     *
     * @param key               the key name for the new param.
     * @param stream            the input stream to add.
     * @param fileName          file name
     * @param contentType       the content type of the file, eg. application/json
     * @param autoCloseInputStream autoClose
     */
    public RequestParams put(final String key, final InputStream stream, String fileName, String contentType, final boolean autoCloseInputStream) {
        // A null stream or rejected key is ignored and leaves any earlier entry in place.
        if (stream == null || NetworkSdkUtils.isEmpty(key)) {
            return this;
        }

        remove(key);
        MultipartBody.Part part = MultipartBody.Part.createFormData(key, fileName, new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType == null ? APPLICATION_OCTET_STREAM : MediaType.parse(contentType);
            }

            @Override
            public long contentLength() throws IOException {
                // Unknown: available() may report fewer bytes than the stream holds, so the body
                // is sent chunked.
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Drains the stream to its end. Closing depends on the flag captured when the part
                // was added.
                Source source = Okio.source(stream);
                try {
                    sink.writeAll(source);
                } finally {
                    if (autoCloseInputStream) {
                        source.close();
                    }
                }
            }
        });
        partWrappers.add(PartWrapper.createMultiPart(key, part, PartWrapper.PART_TYPE.STREAM));

        return this;
    }

    /**
     * Removes a parameter from the request.
     *
     * @param key the key name for the parameter to remove.
     */
    public void remove(String key) {
        // Walks backwards so that removing by index does not shift the entries still to be
        // checked.
        for (int i = partWrappers.size() - 1; i >= 0; --i) {
            if (TextUtils.equals(key, partWrappers.get(i).name)) {
                partWrappers.remove(i);
            }
        }
    }

    /**
     * @param value if true closes input stream automatically
     *              file after upload
     */
    public void setAutoCloseInputStreams(boolean value) {
        // Affects only streams added after this call.
        autoCloseInputStreams = value;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (PartWrapper wrapper : partWrappers) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }

            stringBuilder.append(wrapper.name);
            stringBuilder.append("=");

            // File and stream parts show a placeholder instead of their content, e.g.
            // "a=1&f=FILE".
            switch (wrapper.partType) {
            case FILE:
                stringBuilder.append("FILE");
                break;
            case STREAM:
                stringBuilder.append("STREAM");
                break;
            case STRING:
                stringBuilder.append(wrapper.value);
                break;
            default:
                break;
            }
        }

        return stringBuilder.toString();
    }

    /**
     * The read order must match writeToParcel. Parts come back without their multipart bodies, and
     * the list is a plain ArrayList instead of the synchronized default.
     */
    protected RequestParams(Parcel in) {
        this.partWrappers = in.createTypedArrayList(PartWrapper.CREATOR);
        this.autoCloseInputStreams = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.partWrappers);
        // Stored as one byte: 1 for true, 0 for false.
        dest.writeByte(this.autoCloseInputStreams ? (byte) 1 : (byte) 0);
    }
}
