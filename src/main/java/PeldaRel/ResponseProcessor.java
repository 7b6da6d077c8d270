/*
 * Turns a NetSuite SOAP response, parsed with DOM, into rows on the request, and a SOAP fault
 * throws first. process checks the configured success paths, then pushes the elements at the row
 * paths. processRecords walks a search-style result's record list. Both flatten elements through
 * expand into name/value pairs, add them to request.getCurrentRow() and push them with pushRow.
 * The path and error setters must be called before process, while processRecords reads its options
 * from the request inputs.
 */
package PeldaRel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a NetSuite SOAP response into the request's rows. Paths are element local names in lower
 * case from the root, such as /envelope/body/updatelistresponse.
 */
public class ResponseProcessor {
  private RequestContext request;
  /**
   * Off by default, so a failed element throws instead of pushing its errors.
   */
  private boolean pushErrors = false;
  private Vector<String> successPaths = new Vector<String>();
  private Vector<String> errorPaths = new Vector<String>();

  public ResponseProcessor(RequestContext request) {
    this.request = request;
  }

  public void setPushErrors(boolean pushErrors) {
    this.pushErrors = pushErrors;
  }

  public void setSuccessPaths(Vector<String> successPaths) {
    this.successPaths = successPaths;
  }

  public void setErrorPaths(Vector<String> errorPaths) {
    this.errorPaths = errorPaths;
  }

  /**
   * An element at a success path fails when its status child is missing or has
   * isSuccess="false"; its messages at the error paths are then thrown, or pushed as rows with
   * push errors on. Each element at a row path becomes one pushed row.
   */
  public void process(String response, Vector<String> rowPaths) throws QueryException {
    Element root = parse(response);
    for (String successPath : successPaths) {
      for (Element checked : at(root, successPath)) {
        Element status = child(checked, "status");
        // A status whose isSuccess is absent or anything but "false" counts as success, while a
        // missing status counts as failure.
        if (status != null && !"false".equals(status.getAttribute("isSuccess"))) continue;
        List<Element> errors = new ArrayList<Element>();
        for (String errorPath : errorPaths) {
          // An error path below the success path is resolved from the checked element, so only
          // that element's errors are gathered. Any other error path is searched from the root and
          // gives the same errors for every failing element.
          errors.addAll(errorPath.startsWith(successPath + "/")
              ? at(checked, "/" + local(checked) + errorPath.substring(successPath.length()))
              : at(root, errorPath));
        }
        if (!pushErrors) {
          StringBuilder message = new StringBuilder();
          for (Element error : errors) {
            Element text = child(error, "message");
            // Each error contributes the text of its message child, or else its whole text, one
            // per line.
            message.append(message.length() > 0 ? "\n" : "").append((text != null ? text : error).getTextContent().trim());
          }
          // The first failing element throws, so later ones are never examined and no rows are
          // pushed.
          throw ErrorFactory.create("ResponseProcessor", message.length() > 0 ? message.toString() : "The request to NetSuite failed.");
        }
        for (Element error : errors) pushFlat(error);
      }
    }
    for (String rowPath : rowPaths) {
      // Row paths run after the checks, so with push errors on, error rows come before data rows.
      for (Element row : at(root, rowPath)) pushFlat(row);
    }
  }

  /**
   * Pushes the records (or search rows) of a search, searchMoreWithId or getAll response, one row
   * each, named netsuite: and the path below the record. Within each child of the record the
   * value lists stay aligned, padded with "". Each row carries searchid, totalrecords and, when a
   * later page exists, pageindex. The inputs pushOnList, listnames and limit shape the rows.
   */
  public void processRecords(String response) throws QueryException {
    Element root = parse(response);
    Element body = child(root, "body");
    // The result is the first child of the body's first element, for example the result inside a
    // search response.
    Element result = body == null ? null : firstChild(firstChild(body));
    Element status = result == null ? null : child(result, "status");
    if (status == null || "false".equals(status.getAttribute("isSuccess"))) {
      Element detail = status == null ? null : child(status, "statusDetail");
      throw ErrorFactory.create("ResponseProcessor", detail != null ? text(detail, "message") : "The search failed.");
    }
    String searchId = text(result, "searchId");
    String totalRecords = text(result, "totalRecords");
    String pageIndex = text(result, "pageIndex");
    String totalPages = text(result, "totalPages");
    // pageIndex 1 of totalPages 3 gives nextPage "2"; on the last page nextPage stays null and no
    // pageindex is pushed.
    String nextPage = pageIndex != null && totalPages != null && StringUtil.parseInt(pageIndex) < StringUtil.parseInt(totalPages)
        ? StringUtil.fromInt(StringUtil.parseInt(pageIndex) + 1) : null;
    String pushOnList = request.getInput("pushOnList");
    String listNames = request.getInput("listnames");
    // An empty limit gives 0, which means no limit; the count covers rows pushed across all
    // records.
    int limit = StringUtil.isNullOrEmpty(request.getInput("limit")) ? 0 : StringUtil.parseInt(request.getInput("limit"));
    Element list = child(result, "recordList") != null ? child(result, "recordList") : child(result, "searchRowList");
    int pushed = 0;
    for (Element record : list == null ? new ArrayList<Element>() : children(list)) {
      MetaRow values = new MetaRow();
      List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
      NamedNodeMap attributes = record.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++)
        values.add("netsuite:" + local(attributes.item(i)).toLowerCase(), attributes.item(i).getNodeValue());
      Map<String, List<Map<String, String>>> groups = new LinkedHashMap<String, List<Map<String, String>>>();
      for (Element field : children(record)) {
        String name = local(field).toLowerCase();
        // Fields of the same name share one group, so a repeated field adds its expanded rows in
        // document order.
        groups.computeIfAbsent(name, k -> new ArrayList<Map<String, String>>()).addAll(expand(field, name));
      }
      for (Map.Entry<String, List<Map<String, String>>> group : groups.entrySet()) {
        // The pushOnList group is kept apart as entries, each pushed as its own row, instead of
        // being flattened into values; a null pushOnList matches no group.
        if (group.getKey().equalsIgnoreCase(pushOnList)) {
          entries = group.getValue();
          continue;
        }
        List<String> names = new ArrayList<String>();
        for (Map<String, String> row : group.getValue())
          for (String name : row.keySet()) if (!names.contains(name)) names.add(name);
        // Every row of the group adds a value for every name in the group, "" when missing, so the
        // k-th values line up: rows {a_x=1,a_y=2} and {a_x=3} give netsuite:a_x 1, 3 and
        // netsuite:a_y 2, "".
        for (Map<String, String> row : group.getValue())
          for (String name : names) values.add("netsuite:" + name, row.getOrDefault(name, ""));
      }
      if (!StringUtil.isNullOrEmpty(listNames)) {
        for (String listName : StringUtil.split(listNames, ',')) {
          Element sublist = record;
          // A name such as a_b walks to child a, then to its child b. A missing step leaves null
          // and adds nothing; otherwise the XML text of the sublist is added.
          for (String step : StringUtil.split(listName, '_')) sublist = sublist == null ? null : child(sublist, step);
          if (sublist != null) values.add("netsuite:" + listName.toLowerCase(), xmlOf(sublist));
        }
      }
      // Without pushOnList, one empty entry makes each record push one row. When pushOnList is set
      // but the record has no such group, the record pushes no row.
      if (StringUtil.isNullOrEmpty(pushOnList)) entries.add(new LinkedHashMap<String, String>());
      for (Map<String, String> entry : entries) {
        // Returning ends the whole response, not just this record.
        if (limit > 0 && pushed >= limit) return;
        // The current row may already hold outputs set earlier, and these are pushed along with
        // the first row.
        MetaRow row = request.getCurrentRow();
        for (String name : values.findKeys("*"))
          for (int i = 1; i <= values.countOf(name); i++) row.add(name, values.getValueAt(name, i));
        // Entry fields come after the record fields, so each row is the record plus one list item.
        for (Map.Entry<String, String> value : entry.entrySet()) row.add("netsuite:" + value.getKey(), value.getValue());
        if (searchId != null) row.add("searchid", searchId);
        if (totalRecords != null) row.add("totalrecords", totalRecords);
        if (nextPage != null) row.add("pageindex", nextPage);
        request.pushRow();
        pushed++;
      }
    }
  }

  /**
   * The element as rows of path names: its attributes as path_name, its text when it has no
   * child elements, and its children's rows, where repeated children follow each other and
   * children of different names stand side by side.
   */
  private static List<Map<String, String>> expand(Element element, String path) {
    Map<String, String> own = new LinkedHashMap<String, String>();
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
      own.put(path + "_" + local(attributes.item(i)).toLowerCase(), attributes.item(i).getNodeValue());
    Map<String, List<Map<String, String>>> groups = new LinkedHashMap<String, List<Map<String, String>>>();
    for (Element child : children(element)) {
      String name = path + "_" + local(child).toLowerCase();
      groups.computeIfAbsent(name, k -> new ArrayList<Map<String, String>>()).addAll(expand(child, name));
    }
    // Text is kept only for leaf elements, untrimmed; text mixed among child elements is dropped.
    if (groups.isEmpty()) own.put(path, element.getTextContent());
    List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    rows.add(own);
    for (List<Map<String, String>> group : groups.values()) {
      for (int k = 0; k < group.size(); k++) {
        // A longer group opens new rows, in which the names of shorter groups are absent. For <a
        // id="7"><c>X</c><l>p</l><l>q</l></a> at path a, the rows are {a_id=7, a_c=X, a_l=p} and
        // {a_l=q}.
        if (k >= rows.size()) rows.add(new LinkedHashMap<String, String>());
        rows.get(k).putAll(group.get(k));
      }
    }
    return rows;
  }

  private void pushFlat(Element element) throws QueryException {
    // All rows of expand go into one pushed row, and MetaRow keeps repeated names, so in the
    // expand example a_l reads p, then q.
    for (Map<String, String> values : expand(element, local(element).toLowerCase()))
      for (Map.Entry<String, String> value : values.entrySet()) request.getCurrentRow().add(value.getKey(), value.getValue());
    request.pushRow();
  }

  /**
   * Parses the response and throws the fault string of a SOAP fault.
   */
  private static Element parse(String response) throws QueryException {
    Element root;
    try {
      // The factory is not namespace aware by default, so node names keep their prefixes and
      // local() strips them.
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(response))).getDocumentElement();
    } catch (Exception e) {
      throw ErrorFactory.create("ResponseProcessor", "The response from NetSuite could not be read: " + e.getMessage());
    }
    Element body = child(root, "body");
    Element fault = body == null ? null : child(body, "fault");
    // A fault without a faultstring child throws with a null message.
    if (fault != null) throw ErrorFactory.create("ResponseProcessor", text(fault, "faultstring"));
    return root;
  }

  private static List<Element> at(Element root, String path) {
    // The path starts with "/" and its first step must name root itself. Each later step keeps
    // every matching child, so one path may match many elements, and it matches none when the root
    // differs.
    String[] steps = StringUtil.split(path.substring(1), '/');
    List<Element> found = new ArrayList<Element>();
    if (local(root).equalsIgnoreCase(steps[0])) found.add(root);
    for (int i = 1; i < steps.length; i++) {
      List<Element> next = new ArrayList<Element>();
      for (Element element : found)
        for (Element child : children(element)) if (local(child).equalsIgnoreCase(steps[i])) next.add(child);
      found = next;
    }
    return found;
  }

  private static String local(Node node) {
    // Without a colon, indexOf gives -1 and the whole name stays.
    return node.getNodeName().substring(node.getNodeName().indexOf(':') + 1);
  }

  private static List<Element> children(Element element) {
    List<Element> children = new ArrayList<Element>();
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++)
      if (nodes.item(i) instanceof Element) children.add((Element) nodes.item(i));
    return children;
  }

  private static Element firstChild(Element element) {
    // Accepts null, so firstChild(firstChild(body)) gives null instead of failing on an empty
    // body.
    List<Element> children = element == null ? new ArrayList<Element>() : children(element);
    return children.isEmpty() ? null : children.get(0);
  }

  private static Element child(Element element, String name) {
    for (Element child : children(element)) if (local(child).equalsIgnoreCase(name)) return child;
    return null;
  }

  private static String text(Element element, String name) {
    Element child = child(element, name);
    // Returning null tells an absent child apart from an empty one.
    return child == null ? null : child.getTextContent().trim();
  }

  /**
   * The element as XML text, its names as written.
   */
  private static String xmlOf(Node node) {
    // Text is escaped again, as getNodeValue returns it unescaped; any other non-element node,
    // CDATA included, gives nothing.
    if (node.getNodeType() == Node.TEXT_NODE) return StringUtil.escapeXml(node.getNodeValue());
    if (!(node instanceof Element)) return "";
    StringBuilder xml = new StringBuilder("<" + node.getNodeName());
    NamedNodeMap attributes = node.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
      xml.append(' ').append(attributes.item(i).getNodeName()).append("=\"").append(StringUtil.escapeXml(attributes.item(i).getNodeValue())).append('"');
    xml.append('>');
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) xml.append(xmlOf(child));
    // An end tag is always written, even for an empty element.
    return xml.append("</").append(node.getNodeName()).append('>').toString();
  }
}
