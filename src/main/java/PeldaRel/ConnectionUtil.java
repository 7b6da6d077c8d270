package PeldaRel;

class ConnectionUtil {
    /**
     * Names the connection a request runs on: its account, user and web services URL.
     */
    public static String getConnectionObject(RequestContext context) {
        return context.getInput("accountid") + ":" + context.getInput("user") + "@" + context.getInput("webservicesurl");
    }
}
