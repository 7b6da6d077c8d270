package PeldaRel;

/**
 * Makes the sessions of the driver, each through createDriver() on one CloudSqlDriver.
 */
class SessionFactory {
    private static final CloudSqlDriver DRIVER = new CloudSqlDriver();

    /**
     * A connected session to the context inputs url, user and password.
     */
    public static InternalSession createConnection(RequestContext context) throws Exception {
        DriverBase session = DRIVER.createDriver();
        session.url = context.getInput("url");
        session.user = context.getInput("user");
        session.password = context.getInput("password");
        session.connect();
        return session;
    }

    /**
     * A session, not yet connected, to the URL that the DriverConfig setting of that name holds.
     */
    public static InternalSession openConnection(String name) throws Exception {
        SettingItem setting = DriverConfig.settings.get(name);
        if (setting == null || !setting.isEnabled() || StringUtil.isNullOrEmpty(setting.getValue())) {
            throw new Exception("No connection named " + name + " is configured.");
        }
        DriverBase session = DRIVER.createDriver();
        session.url = setting.getValue();
        return session;
    }
}
