/*
 * Stand-in for NetSuite's SOAP web services, which cannot be reached here. It answers POST
 * /services/NetSuitePort_<version> on 127.0.0.1 over records kept in memory, loaded from
 * data.xml beside it: login check on every request, search (criteria, saved searches, columns
 * with joins, paging), searchMoreWithId, getAll, updateList and asyncUpdateList.
 */
package netsuite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NetSuiteServer {
    private final HttpServer http;
    private final Document data;
    private final String account, email, password;
    private final Map<String, List<String>> searches = new HashMap<>();
    private final Map<String, Integer> pageSizes = new HashMap<>();
    private int nextId = 1;
    /** The base URL to give as webservicesurl, e.g. http://127.0.0.1:40123. */
    public final String url;

    private NetSuiteServer(String account, String email, String password) throws Exception {
        this.account = account;
        this.email = email;
        this.password = password;
        try (InputStream in = NetSuiteServer.class.getResourceAsStream("data.xml")) {
            data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/services/", this::handle);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts a server on a free port that accepts the given account, email and password. */
    public static NetSuiteServer start(String account, String email, String password) throws Exception {
        return new NetSuiteServer(account, email, password);
    }

    public void stop() {
        http.stop(0);
    }

    /** Command line: NetSuiteServer [account email password]; runs until killed. */
    public static void main(String[] args) throws Exception {
        NetSuiteServer server = args.length == 3 ? start(args[0], args[1], args[2]) : start("TSTDRV1", "user@example.com", "secret");
        System.out.println("NetSuite stand-in at " + server.url + " (account " + server.account + ", user " + server.email + ")");
    }

    private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        String version = exchange.getRequestURI().getPath().replaceFirst(".*NetSuitePort_", "");
        int status = 200;
        String body;
        try {
            Element envelope = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            Element passport = find(child(envelope, "Header"), "passport");
            if (passport == null || !account.equals(text(passport, "account")) || !email.equals(text(passport, "email"))
                    || !password.equals(text(passport, "password")))
                throw new IllegalArgumentException("Invalid login attempt: the account, email or password is wrong.");
            Element operation = children(child(envelope, "Body"), null).get(0);
            String name = local(operation.getNodeName());
            body = "<" + name + "Response xmlns=\"urn:messages_" + version + ".platform.webservices.netsuite.com\">"
                    + answer(name, operation, child(envelope, "Header")) + "</" + name + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] response = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body>" + body + "</soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    private String answer(String name, Element operation, Element header) throws Exception {
        switch (name) {
            case "search": return search(child(operation, "searchRecord"), find(header, "searchPreferences"));
            case "searchMoreWithId": return page(text(operation, "searchId"), Integer.parseInt(text(operation, "pageIndex")));
            case "getAll": {
                Element group = children(data.getDocumentElement(), null).stream()
                        .filter(g -> g.getNodeName().equalsIgnoreCase(child(operation, "record").getAttribute("recordType"))).findFirst().orElse(null);
                StringBuilder records = new StringBuilder();
                List<Element> found = group == null ? new ArrayList<>() : children(group, "record");
                for (Element record : found) records.append(xml(record));
                return "<getAllResult><status isSuccess=\"true\"/><totalRecords>" + found.size() + "</totalRecords><recordList>"
                        + records + "</recordList></getAllResult>";
            }
            case "updateList": {
                StringBuilder responses = new StringBuilder();
                for (Element record : children(operation, "record")) {
                    Element stored = update(record);
                    responses.append(stored == null
                            ? "<writeResponse><status isSuccess=\"false\"><statusDetail type=\"ERROR\"><code>INVALID_KEY_OR_REF</code>"
                              + "<message>No " + type(record) + " record has the internal id " + escape(record.getAttribute("internalId")) + ".</message></statusDetail></status></writeResponse>"
                            : "<writeResponse><status isSuccess=\"true\"/><baseRef internalId=\"" + escape(stored.getAttribute("internalId"))
                              + "\" type=\"" + Character.toLowerCase(type(stored).charAt(0)) + type(stored).substring(1) + "\"/></writeResponse>");
                }
                return "<writeResponseList><status isSuccess=\"true\"/>" + responses + "</writeResponseList>";
            }
            case "asyncUpdateList": {
                for (Element record : children(operation, "record")) update(record);
                // The records are updated at once and the job is reported as finished and 100
                // percent complete in the same reply. NetSuite itself queues an asyncUpdateList
                // job and reports its progress through later status checks.
                return "<asyncStatusResult><jobId>ASYNC" + nextId++ + "</jobId><status>finished</status>"
                        + "<percentCompleted>100.0</percentCompleted><estRemainingDuration>0.0</estRemainingDuration></asyncStatusResult>";
            }
            // Only search, searchMoreWithId, getAll, updateList and asyncUpdateList are answered;
            // any other operation NetSuite offers gives a fault here.
            default: throw new IllegalArgumentException("The operation " + name + " is not supported.");
        }
    }

    /** Matches the records of the searched type, keeps them as a numbered search and answers page 1. */
    private String search(Element searchRecord, Element preferences) throws Exception {
        String type = local(attribute(searchRecord, "type")).replaceFirst("Search(Basic|Advanced)$", "");
        List<Element> criteria = children(searchRecord, null);
        Element columns = child(searchRecord, "columns");
        if (child(searchRecord, "criteria") != null) criteria = children(child(child(searchRecord, "criteria"), "basic"), null);
        String savedSearchId = attribute(searchRecord, "savedSearchId");
        if (savedSearchId != null) {
            Element saved = children(data.getDocumentElement(), "savedSearch").stream()
                    .filter(s -> s.getAttribute("internalId").equals(savedSearchId)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("No saved search has the id " + savedSearchId + "."));
            type = saved.getAttribute("type");
            criteria = children(saved, null);
        }
        boolean bodyFieldsOnly = preferences == null || !"false".equals(text(preferences, "bodyFieldsOnly"));
        List<String> rows = new ArrayList<>();
        Element group = child(data.getDocumentElement(), type);
        for (Element record : group == null ? new ArrayList<Element>() : children(group, "record")) {
            boolean matches = true;
            for (Element field : criteria) if (!field.getNodeName().equals("columns")) matches &= matches(record, field);
            if (!matches) continue;
            Element copy = (Element)record.cloneNode(true);
            for (Element field : children(copy, null))
                if (bodyFieldsOnly && field.getNodeName().endsWith("List") && !field.getNodeName().equals("customFieldList")) copy.removeChild(field);
            rows.add(columns == null ? xml(copy) : searchRow(copy, columns));
        }
        String id = "SEARCH" + nextId++;
        searches.put(id, rows);
        pageSizes.put(id, preferences != null && text(preferences, "pageSize") != null ? Integer.parseInt(text(preferences, "pageSize")) : 1000);
        return page(id, 1);
    }

    private String page(String id, int index) {
        List<String> rows = searches.get(id);
        if (rows == null) throw new IllegalArgumentException("No search has the id " + id + ".");
        int size = pageSizes.get(id);
        int pages = (rows.size() + size - 1) / size;
        boolean rowList = !rows.isEmpty() && rows.get(0).startsWith("<searchRow");
        StringBuilder list = new StringBuilder();
        for (int i = (index - 1) * size; i < Math.min(rows.size(), index * size); i++) list.append(rows.get(i));
        return "<searchResult><status isSuccess=\"true\"/><totalRecords>" + rows.size() + "</totalRecords><pageSize>" + size
                + "</pageSize><totalPages>" + pages + "</totalPages><pageIndex>" + index + "</pageIndex><searchId>" + id + "</searchId>"
                + (rowList ? "<searchRowList>" + list + "</searchRowList>" : "<recordList>" + list + "</recordList>") + "</searchResult>";
    }

    /** A criterion holds when one of its searchValues equals the field's text, or its internalId the field's. */
    private boolean matches(Element record, Element criterion) {
        String name = criterion.getNodeName();
        Element field = child(record, name);
        // The operator attribute of a search field is ignored, and every criterion is matched by
        // exact equality. NetSuite applies the operator, such as contains or anyOf.
        for (Element value : children(criterion, "searchValue")) {
            if (!value.getAttribute("internalId").isEmpty()) {
                String id = name.equals("internalId") ? record.getAttribute("internalId") : field == null ? null : field.getAttribute("internalId");
                if (value.getAttribute("internalId").equals(id)) return true;
            } else if (field != null && field.getTextContent().equals(value.getTextContent())) {
                return true;
            }
        }
        return false;
    }

    /** The columns of one record: basic fields, and per xJoin group the fields of the record that field x points at. */
    private String searchRow(Element record, Element columns) {
        StringBuilder row = new StringBuilder("<searchRow xsi:type=\"" + type(record) + "SearchRow\">");
        for (Element group : children(columns, null)) {
            String name = group.getNodeName();
            Element source = record;
            if (name.endsWith("Join")) {
                Element reference = child(record, name.substring(0, name.length() - 4));
                source = reference == null ? null : byId(reference.getAttribute("internalId"));
            }
            if (source == null) continue;
            row.append("<").append(name).append(">");
            for (Element column : children(group, null)) {
                String field = column.getNodeName();
                Element value = child(source, field);
                String id = field.equals("internalId") ? source.getAttribute("internalId") : value == null ? "" : value.getAttribute("internalId");
                if (value == null && id.isEmpty()) continue;
                row.append("<").append(field).append(">").append(id.isEmpty()
                        ? "<searchValue>" + escape(value.getTextContent()) + "</searchValue>"
                        : "<searchValue internalId=\"" + escape(id) + "\"/>").append("</").append(field).append(">");
            }
            row.append("</").append(name).append(">");
        }
        return row.append("</searchRow>").toString();
    }

    /** Replaces the stored record's fields with the given ones; null when no such record exists. */
    private Element update(Element record) {
        Element stored = byId(record.getAttribute("internalId"));
        if (stored == null || !type(stored).equals(type(record))) return null;
        for (Element field : children(record, null)) {
            Node copy = data.importNode(field, true);
            Element old = child(stored, field.getNodeName());
            if (old != null) stored.replaceChild(copy, old);
            else stored.appendChild(copy);
        }
        return stored;
    }

    private Element byId(String internalId) {
        for (Element group : children(data.getDocumentElement(), null))
            for (Element record : children(group, "record"))
                if (record.getAttribute("internalId").equals(internalId) && !internalId.isEmpty()) return record;
        return null;
    }

    private static String type(Element record) {
        return local(attribute(record, "type"));
    }

    private static String local(String name) {
        return name == null ? "" : name.substring(name.indexOf(':') + 1);
    }

    private static String attribute(Element element, String localName) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
            if (local(attributes.item(i).getNodeName()).equals(localName)) return attributes.item(i).getNodeValue();
        return null;
    }

    /** Child elements by local name (all when name is null); the data's own elements have no prefix. */
    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (name == null || local(n.getNodeName()).equals(name))) found.add((Element)n);
        return found;
    }

    private static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first descendant with that local name. */
    private static Element find(Element parent, String name) {
        if (parent == null) return null;
        for (Element c : children(parent, null)) {
            Element found = local(c.getNodeName()).equals(name) ? c : find(c, name);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element found = child(parent, name);
        return found == null ? null : found.getTextContent().trim();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The element as XML text, its names as written. */
    private static String xml(Node node) {
        if (node.getNodeType() == Node.TEXT_NODE) return escape(node.getNodeValue());
        if (!(node instanceof Element)) return "";
        StringBuilder xml = new StringBuilder("<" + node.getNodeName());
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
            xml.append(' ').append(attributes.item(i).getNodeName()).append("=\"").append(escape(attributes.item(i).getNodeValue())).append('"');
        xml.append('>');
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) xml.append(xml(child));
        return xml.append("</").append(node.getNodeName()).append('>').toString();
    }
}
