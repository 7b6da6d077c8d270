package PeldaRel;

/**
 * A session of one kind of data source, reached at url with user and password.
 */
abstract class DriverBase implements InternalSession {
    String url;
    String user;
    String password;

    protected abstract DriverBase createDriver();
}
