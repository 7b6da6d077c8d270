/*
 * Sends a batch of caller-supplied record XML to a SOAP web service as one asyncUpdateList request
 * and turns the reply into result rows. getInfo publishes the accepted inputs as an rsb:info
 * descriptor, with extraInputs from the base class appended at the end. execute checks the
 * required inputs and configures the inherited soapClient with session settings. It then extends
 * the SOAP header with a preferences block, wraps the records in the body and applies request
 * settings before sending. A ResponseProcessor reads the async status result and any status
 * details from the reply.
 */
package PeldaRel;

import java.util.Vector;

public class AsyncUpdateList extends OperationBase implements SearchAction {
  /**
   * The descriptor text is fixed except for extraInputs, so any inputs the base class contributes
   * appear after the listed ones and before the closing tag.
   */
  public String getInfo() { 
    return "<rsb:info desc='Updates a list of records asynchronously.'>" +
			"<ns prefix='netsuite' name='http://www.rssbus.com/ns?NetsuiteOps/v1/'/>" + 
			"<input name='webservicesurl' desc='The url for the web services the user is connecting to. For example: https://webservices.na1.netsuite.com' />" + 
			"<input name='resturl'   desc='The url for the rest domain the user is connecting to. For example: https://rest.na1.netsuite.com' />" + 
			"<input name='systemurl' desc='The url for the system domain the user is connecting to. For example: https://system.na1.netsuite.com' />" + 
			"<input name='roleid'  desc='The id of the role for the user.' />" + 
			"<input name='accountid' desc='The account associated with the user.' />" + 
			"<input name='user'      desc='Your netsuite user name.' />" + 
			"<input name='password'  desc='Your netsuite password.' />" + 
			"<input name='cookies'   desc='Optional cookies to pass to NetSuite in case a session is already established.' />" + 
			"<input name='version'  desc='The version of the NetSuite API in usage.' default='2013_1' required='true'/>" + 
			"<input name='usesandbox'  desc='A boolean indicating if you would like to use the sandbox.' default='false'/>" + 
			"<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. " + 
				"This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If " + 
				"not specified any valid certificate will be accepted.' def='TRUSTED'/>" + 
			"<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>" +
			"<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />" + 
		"<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />" + 
		"<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />" + 
		"<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />" + 
		"<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />" + 
		"<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />" + 
		"<input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />" + 
		"<input name='proxy_authtoken'   desc='The proxy authentication token.' />" + 
		"<input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>" + 
		"<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />" + 
		"<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />" + 
		"<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />" + 
		"<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />" + 
		"<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>" +
			
		"<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. " + 
				"This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If " + 
			"not specified any valid certificate will be accepted.' def='TRUSTED'/>" +
			
 		"<input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/>" + 
			"<input name=internalconfig#     desc='Sets a configuration setting on component.'/>" + 
		"<input name='record#' desc='The complete xml entry for a single record.'/>" +
			"<input name='pusherrors' desc='A boolean indicating if error messages in the response from NetSuite should be pushed instead of thrown as an Exception. This is useful when bulk inserting.' default='false'/>" + 
		"<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. " + 
			"This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If " + 
			"not specified any valid certificate will be accepted.' def='TRUSTED'/>" + 
			"<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>" + 
			extraInputs + "</rsb:info>";
  }  
  
  /**
   * The context is stored in request before any other step, and every input read below comes from
   * it. Session settings are applied before the header is read, and request settings are applied
   * only after the body is set, just before send.
   */
  public void execute(RequestContext context) throws QueryException {
    request = context;
    
    requireInput("webservicesurl");
    
    requireInputCount("record", 0);
    
    prepare();
    
    soapClient.configure(getSessionSettings());

    soapClient.setMethod("asyncUpdateList");
    // The version input is spliced into the method URI. For example, version 2013_1 gives
    // urn:messages_2013_1 followed by the fixed domain suffix. The same URI is reused as the
    // namespace of the body element below.
    soapClient.setMethodUri(String.format("urn:messages_%1$s.platform.webservices.netsuite.com", request.getInput("version")));
  
    // Builds on whatever header soapClient already holds and adds a preferences block asking the
    // service to ignore read-only fields in the submitted records.
    String message = soapClient.getHeader();
    
    message += 
			"    <platformMsgs:preferences>\r\n" +
			"      <platformMsgs:ignoreReadOnlyFields>true</platformMsgs:ignoreReadOnlyFields>\r\n" +
			"    </platformMsgs:preferences>\r\n";

    soapClient.setHeader(message);

    // This check comes after the header is set but before the body is built or send is called. A
    // missing or empty accountid therefore fails before any request goes out.
    if (StringUtil.isNullOrEmpty(request.getInput("accountid")))
      throw ErrorFactory.create("UpdateListAsync", "An account must be specified in order to login to NetSuite.");
    
    StringBuilder sb = new StringBuilder();
    sb.append(String.format("    <asyncUpdateList xmlns=\"urn:messages_%1$s.platform.webservices.netsuite.com\">\r\n", request.getInput("version")));               
    
    // Each record input is appended verbatim in index order, with no escaping or validation. Every
    // record must therefore already be XML that fits inside the asyncUpdateList element.
    for (int i = 0; i < request.getInputCount("record"); i++)
      sb.append(request.getIndexedInput("record", i));

    sb.append("    </asyncUpdateList>\r\n");              
    
    soapClient.setBody(sb.toString());
    soapClient.configure(getRequestSettings());
    
    // send returns the raw response text, which the processor parses below.
    String responseStr = soapClient.send();
    
    ResponseProcessor rp = new ResponseProcessor(request);
    
    // pusherrors is passed on only when present. When it is absent, the processor keeps whatever
    // setting it starts with.
    if (!StringUtil.isNullOrEmpty(request.getInput("pusherrors")))
      rp.setPushErrors(StringUtil.parseBoolean(request.getInput("pusherrors"), false));
    
    // Paths are lowercase element paths into the SOAP reply. Rows come from asyncstatusresult,
    // errors come from the response-level status details, and the same asyncstatusresult path
    // doubles as the success check.
    Vector<String> namespaces = new Vector<String>();
    namespaces.add("/envelope/body/asyncupdatelistresponse/asyncstatusresult");
    
    Vector<String> errors = new Vector<String>();
    errors.add("/envelope/body/asyncupdatelistresponse/status/statusdetail");
    
    Vector<String> successchecks = new Vector<String>();
    successchecks.add("/envelope/body/asyncupdatelistresponse/asyncstatusresult");
    
    rp.setSuccessPaths(successchecks);
    rp.setErrorPaths(errors);
    rp.process(responseStr, namespaces);
  }
}
