package PeldaRel;

/**
 * Runs the search whose body the query input holds, with the search preferences pagesize and
 * bodyfieldsonly, and pushes one row per record or search row (see
 * ResponseProcessor.processRecords for the row options limit, pushOnList and listnames).
 */
public class SearchRequest extends OperationBase implements SearchAction {
  public void execute(RequestContext context) throws QueryException {
    request = context;
    requireInput("webservicesurl");
    String preferences =
        "    <platformMsgs:searchPreferences>\r\n" +
        "      <platformMsgs:bodyFieldsOnly>" + StringUtil.parseBoolean(request.getInput("bodyfieldsonly"), true) + "</platformMsgs:bodyFieldsOnly>\r\n" +
        (StringUtil.isNullOrEmpty(request.getInput("pagesize")) ? ""
            : "      <platformMsgs:pageSize>" + StringUtil.parseInt(request.getInput("pagesize")) + "</platformMsgs:pageSize>\r\n") +
        "    </platformMsgs:searchPreferences>\r\n";
    String response = call(getMethod(), preferences, getBody());
    new ResponseProcessor(request).processRecords(response);
  }

  protected String getMethod() {
    return "search";
  }

  protected String getBody() throws QueryException {
    requireInput("query");
    return request.getInput("query") + "\r\n";
  }
}
