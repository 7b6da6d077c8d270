/*
 * Looks up the parameters of the stored procedure named by the sp input and pushes one output row
 * per input or output parameter. The session comes from SessionFactory. With no connection name it
 * is created from the context. With a name it is opened by that name, handed to the
 * ParameterTarget, connected, and closed again at the end.
 */
package PeldaRel;

/**
 * Fills the request context with the input and output parameters of a stored procedure.
 */
public class StoredProcedureParams {

    public static void populate(ParameterTarget pt, RequestContext context, String connection) throws QueryException {
        Exception ex = null;

        boolean useOpenConnection = false;
        InternalSession sptempconn = null;

        try {
            // Only the named path calls connect and sets useOpenConnection, so only that session
            // is closed in finally.
            if (connection == null || connection.length() <= 0) {
                sptempconn = SessionFactory.createConnection(context);
            } else {
                sptempconn = SessionFactory.openConnection(connection);
                pt.setConnection(sptempconn);
                sptempconn.connect();
                useOpenConnection = true;
            }

            String sp = context.getInput("sp");

            for (MetaRow mr : sptempconn.getProcedureParameters(sp)) {
                String paramType = mr.getValue("info:type");
                // Parameters whose type is empty or anything other than input or output produce no
                // row. Each accepted parameter fills five outputs before pushRow commits them as
                // one row.
                if (!StringUtil.isNullOrEmpty(paramType) && (paramType.equals("input") || paramType.equals("output"))) {
                    context.setOutput("sp", sp);
                    context.setOutput("parametername", mr.getValue("info:name"));
                    context.setOutput("datatype", mr.getValue("info:datatype"));
                    context.setOutput("direction", paramType);
                    context.setOutput("description", mr.getValue("info:description"));
                    context.pushRow();
                }

            }

        } catch (Exception e) {
            // Any failure while opening the session or reading parameters is rethrown as a
            // QueryException carrying only the message.
            throw new QueryException("getStoredProceduresParameters", e.getMessage());
        } finally {
            try {
                if (useOpenConnection && sptempconn != null) sptempconn.close();
            } catch (Exception e) {
                ex = e;
            }
        }

        // A close failure is rethrown only here, after finally. If the body already threw, that
        // exception propagates and the close failure is lost.
        if (ex != null) throw new QueryException("getStoredProceduresParameters", ex.getMessage());
    }

}
