package PeldaRel;

/**
 * Fetches every record of the recordtype input (getAll) and pushes one row per record.
 */
public class GetAllRequest extends OperationBase implements SearchAction {
  public void execute(RequestContext context) throws QueryException {
    request = context;
    requireInput("webservicesurl");
    requireInput("recordtype");
    String response = call("getAll", "", String.format(
        "    <getAll xmlns=\"urn:messages_%1$s.platform.webservices.netsuite.com\">\r\n" +
        "      <record recordType=\"%2$s\"/>\r\n    </getAll>\r\n",
        request.getInput("version"), StringUtil.escapeXml(request.getInput("recordtype"))));
    new ResponseProcessor(request).processRecords(response);
  }
}
