// Stand-in for the xUtils 2 request parameters; see README.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

/**
 * The query-string and body parameters of a request, each in the order they were added.
 */
public class RequestParams {

    private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new NameValuePair(name, value));
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    /** A parameter sent in a POST request's form body, not in its URL. */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new NameValuePair(name, value));
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    /**
     * One parameter; prints as name=value.
     */
    public static class NameValuePair {
        private final String name;
        private final String value;

        public NameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name + "=" + value;
        }
    }
}
