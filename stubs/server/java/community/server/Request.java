// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What a handler gets: the path after /community/, the parameters (query string, form body and the
 * text parts of a multipart body) and the URLs of the files a multipart body carried, by part name.
 */
public final class Request {

    private final String path;
    private final Map<String, String> params;
    private final Map<String, List<String>> files;
    private final BackendServer server;
    private final String uploadBase;

    Request(String path, Map<String, String> params, Map<String, List<String>> files, BackendServer server,
            String uploadBase) {
        this.path = path;
        this.params = params;
        this.files = files;
        this.server = server;
        this.uploadBase = uploadBase;
    }

    /** Saves a file the backend makes (e.g. a pass's code image) as an upload; returns its URL. */
    public String save(String fileName, byte[] bytes) throws IOException {
        return uploadBase + server.saveUpload(fileName, bytes, 0, bytes.length);
    }

    public String path() {
        return path;
    }

    /** The parameter's value, "" when it was not sent. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** URLs of the saved files of the parts of this name, in the order sent. */
    public List<String> files(String name) {
        List<String> urls = files.get(name);
        return urls == null ? Collections.<String>emptyList() : Collections.unmodifiableList(urls);
    }

    /** URLs of all saved files, grouped by part name in the order the names first came. */
    public List<String> files() {
        List<String> all = new ArrayList<>();
        for (List<String> urls : files.values()) {
            all.addAll(urls);
        }
        return all;
    }
}
