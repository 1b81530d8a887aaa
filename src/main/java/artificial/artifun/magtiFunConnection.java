/*
 * Logs a user in and publishes the outcome through static fields of mainFunctions.
 * magtiAuthorization first fetches a page that shows a table-header marker when a session is
 * already active, and posts credentials only if the marker is missing. On success it stores the
 * credentials, sets the status to online and calls magtiInfoParse to scrape the name and SMS
 * balances. A recognised rejection text sets the status to offline; any other reply is retried
 * recursively, twice at most, before the status becomes error.
 */
package artificial.artifun;

public class magtiFunConnection {
    /**
     * magtiInfoParse reads this field, so magtiAuthorization must fill it first.
     */
    private String magtiInfoContent;
    /**
     * Counts unrecognised replies across recursive calls; the third one in a row sets the status
     * to error.
     */
    private int tryNumber = 0;
    private additionalFunctions addFunc = new additionalFunctions();

    public void magtiAuthorization(String num, String pas) {
        magtiInfoContent = addFunc.getMain("http://www.magtifun.ge/index.php?page=2&lang=ge");
        if (!magtiInfoContent.contains("tbl_header gray")) {
            magtiInfoContent = addFunc.getMain("http://www.magtifun.ge/index.php?page=11&lang=ge", num, pas);
        }
        // Every path that returns normally sets the status again below.
        mainFunctions.userStatus = null;
        if (magtiInfoContent.contains("tbl_header gray")) {
            mainFunctions.UserPas = pas;
            mainFunctions.UserNum = num;
            mainFunctions.userStatus = "online";
            tryNumber = 0;
            magtiInfoParse();
        } else {
            // This fixed text marks a rejected login, so the credentials are cleared and no retry
            // is made.
            if (magtiInfoContent.contains("\u10d0\u10d5\u10e2\u10dd\u10e0\u10d8\u10d6\u10d0\u10ea\u10d8\u10d0")) {
                mainFunctions.UserPas = null;
                mainFunctions.UserNum = null;
                mainFunctions.userStatus = "offline";
            } else {
                try {
                    tryNumber += 1;
                    if (tryNumber > 2) {
                        mainFunctions.UserPas = null;
                        mainFunctions.UserNum = null;
                        mainFunctions.userStatus = "error";
                    } else {
                        magtiAuthorization(num, pas);
                        // Resetting after the recursive attempt returns lets the next call start
                        // counting from zero.
                        tryNumber = 0;
                    }
                } catch (Exception e) {
                    mainFunctions.UserPas = null;
                    mainFunctions.UserNum = null;
                    mainFunctions.userStatus = "error";
                }
            }
        }
    }

    /**
     * Each added offset (2, 4, 5, 14) is the length of the marker just found, so each cut starts
     * right after that marker. The name is the first paragraph's text, the SMS count is the second
     * span after the div, and the balance is the span after "dark english\">". If user_action or
     * the closing form tag is missing, substring throws, and the exception leaves the name and
     * balances unchanged.
     */
    private void magtiInfoParse() {
        String info = magtiInfoContent;
        int ind;
        ind = info.indexOf("user_action");
        info = info.substring(ind);
        ind = info.indexOf("</form>");
        info = info.substring(0, ind);
        ind = info.indexOf("<p");
        info = info.substring(ind);
        ind = info.indexOf("\">");
        ind += 2;
        info = info.substring(ind);
        ind = info.indexOf("</p>");
        String name = info.substring(0, ind);
        ind += 4;
        info = info.substring(ind);
        ind = info.indexOf("<div");
        ind += 4;
        info = info.substring(ind);
        ind = info.indexOf("<span");
        ind += 5;
        info = info.substring(ind);
        ind = info.indexOf("<span");
        ind += 5;
        info = info.substring(ind);
        ind = info.indexOf("\">");
        ind += 2;
        info = info.substring(ind);
        ind = info.indexOf("</span>");
        String smsnum = info.substring(0, ind);

        ind = info.indexOf("dark english\">");
        ind += 14;
        info = info.substring(ind);
        ind = info.indexOf("</span>");
        String smsgel = info.substring(0, ind);

        mainFunctions.magtiUserName = name;
        mainFunctions.magtiUserSMSNum = smsnum;
        mainFunctions.magtiUserSMSGEL = smsgel;
    }
}
