package PeldaRel;

/**
 * Fetches page pageindex of the earlier search searchid (searchMoreWithId), with the same row
 * options as SearchRequest.
 */
public class NextPageRequest extends SearchRequest {
  @Override
  protected String getMethod() {
    return "searchMoreWithId";
  }

  @Override
  protected String getBody() throws QueryException {
    requireInput("searchid");
    requireInput("pageindex");
    return String.format("    <searchMoreWithId xmlns=\"urn:messages_%1$s.platform.webservices.netsuite.com\">\r\n" +
        "      <searchId>%2$s</searchId>\r\n      <pageIndex>%3$d</pageIndex>\r\n    </searchMoreWithId>\r\n",
        request.getInput("version"), StringUtil.escapeXml(request.getInput("searchid")), StringUtil.parseInt(request.getInput("pageindex")));
  }
}
