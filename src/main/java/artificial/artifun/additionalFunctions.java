/*
 * Fetches web pages over HTTP and scrapes their HTML for logging in, sending SMS and checking
 * delivery. Most requests go through the static POST helper getInfo, which returns the response
 * body as one string and logs failures instead of throwing them. getMain installs a default
 * CookieManager before it fetches a CSRF token, so later HttpURLConnection requests in the process
 * carry the session cookies. The scraping methods find values by searching for fixed HTML markers
 * and cutting out the substrings between them.
 */
package artificial.artifun;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class additionalFunctions {

    /**
     * Decodes the image straight from the connection stream; returns null if the URL is malformed,
     * the connection fails or BitmapFactory cannot decode the data.
     */
    public Bitmap getBitmap(String link) {
        Bitmap result = null;
        try {
            URL pageUrl = new URL(link);
            result = BitmapFactory.decodeStream(pageUrl.openConnection().getInputStream());
        } catch (Exception e) {
            Log.e("Errori", e.toString());
        }
        return result;
    }

    public String getStandardInfo(String link, String sendPost) {
        StringBuilder result = new StringBuilder();
        try {
            URL pageUrl = new URL(link);
            // The cast needs an https link; an http URL throws ClassCastException, which is
            // caught, and the method returns an empty string.
            HttpsURLConnection httpsConnection = (HttpsURLConnection) pageUrl.openConnection();
            httpsConnection.setRequestMethod("GET");
            httpsConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            httpsConnection.setRequestProperty("Referer", "https://google.ge");
            httpsConnection.setDoOutput(false);
            InputStream content = httpsConnection.getInputStream();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(content));
            String line;
            // readLine drops line terminators, so the returned text has no newlines between lines.
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
            in.close();
        } catch (Exception e) {
            Log.e("Errori", e.toString());
        }
        return result.toString();
    }

    /**
     * Sends sendPost as a UTF-8 POST body and returns the response with its line breaks removed;
     * on any exception it returns what was read so far, usually the empty string, which callers
     * treat as a failed attempt.
     */
    public static String getInfo(String link, String sendPost) {
        String result = "";
        try {
            // Each call keeps its own connection, so requests from several threads do not mix.
            URL url = new URL(link);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Referer", "http://www.magtifun.ge");
            connection.setDoOutput(true);
            // Only the connect phase is limited, to 1.5 seconds; no read timeout is set.
            connection.setConnectTimeout(1500);
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(sendPost);
            // The flush pushes the body out before getInputStream sends the request and waits for
            // the reply.
            writer.flush();

            InputStream content = connection.getInputStream();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(content));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
            Log.e("INFORMACTIO", result);
            in.close();

        } catch (Exception e) {
            Log.e("Errori", e.toString());
        }
        return result;
    }

    /**
     * Installs a fresh CookieManager so the session cookie from the token page is sent with the
     * login POST. It then tries up to four times to extract a token; if all four fail, the
     * credentials are still posted with an empty token.
     */
    public String getMain(String link, String user, String password) {
        String csrf_token = "";
        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
        for (int x = 0; x < 4; x++) {
            csrf_token = getCsrfToken(getInfo(link, "act=1"));
            if (!csrf_token.equals("")) {
                break;
            }
        }
        // URI-encoding the password keeps characters such as & or = from splitting the form
        // fields.
        return getInfo(link, "act=1&user=" + user + "&password=" + Uri.encode(password) + "&csrf_token=" + csrf_token);
    }

    public String getMain(String link) {
        return getInfo(link, "");
    }

    /**
     * Returns the status text shown for the message sent to number, or "Failed". It cuts the page
     * at the message text, takes the last recipient marker before it, requires the number in that
     * slice, and reads the span that follows "medium gray".
     */
    public String ifReceived(String url, String sms, String number) {

        String result = getInfo(url, "");
        String shedegi = "";

        // The prefix anchors the search to the message-text element rather than to any occurrence
        // of the text.
        sms = "msg_text english\">" + sms;
        int index = result.indexOf(sms);
        if (index == -1) {
            shedegi = "Failed";
        } else {
            result = result.substring(0, index);
            if (index > -1) {
                // walk the recipient markers before the message, to the last of them
                int ind = result.indexOf("message_list_recipient");
                if (ind == -1) {
                    return "Failed";
                }
                while (ind != -1) {
                    index = ind;
                    ind = result.indexOf("message_list_recipient", ind + 1);
                }

                if (index > -1) {
                    result = result.substring(index);
                    if (result.indexOf(number) == -1) {
                        shedegi = "Failed";
                    } else {
                        // The offset of 13 skips the 11-character marker plus the two characters
                        // after it.
                        index = result.indexOf("medium gray") + 13;
                        result = result.substring(index);
                        index = result.indexOf("</span>");
                        shedegi = result.substring(0, index);
                        // Only these two fixed status strings count as a result; any other text
                        // becomes "Failed".
                        if (!shedegi.equals("\u10d0\u10e0 \u10d0\u10e0\u10d8\u10e1 \u10db\u10d8\u10ec\u10dd\u10d3\u10d4\u10d1\u10e3\u10da\u10d8") && !shedegi.equals("\u10db\u10d8\u10ec\u10dd\u10d3\u10d4\u10d1\u10e3\u10da\u10d8\u10d0")) {
                            shedegi = "Failed";
                        }
                    }
                } else {
                    shedegi = "Failed";
                }
            } else {
                shedegi = "Failed";
            }
        }
        return shedegi;
    }

    /**
     * Returns the quoted text after the first "value" that follows "csrf_token". Example:
     * name="csrf_token" value="ab12" is cut to value="ab12", then ="ab12", then ab12", and gives
     * ab12.
     */
    public String getCsrfToken(String content) {
        int ind;
        String shedegi = "";
        try {
            ind = content.indexOf("csrf_token");
            shedegi = content.substring(ind);
            ind = shedegi.indexOf("value");
            ind += 5;
            shedegi = shedegi.substring(ind);
            ind = shedegi.indexOf('"');
            ind += 1;
            shedegi = shedegi.substring(ind);
            ind = shedegi.indexOf('"');
            shedegi = shedegi.substring(0, ind);

        } catch (StringIndexOutOfBoundsException e) {
            // Logs the page in 1000-character slices; a 2500-character page gives slices 0–1000,
            // 1000–2000 and 2000–2500. The returned token stays empty.
            int step = 1000;
            Log.e("tokenError", e.toString() + "==>>");
            for (int i = 0; i <= content.length() / step; i++) {
                ind = (i) * step;
                int i1 = (i + 1) * step;
                if (i1 > content.length()) {
                    i1 = content.length();
                }
                Log.e("tokenError", content.substring(ind, i1));
            }
        }
        return shedegi;
    }

    /**
     * Joins the numbers with commas and posts the message form, retrying up to four times while
     * the response is empty; recipientsNum is sent as given.
     */
    public String getSMS(String link, ArrayList<String> numbers, String sms, String csrf_token, int recipientsNum) {
        String result = "";
        String recipients = "";
        // ["a","b","c"] becomes a,b,c; an empty list sends an empty recipients field.
        for (int i = 0; i < numbers.size(); i++) {
            recipients += numbers.get(i);
            if (i != numbers.size() - 1) {
                recipients += ",";
            }
        }
        for (int x = 0; x < 4; x++) {
            result = getInfo(link, "csrf_token=" + csrf_token + "&message_unicode=0&recipient=&messages_count=1&total_recipients=" + recipientsNum + "&recipients=" + recipients + "&message_body=" + Uri.encode(sms));
            if (!result.equals("")) {
                break;
            }
        }
        return result;
    }

    /**
     * An empty result means the request failed.
     */
    public String connectionTest(String link) {
        return getInfo(link, "");
    }
}
