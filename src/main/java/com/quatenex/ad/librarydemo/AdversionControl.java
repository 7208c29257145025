package com.quatenex.ad.librarydemo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AdversionControl {
    private boolean isAdOn = true;
    private static AdversionControl _instance;
    /**
     * Placeholders in order are host, game, channel and version, which GetVersion fills with
     * String.format.
     */
    private static final String serverUrl = "http://%s/AdVersionControl/php/api/GetVersionControlInfo.php?game=%s&channel=%s&version=%s";

    private static String TRUE="true";

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static AdversionControl Instance() {
        if (_instance == null) {
            _instance = new AdversionControl();
        }

        return _instance;
    }

    public void setIsAdOn(boolean isAdOn) {
        this.isAdOn = isAdOn;
    }

    public boolean getIsAdOn() {
        return isAdOn;
    }

    public interface AdversionControlListener {
        public void onGetVersionControlInfo(String data);

        public void onGetVersionControlInfoError(String error);
    }

    /**
     * Replaces each backslash-u escape with four hex digits by that char and copies everything
     * else as is; null input returns null.
     */
    private static String decodeUnicode(String unicodeStr) {
        if (unicodeStr == null) {
            return null;
        } else {
            StringBuffer retBuf = new StringBuffer();
            int maxLoop = unicodeStr.length();

            for (int i = 0; i < maxLoop; i++) {
                if (unicodeStr.charAt(i) == '\\') {
                    // The bound keeps i+1 through i+5 in range: for a length-6 input with the
                    // escape at 0, 0 < 1 holds and substring(2, 6) reads the four digits.
                    if (i < maxLoop - 5 && (unicodeStr.charAt(i + 1) == 'u' || unicodeStr.charAt(i + 1) == 'U')) {
                        try {
                            retBuf.append((char) Integer.parseInt(unicodeStr.substring(i + 2, i + 6), 16));
                            // Skips the u and four digits; the loop's i++ then moves past the last
                            // one.
                            i += 5;
                        }
                        // 不是合法的十六进制转义
                        catch (NumberFormatException e) {
                            // Bad hex keeps only the backslash here, and the following chars are
                            // copied on later iterations.
                            retBuf.append(unicodeStr.charAt(i));
                        }
                    } else {
                        retBuf.append(unicodeStr.charAt(i));
                    }
                } else {
                    retBuf.append(unicodeStr.charAt(i));
                }
            }

            return retBuf.toString();
        }
    }

    public static void GetVersion(final String gameId, final String channelId, final String version,
                                  final AdversionControlListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The host comes from the adversion.host system property, with a fixed
                    // fallback.
                    String requestUrlString = String.format(serverUrl, System.getProperty("adversion.host", "203.0.113.10"), gameId, channelId, version);
                    URL url = new URL(requestUrlString);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    String respondString = decodeUnicode(response.toString());
                    JSONObject jsonObject = new JSONObject(respondString);
                    // Only when error is the string "0" is data parsed; data is itself a JSON
                    // string holding shield.
                    if (jsonObject.getString("error").equals("0")) {
                        JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                        JSONObject shield = new JSONObject(jsonData.getString("shield"));
                        // The flag becomes true only if switch is exactly "true", and any other
                        // value turns ads off.
                        Instance().setIsAdOn(shield.getString("switch").equals(TRUE));
                        listener.onGetVersionControlInfo(respondString);
                    } else {
                        listener.onGetVersionControlInfoError("服务器未包含对应配置");
                    }
                } catch (Exception e) {
                    // Network, parse and missing-key failures all end here with the exception
                    // message, which may be null.
                    listener.onGetVersionControlInfoError(e.getMessage());
                    System.out.println(e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
