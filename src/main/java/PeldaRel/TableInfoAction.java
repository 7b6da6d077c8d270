package PeldaRel;

import java.io.InputStream;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Pushes the schema row of each table whose name matches the tablename input, without regard to
 * case. A table with a listname is a child table, hidden unless IncludeChildTables is true.
 */
public class TableInfoAction implements SearchAction {
    private static final String SCHEMA = "/PeldaRel/netsuite-schema.xml";

    public void execute(RequestContext context) throws QueryException {
        boolean includeChildTables = StringUtil.parseBoolean(context.getInput("IncludeChildTables"), false);
        for (Element table : findTables(context.getInput("tablename"))) {
            copyAttributes(table, context);
            boolean child = !StringUtil.isNullOrEmpty(table.getAttribute("listname"));
            context.setOutput("ishidden", String.valueOf(child && !includeChildTables));
            context.pushRow();
        }
    }

    /**
     * The table elements of the schema file whose tablename matches name.
     */
    static Vector<Element> findTables(String name) throws QueryException {
        Vector<Element> found = new Vector<Element>();
        try (InputStream in = TableInfoAction.class.getResourceAsStream(SCHEMA)) {
            NodeList tables = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("table");
            for (int i = 0; i < tables.getLength(); i++) {
                Element table = (Element)tables.item(i);
                if (table.getAttribute("tablename").equalsIgnoreCase(name)) found.add(table);
            }
        } catch (Exception e) {
            throw ErrorFactory.create("TableInfo", "The schema " + SCHEMA + " could not be read: " + e.getMessage());
        }
        return found;
    }

    /**
     * Each attribute of the element becomes an output of the same name.
     */
    static void copyAttributes(Element element, RequestContext context) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            context.setOutput(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
    }
}
