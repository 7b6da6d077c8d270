/*
 * Wraps the method namespace, header and body strings in a SOAP envelope, POSTs it to the URL and
 * reads the reply as UTF-8 text. The setters and configure only store fields, and send reads them
 * when it is called, so they must be called before it. A status of 400 or more reads the error
 * stream, so a fault body comes back as text rather than as an exception; only I/O failures become
 * a QueryException.
 */
package PeldaRel;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one SOAP 1.1 request by POST and returns the response text, a SOAP fault included.
 */
public class SoapClient {
  private String url;
  private String method = "";
  private String methodUri = "";
  private String header = "";
  private String body = "";
  private String cookies;
  /**
   * Seconds. send multiplies by 1000 for both the connect and read timeouts, so 60 gives 60000 ms,
   * and 0 means HttpURLConnection waits without limit.
   */
  private int timeout = 60;
  /**
   * When set, each envelope and its reply are appended to this file after the reply has been read.
   */
  private String logfile;

  public SoapClient(String url) {
    this.url = url;
  }

  /**
   * Applies the non-empty settings among cookies, timeout (seconds, 0 for none) and logfile.
   */
  public void configure(MetaRow settings) {
    if (!StringUtil.isNullOrEmpty(settings.get("cookies"))) cookies = settings.get("cookies");
    // A non-numeric value throws NumberFormatException from parseInt rather than being skipped.
    if (!StringUtil.isNullOrEmpty(settings.get("timeout"))) timeout = StringUtil.parseInt(settings.get("timeout"));
    if (!StringUtil.isNullOrEmpty(settings.get("logfile"))) logfile = settings.get("logfile");
  }

  public void setMethod(String method) {
    this.method = method;
  }

  /**
   * The namespace of the method, declared as the platformMsgs prefix.
   */
  public void setMethodUri(String methodUri) {
    this.methodUri = methodUri;
  }

  public String getHeader() {
    return header;
  }

  public void setHeader(String header) {
    this.header = header;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public String send() throws QueryException {
    String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
        "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" +
        " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:platformMsgs=\"" + methodUri + "\">\r\n" +
        "  <soap:Header>\r\n" + header + "  </soap:Header>\r\n" +
        "  <soap:Body>\r\n" + body + "  </soap:Body>\r\n</soap:Envelope>\r\n";
    try {
      HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
      http.setConnectTimeout(timeout * 1000);
      http.setReadTimeout(timeout * 1000);
      http.setRequestMethod("POST");
      http.setDoOutput(true);
      http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
      // The SOAPAction header carries the method exactly as set, and is empty if setMethod was
      // never called.
      http.setRequestProperty("SOAPAction", method);
      if (cookies != null) http.setRequestProperty("Cookie", cookies);
      try (OutputStream out = http.getOutputStream()) {
        out.write(envelope.getBytes(StandardCharsets.UTF_8));
      }
      // Reading getInputStream on an error status would throw, so faults are taken from the error
      // stream instead.
      InputStream in = http.getResponseCode() >= 400 ? http.getErrorStream() : http.getInputStream();
      ByteArrayOutputStream response = new ByteArrayOutputStream();
      // getErrorStream can return null when there is no body, which leaves the returned text
      // empty.
      if (in != null) in.transferTo(response);
      String text = response.toString(StandardCharsets.UTF_8);
      if (logfile != null) {
        try (FileWriter log = new FileWriter(logfile, true)) {
          log.write(envelope + "\r\n" + text + "\r\n");
        }
      }
      return text;
    } catch (IOException e) {
      // The URL is named in the message so the failing endpoint shows in the error.
      throw ErrorFactory.create("SoapClient", "Request to " + url + " failed: " + e.getMessage());
    }
  }
}
