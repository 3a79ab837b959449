/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as one string, or
 * null on any failure. Two private invokeUrl overloads do the work: the Map one builds a
 * key=value& string that is written as a form body for POST and appended as a query for other
 * methods, and the String one posts Base64-encoded text as text/plain. The public post, get, put,
 * delete and head methods only choose the overload and the method. Line breaks in a response are
 * lost, since lines are joined with no separator.
 */
package com.melriria.hook.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Map;
import java.util.Set;

public class HttpUtil {
    /**
     * 请求URL，并返回响应内容，失败时返回 null
     */
    private static String invokeUrl(String url, Map data, Map<String, String> headers, int connectTimeout, int readTimeout, String charset, HttpMethod method) {
        // sb stays null when data is null, so neither a body nor a query is added.
        StringBuilder sb = null;
        if (data != null) {
            sb = new StringBuilder();
            Set<Map.Entry> entrys = data.entrySet();
            for (Map.Entry entry : entrys) {
                String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
                // Each pair ends with '&', the last one included, and a null value becomes empty,
                // so a map of a=1 and b=null gives "a=1&b=&", in the map's iteration order.
                sb.append(entry.getKey() + "=" + value + "&");
            }
            if (method != HttpMethod.POST) {
                // For GET, PUT, DELETE and HEAD the pairs go into the query, so a path /x becomes
                // /x?a=1&.
                url = url + "?" + sb.toString();
            }
        }
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            URL _url = new URL(url);
            connection = (HttpURLConnection) _url.openConnection();
            // The form content type is set for every method, even when no body is written.
            connection.setRequestProperty("content-type",
                    "application/x-www-form-urlencoded");
            connection.setRequestMethod(method.toString());
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // Caller headers are set after the defaults, so a header of the same name replaces the
            // one above.
            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.get(key));
                }
            }
            // Only POST writes a body, encoded in the caller's charset.
            if (sb != null && method == HttpMethod.POST) {
                writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), charset));
                writer.write(sb.toString());
                writer.flush();
            }

            // getInputStream sends the request and throws on an error status such as 404 or 500,
            // which ends in the catch and a null result.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
            String line = "";
            StringBuilder sbMessage = new StringBuilder();
            // readLine drops line terminators, so a multi-line reply comes back as one line.
            while ((line = reader.readLine()) != null) {
                sbMessage.append(line);
            }
            return sbMessage.toString();
        } catch (Exception e) {
            // Any failure, such as a bad URL, a timeout or an error status, arrives here and the
            // method then returns null.
            try {
                // drain the error stream so the connection can be released
                byte[] buffer = new byte[100];
                InputStream errorIn = connection.getErrorStream();
                if (errorIn != null) {
                    while (errorIn.read(buffer) > 0) ;
                    errorIn.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            // The finally block runs on success and failure alike, closing the writer, then the
            // reader, then disconnecting.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after the catch block; callers detect failure by null, not by an exception.
        return null;
    }

    /**
     * 以 Base64 编码的纯文本请求体请求URL，并返回响应内容，失败时返回 null
     */
    private static String invokeUrl(String url, String data, Map<String, String> headers, int connectTimeout, int readTimeout, String charset, HttpMethod method) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            URL _url = new URL(url);
            connection = (HttpURLConnection) _url.openConnection();
            // The body is plain text, not the form type that the Map overload sets.
            connection.setRequestProperty("content-type",
                    "text/plain");
            connection.setRequestMethod(method.toString());
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.get(key));
                }
            }
            // Null data or a non-POST method sends no body, and this overload never builds a query
            // string.
            if (data != null && method == HttpMethod.POST) {
                // The text is turned into UTF-8 bytes whatever charset is passed; the charset only
                // affects writing the ASCII Base64 output and reading the reply. For example "hi"
                // is sent as "aGk=".
                String dataEncoder = Base64.getEncoder().encodeToString(data.getBytes("UTF-8"));
                writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), charset));
                writer.write(dataEncoder);
                writer.flush();
            }

            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
            String line = "";
            StringBuilder sbMessage = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sbMessage.append(line);
            }
            return sbMessage.toString();
        } catch (Exception e) {
            try {
                // drain the error stream so the connection can be released
                byte[] buffer = new byte[100];
                InputStream errorIn = connection.getErrorStream();
                if (errorIn != null) {
                    while (errorIn.read(buffer) > 0) ;
                    errorIn.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }



    public static String post(String url, Map data, int connectTimeout, int readTimeout, String charset) {
        return invokeUrl(url, data, null, connectTimeout, readTimeout, charset, HttpMethod.POST);
    }

    public static String post(String url, Map data, Map<String, String> headers, int connectTimeout, int readTimeout, String charset) {
        return invokeUrl(url, data, headers, connectTimeout, readTimeout, charset, HttpMethod.POST);
    }

    /**
     * Called with a literal null as data, this and the Map overload above both match, so the
     * argument needs a cast.
     */
    public static String post(String url,String data, Map<String, String> headers, int connectTimeout, int readTimeout, String charset) {
        return invokeUrl(url, data, headers, connectTimeout, readTimeout, charset, HttpMethod.POST);
    }

    /**
     * get, put, delete and head send Map data only as a query string, never as a body.
     */
    public static String get(String url, Map data, int connectTimeout, int readTimeout, String charset) {
        return invokeUrl(url, data, null, connectTimeout, readTimeout, charset, HttpMethod.GET);
    }

    public static String get(String url, Map data, Map<String, String> headers, int connectTimeout, int readTimeout, String charset) {
        return invokeUrl(url, data, headers, connectTimeout, readTimeout, charset, HttpMethod.GET);
    }

    public static String put(String url, Map data, int connectTimeout, int readTimeout, String charset) {
        return invokeUrl(url, data, null, connectTimeout, readTimeout, charset, HttpMethod.PUT);
    }

    public static String put(String url, Map data, Map<String, String> headers, int connectTimeout, int readTimeout, String charset) {
        return invokeUrl(url, data, headers, connectTimeout, readTimeout, charset, HttpMethod.PUT);
    }

    public static String delete(String url, Map data, int connectTimeout, int readTimeout, String charset) {
        return invokeUrl(url, data, null, connectTimeout, readTimeout, charset, HttpMethod.DELETE);
    }

    public static String delete(String url, Map data, Map<String, String> headers, int connectTimeout, int readTimeout, String charset) {
        return invokeUrl(url, data, headers, connectTimeout, readTimeout, charset, HttpMethod.DELETE);
    }

    public static String head(String url, Map data, int connectTimeout, int readTimeout, String charset) {
        return invokeUrl(url, data, null, connectTimeout, readTimeout, charset, HttpMethod.HEAD);
    }

    public static String head(String url, Map data, Map<String, String> headers, int connectTimeout, int readTimeout, String charset) {
        return invokeUrl(url, data, headers, connectTimeout, readTimeout, charset, HttpMethod.HEAD);
    }

    /**
     * The constant names go straight to setRequestMethod, so they must stay exact HTTP method
     * names.
     */
    private enum HttpMethod {
        POST,
        DELETE,
        GET,
        PUT,
        HEAD
    }

    /**
     * Posts a short text body to a local insert path and prints the reply, which is null if the
     * call failed.
     */
    public static void main(String[] args) {
        String url = "http://127.0.0.1:18084/logForWard/appLog/insert";
        String response = HttpUtil.post(url,"123434324",null,3000,3000,"UTF-8");
        System.out.println(response);
    }
}
