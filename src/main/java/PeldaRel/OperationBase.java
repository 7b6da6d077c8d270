package PeldaRel;

/**
 * Base of the NetSuite SOAP operations: input checks and the SOAP client with its passport.
 */
public abstract class OperationBase {
  protected RequestContext request;
  protected SoapClient soapClient;
  /**
   * Appended to each getInfo() description.
   */
  protected String extraInputs = "";

  protected void requireInput(String name) throws QueryException {
    if (StringUtil.isNullOrEmpty(request.getInput(name)))
      throw ErrorFactory.create(StringUtil.getClassName(this), "The input '" + name + "' is required.");
  }

  /**
   * A minimum of 0 lets an empty list through.
   */
  protected void requireInputCount(String name, int min) throws QueryException {
    if (request.getInputCount(name) < min)
      throw ErrorFactory.create(StringUtil.getClassName(this), "At least " + min + " '" + name + "#' inputs are required.");
  }

  /**
   * Makes the SOAP client for the version's NetSuite port, its header holding the passport.
   */
  protected void prepare() {
    String version = request.getInput("version");
    soapClient = new SoapClient(request.getInput("webservicesurl") + "/services/NetSuitePort_" + version);
    String role = StringUtil.isNullOrEmpty(request.getInput("roleid")) ? ""
        : "      <platformCore:role internalId=\"" + StringUtil.escapeXml(request.getInput("roleid")) + "\"/>\r\n";
    soapClient.setHeader(String.format(
        "    <platformMsgs:passport xmlns:platformCore=\"urn:core_%1$s.platform.webservices.netsuite.com\">\r\n" +
        "      <platformCore:email>%2$s</platformCore:email>\r\n" +
        "      <platformCore:password>%3$s</platformCore:password>\r\n" +
        "      <platformCore:account>%4$s</platformCore:account>\r\n%5$s" +
        "    </platformMsgs:passport>\r\n",
        version, xml("user"), xml("password"), xml("accountid"), role));
  }

  private String xml(String input) {
    return request.getInput(input) == null ? "" : StringUtil.escapeXml(request.getInput(input));
  }

  /**
   * The settings that hold for the session: cookies.
   */
  protected MetaRow getSessionSettings() {
    MetaRow settings = new MetaRow();
    settings.add("cookies", request.getInput("cookies"));
    return settings;
  }

  /**
   * The settings of one request: timeout and logfile.
   */
  protected MetaRow getRequestSettings() {
    MetaRow settings = new MetaRow();
    settings.add("timeout", request.getInput("timeout"));
    settings.add("logfile", request.getInput("logfile"));
    return settings;
  }

  /**
   * Sends one SOAP call the way UpdateList does: method and namespace of the version, the header
   * extended by extraHeader, the body, and returns the response text.
   */
  protected String call(String method, String extraHeader, String body) throws QueryException {
    prepare();
    soapClient.configure(getSessionSettings());
    soapClient.setMethod(method);
    soapClient.setMethodUri(String.format("urn:messages_%1$s.platform.webservices.netsuite.com", request.getInput("version")));
    soapClient.setHeader(soapClient.getHeader() + extraHeader);
    soapClient.setBody(body);
    soapClient.configure(getRequestSettings());
    return soapClient.send();
  }
}
