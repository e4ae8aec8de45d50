/*
 * Result of a request whose body was saved to a file; it keeps the base response details and adds
 * that file.
 */
package com.alsaria.networksdk.response;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 网络访问的结果信息
 */
public class BulkResponse extends LvmmResponse {

    protected final File file;

    public BulkResponse(long id, Call call, Response response, File file) {
        super(id, call, response);
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
