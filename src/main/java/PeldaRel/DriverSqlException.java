/*
 * An SQLException carrying only a message, with no SQL state or vendor code.
 */
package PeldaRel;

import java.sql.SQLException;

public class DriverSqlException extends SQLException {
    public DriverSqlException(String message) {
        super(message);
    }
}
