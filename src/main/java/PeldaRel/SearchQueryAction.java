package PeldaRel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Pushes one row per column of the query:table table from the schema file, and caches the
 * record _query with the parts of the query: IsJoin, the joined searches, limit, NetsuiteCount,
 * NetsuiteCriteria and NetsuiteColumns. They come from the inputs query:joins
 * ("Table=joinKey,..." with the main table too), query:limit, query:count (CountOnly or
 * InlineCount), query:criteria and query:columns (search XML fragments).
 */
public class SearchQueryAction implements SearchAction {
    public void execute(RequestContext context) throws QueryException {
        MetaRow query = new MetaRow();
        String joins = value(context, "query:joins");
        query.add("IsJoin", String.valueOf(joins.length() > 0));
        query.add(NetsuiteKeys.JOINED_SEARCHES, joins);
        query.add("limit", value(context, "query:limit"));
        query.add("NetsuiteCount", value(context, "query:count"));
        query.add("NetsuiteCriteria", value(context, "query:criteria"));
        query.add("NetsuiteColumns", value(context, "query:columns"));
        ((NetsuiteConnection)context).getCache().put("_query", new ResultRecord(query));
        for (Element table : TableInfoAction.findTables(context.getInput("query:table"))) {
            NodeList columns = table.getElementsByTagName("column");
            for (int i = 0; i < columns.getLength(); i++) {
                TableInfoAction.copyAttributes((Element)columns.item(i), context);
                context.pushRow();
            }
        }
    }

    private static String value(RequestContext context, String name) {
        String value = context.getInput(name);
        return value == null ? "" : value;
    }
}
