/*
 * Runs one table query against a NetSuite web-service connection and pushes the results as output
 * rows. execute first resolves the requested table to exactly one metadata record. It then runs a
 * query action whose cached "_query" record supplies criteria, joins, limit and count mode, and
 * builds per-table maps of ordinary and custom columns. Next it follows a rows@next continuation
 * token or builds and runs a new search or GetAll request. It emits a count row, joined rows, list
 * rows or plain records. The helpers share params, results and both column maps, which execute
 * fills before any copy helper runs.
 */
package PeldaRel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NetsuiteSearchProcessor extends SearchBaseProcessor implements RecordSource, SearchAction {
    /**
     * Used when the pagesize property is empty. Tables with a listname get SMALL_PAGE_SIZE.
     */
    private static final int DEFAULT_PAGE_SIZE = 100;
    private static final int SMALL_PAGE_SIZE = 25;
    /**
     * Per table name, the custom-field columns keyed by lowercased internal id or script id, as
     * collectCustomColumns builds them; a join gets one entry per joined table.
     */
    private Hashtable<String, Hashtable<String, CustomColumnInfo>> customFieldsByTable = new Hashtable<>();
    /**
     * Per table name, maps a normalized internal column name such as itemlist_item_name to its
     * output column name; filled by collectColumns and read by copyTableFields.
     */
    private Hashtable<String, Hashtable<String, CustomColumnInfo>> columnsByTable = new Hashtable<>();
    private String tableName = "";
    /**
     * The first four characters are parsed as a number wherever a version is needed, so a value
     * shorter than four characters is treated as 2013.
     */
    private String apiVersion = "";
    /**
     * Value of NetsuiteCount from the query record; CountOnly changes paging and output, and
     * InlineCount adds a count column to every row.
     */
    private String countMode = "";

    public String getBlankValue() {
        return "";
    }

    /**
     * ctx is cast to NetsuiteConnection for every query, so it must be one.
     */
    public void execute(RequestContext ctx) throws QueryException {
        init(ctx);
        String listNames = "";
        // Without a version property apiVersion stays empty, which the version checks treat as
        // 2013 and which leaves the version part of the request namespaces blank.
        if (!StringUtil.isNullOrEmpty(this.props.get("version"))) {
            this.apiVersion = this.props.get("version");
        }
        // Defaults to false and only affects which aggregate columns joinAggregateColumns keeps
        // for list tables.
        boolean includeCustom = StringUtil.parseBoolean(this.props.get("IncludeCustomFieldColumns"), false);
        this.tableName = ctx.getInput("table");
        String listName = "";
        this.params.set("tablename", this.tableName);
        this.params.set("connectionobject", ConnectionUtil.getConnectionObject(ctx));
        // results must be cleared before each query because addRecord only appends to it.
        this.results.clear();
        ((NetsuiteConnection)ctx).runQuery(new TableInfoAction(), this.params, this);
        if (this.results.size() == 0) {
            throw new TableLookupException("Unable to find a table that matches " + this.tableName + ".");
        }
        if (this.results.size() > 1) {
            throw new TableLookupException("Only one table was requested yet information for multiple tables was returned when looking for " + this.tableName + ".");
        }
        ResultRecord tableInfo = this.results.elementAt(0);
        // The name the metadata reports replaces the input, so later lookups and map keys use it.
        this.tableName = tableInfo.getValue("tablename");
        // The default here is true, so a table whose ishidden value is missing or unparsable is
        // rejected as hidden too.
        if (StringUtil.parseBoolean(tableInfo.getValue("ishidden"), true)) {
            throw new TableLookupException("The table [" + this.tableName + "] is currently marked as hidden. Please try setting the IncludeChildTables connection property to True.");
        }
        boolean isCustomRecord = StringUtil.parseBoolean(tableInfo.getValue("iscustomtable"), false);
        boolean advancedMode = false;
        // ListAndRetrieve turns on aggregate-column retrieval; a table with a listname turns it on
        // further down regardless of this property.
        if (!StringUtil.isNullOrEmpty(this.props.get("aggregateColumnMode")) && this.props.get("aggregateColumnMode").equalsIgnoreCase("ListAndRetrieve")) {
            advancedMode = true;
        }
        this.params.set("query:table", this.tableName);
        this.results.clear();
        ((NetsuiteConnection)ctx).runQuery(new SearchQueryAction(), this.params, this);
        // The query action leaves its parsed settings in the connection cache under "_query"; that
        // record supplies the join flag, limit, criteria, columns and count mode used below.
        ResultRecord tableSearchInfo = ((NetsuiteConnection)ctx).getCache().getRecord("_query");
        String[] joinedTables = new String[0];
        if (StringUtil.parseBoolean(tableSearchInfo.getValue("IsJoin"), false)) {
            // each entry has the form "table=joinKey"
            joinedTables = StringUtil.split(tableSearchInfo.getValue(NetsuiteKeys.JOINED_SEARCHES), ',');
            this.params.set("isjoin", "true");
            // For a join, column maps are built per joined table rather than for tableName;
            // copyRecordFields later looks them up by those joined names.
            for (int i = 0; i < joinedTables.length; ++i) {
                Hashtable<String, CustomColumnInfo> customFields = new Hashtable<String, CustomColumnInfo>();
                Hashtable<String, CustomColumnInfo> columns = new Hashtable<String, CustomColumnInfo>();
                // Keeps the table part of "table=joinKey". An entry without '=' makes indexOf
                // return -1, and substring then throws.
                String joinedTable = joinedTables[i].substring(0, joinedTables[i].indexOf('='));
                this.params.set("query:table", joinedTable);
                // fetchRows returns the rows instead of being handed this, so results keeps the
                // query rows that joinAggregateColumns reads later.
                MetaRow[] metaRows = ((NetsuiteConnection)ctx).fetchRows(new SearchQueryAction(), this.params);
                this.collectCustomColumns(metaRows, customFields);
                this.customFieldsByTable.put(joinedTable, customFields);
                this.collectColumns(metaRows, columns);
                this.columnsByTable.put(joinedTable, columns);
            }
        } else {
            Hashtable<String, CustomColumnInfo> customFields = new Hashtable<String, CustomColumnInfo>();
            Hashtable<String, CustomColumnInfo> columns = new Hashtable<String, CustomColumnInfo>();
            this.params.set("query:table", this.tableName);
            MetaRow[] metaRows = ((NetsuiteConnection)ctx).fetchRows(new SearchQueryAction(), this.params);
            this.collectCustomColumns(metaRows, customFields);
            this.customFieldsByTable.put(this.tableName, customFields);
            this.collectColumns(metaRows, columns);
            this.columnsByTable.put(this.tableName, columns);
        }
        this.params.set("limit", tableSearchInfo.getValue("limit"));
        // An explicit pagesize property wins over both defaults, but CountOnly later forces the
        // size to 10 anyway.
        if (!StringUtil.isNullOrEmpty(this.props.get("pagesize"))) {
            this.params.set("pagesize", this.props.get("pagesize"));
        } else {
            if (!StringUtil.isNullOrEmpty(tableInfo.getValue("listname"))) {
                this.params.set("pagesize", String.valueOf(SMALL_PAGE_SIZE));
            } else {
                this.params.set("pagesize", String.valueOf(DEFAULT_PAGE_SIZE));
            }
        }
        // A list table switches on advanced mode and passes the list name as pushOnList; its rows
        // are later emitted through processPushList.
        if (!StringUtil.isNullOrEmpty(tableInfo.getValue("listname"))) {
            listName = tableInfo.getValue("listname");
            advancedMode = true;
            this.params.set("pushOnList", listName);
        }
        if (advancedMode) {
            listNames = this.joinAggregateColumns(listName, includeCustom);
        }
        // Stays an empty string when advanced mode is off.
        this.params.set("listnames", listNames);
        this.countMode = tableSearchInfo.getValue("NetsuiteCount");
        // Count-only requests always use a page size of 10, overriding any pagesize property or
        // default.
        if (this.countMode.equals("CountOnly")) {
            this.params.set("pagesize", String.valueOf(10));
        }
        if (!StringUtil.isNullOrEmpty(ctx.getInput("rows@next"))) {
            // continuation token has the form "searchId|pageIndex"
            String nextPage = ctx.getInput("rows@next");
            String searchId = StringUtil.split(nextPage, '|')[0];
            String pageIndex = StringUtil.split(nextPage, '|')[1];
            // A continuation skips building a new request; the next page is fetched by search id
            // and page index alone.
            this.fetchPage(searchId, pageIndex);
        } else {
            // Advanced mode asks for more than body fields unless only a count is wanted.
            if (advancedMode && !(this.countMode.equals("CountOnly"))) {
                this.params.set("bodyfieldsonly", "false");
            }
            SearchAction action = new SearchRequest();
            String searchName = tableInfo.getValue("searchname");
            // A listname already turns on advanced mode, so this matters only for CountOnly
            // queries, where the advanced-mode branch above left bodyfieldsonly unset; a list
            // child table such as Invoice_item for list name item still gets full records.
            if (!StringUtil.isNullOrEmpty(listName) && this.tableName.endsWith("_" + listName)) {
                this.params.set("bodyfieldsonly", "false");
            }
            // searchClass reaches the request only on the GetAll path, where it is sent as
            // recordtype; the search XML uses searchName instead.
            String searchClass = this.tableName;
            String namespace = tableInfo.getValue("namespaceuri");
            if (!StringUtil.isNullOrEmpty(searchName)) {
                // Advanced transaction and item searches that have a searchtype use a versioned
                // sales or accounting namespace in place of the table's namespaceuri.
                if (searchName.equals("TransactionSearchAdvanced") && !StringUtil.isNullOrEmpty(tableInfo.getValue("searchtype"))) {
                    namespace = String.format("urn:sales_%1$s.transactions.webservices.netsuite.com", this.apiVersion);
                } else if (searchName.equals("ItemSearchAdvanced") && !StringUtil.isNullOrEmpty(tableInfo.getValue("searchtype"))) {
                    namespace = String.format("urn:accounting_%1$s.lists.webservices.netsuite.com", this.apiVersion);
                } else if (searchName.equals("GetAll")) {
                    // GetAll tables use their searchtype as the record type and a GetAllRequest
                    // instead of a search.
                    searchClass = tableInfo.getValue("searchtype");
                    action = new GetAllRequest();
                }
            }
            String searchType = "";
            String columns = "";
            // The criteria are inserted as raw markup inside searchRecord, so they must already be
            // well-formed XML.
            String filters = tableSearchInfo.getValue("NetsuiteCriteria");
            if (isCustomRecord) {
                searchClass = "CustomRecord";
            }
            if (StringUtil.parseBoolean(tableSearchInfo.getValue("IsJoin"), false)) {
                // Column selections are sent only for joined searches; otherwise that slot in the
                // request stays empty.
                columns = tableSearchInfo.getValue("NetsuiteColumns");
            }
            String savedSearchId = "";
            // The id is XML-escaped before it becomes an attribute of searchRecord; without the
            // input no attribute is written at all.
            if (!StringUtil.isNullOrEmpty(ctx.getInput("savedsearchid"))) {
                savedSearchId = " platformSearch:savedSearchId=\"" + StringUtil.escapeXml(ctx.getInput("savedsearchid")) + "\"";
            }
            if (action instanceof SearchRequest) {
                // The format arguments fill in order the version, the namespace, searchName as the
                // xsi type, the optional saved-search attribute, the criteria and the join
                // columns.
                searchType = String.format("<search xmlns=\"urn:messages_%1$s.platform.webservices.netsuite.com\">\r\n  <searchRecord xmlns:platformSearch=\"%2$s\" xsi:type=\"platformSearch:%3$s\"%4$s>\r\n%5$s%6$s  </searchRecord>\r\n</search>", this.apiVersion, namespace, searchName, savedSearchId, filters, columns);
                this.params.set("query", searchType);
            } else if (action instanceof GetAllRequest) {
                this.params.set("recordtype", searchClass);
            }
            this.results.clear();
            this.runAction(action, ctx, this.params, this);
        }
        // Count-only output is one row whose count is the first record's totalrecords, or "0" when
        // nothing came back.
        if (this.countMode.equals("CountOnly")) {
            if (this.results.size() > 0) {
                ctx.setOutput("count", this.results.elementAt(0).getValue("totalrecords"));
            } else {
                ctx.setOutput("count", "0");
            }
            ctx.pushRow();
        } else {
            // Joined searches emit rows with per-join prefixes, list tables go through
            // processPushList, and every other table goes through outputRecords.
            if (joinedTables.length > 0) {
                boolean finished = false;
                while (!finished && this.results.size() > 0) {
                    finished = this.applyJoinFilters(joinedTables);
                    if (finished) continue;
                    if (this.results.size() <= 0) continue;
                    ResultRecord tmpRecord = this.results.elementAt(this.results.size() - 1);
                    if (StringUtil.isNullOrEmpty(tmpRecord.getValue("searchid")) || StringUtil.isNullOrEmpty(tmpRecord.getValue("pageindex"))) continue;
                    this.fetchPage(tmpRecord.getValue("searchid"), tmpRecord.getValue("pageindex"));
                }
            } else if (!StringUtil.isNullOrEmpty(listName)) {
                while (!this.processPushList(listName) && this.results.size() > 0) {
                    ResultRecord tmpRecord = this.results.elementAt(0);
                    String pageIndex = tmpRecord.getValue("pageindex");
                    String searchId = tmpRecord.getValue("searchid");
                    if (pageIndex == null || searchId == null) {
                        return;
                    }
                    this.fetchPage(searchId, pageIndex);
                }
            } else {
                this.outputRecords();
            }
        }
    }

    /**
     * Stores both ids in the shared params and clears results, so the next page's rows replace the
     * previous ones through addRecord; the rows go to this.output.
     */
    private void fetchPage(String searchId, String pageIndex) throws QueryException {
        this.params.set("searchid", searchId);
        this.params.set("pageindex", pageIndex);
        this.results.clear();
        this.runAction(new NextPageRequest(), this.output, this.params, this);
    }

    /**
     * Loads metadata for every "table=key" join entry, then copies and pushes each current result
     * row; returns true once at least one row was pushed and false for an empty page.
     */
    private boolean applyJoinFilters(String[] joinedTables) throws QueryException {
        boolean filtersMet = false;
        ArrayList<TableInfo> searchesInfo = new ArrayList<TableInfo>();
        for (int i = 0; i < joinedTables.length; ++i) {
            // The key is the text after '=', e.g. "Customer=customer" gives
            // table "Customer" and key "customer".
            String joinedTable = joinedTables[i].substring(0, joinedTables[i].indexOf('='));
            String joinedKey = joinedTables[i].substring(joinedTables[i].indexOf('=') + 1);
            searchesInfo.add(this.loadTableInfo(this.output, joinedTable, joinedKey));
        }
        for (int i = 0; i < this.results.size(); ++i) {
            ResultRecord record = this.results.elementAt(i);
            this.copyRecordFields(record, 0, searchesInfo);
            this.output.pushRow();
            filtersMet = true;
        }
        return filtersMet;
    }

    /**
     * Pushes one output row per result, filled from the main table's columns and custom fields.
     */
    private void outputRecords() throws QueryException {
        for (int i = 0; i < this.results.size(); ++i) {
            ResultRecord tmpRecord = this.results.elementAt(i);
            this.copyRecordFields(tmpRecord, 0, null);
            this.output.pushRow();
        }
    }

    /**
     * Pushes one row per result, adding the record's list columns and item-list custom fields to
     * its generic fields; listid is the record's 1-based position within the current page. Returns
     * true if any row was pushed.
     */
    private boolean processPushList(String listName) throws QueryException {
        boolean rowsReturned = false;
        int version = 2013;
        if (this.apiVersion.length() >= 4) {
            version = StringUtil.parseInt(this.apiVersion.substring(0, 4));
        }
        for (int i = 0; i < this.results.size(); ++i) {
            ResultRecord tmpRecord = this.results.elementAt(i);
            // Matches keys such as netsuite:item_x for list name item; substring(9) below strips
            // the nine-character "netsuite:" prefix.
            Vector<String> tmpKeys = tmpRecord.findKeys("netsuite:" + listName + "_*");
            Hashtable<String, CustomColumnInfo> customFields = this.customFieldsByTable.get(this.tableName);
            Hashtable<String, CustomColumnInfo> columns = this.customFieldsByTable.get(this.tableName);
            this.copyRecordFields(tmpRecord, 0, null);
            int j = 0;
            while (j < tmpKeys.size()) {
                // Keys without values are removed; the j-- before ++j keeps j on the element that
                // moved into the removed slot.
                if (tmpRecord.getCount(tmpKeys.elementAt(j)) > 0) {
                    String key = tmpKeys.elementAt(j);
                    // getValueAt is 1-based, as the loops in copyCustomFields show, so index 1 is
                    // the key's first value.
                    String value = tmpRecord.getValueAt(key, 1);
                    String columnName = key.substring(9);
                    // Column names found in the custom-field map are replaced by that field's
                    // output column name.
                    if (customFields.containsKey(columnName)) {
                        columnName = customFields.get(columnName).columnName;
                    }
                    this.output.setOutput(columnName, value);
                } else {
                    tmpKeys.removeElementAt(j--);
                }
                ++j;
            }
            // Item-list custom fields are read under the "netsuite:itemlist_item_" key prefix and
            // written without any column prefix.
            this.copyCustomFields(version, columns, tmpRecord, "netsuite:itemlist_item_", "");
            this.output.setOutput("listid", "" + (i + 1));
            rowsReturned = true;
            this.output.pushRow();
        }
        return rowsReturned;
    }

    /**
     * Fills the current output row from one record, in this order: generic netsuite fields,
     * record_ and searchRow_ fields, internal and external ids, then the table and custom columns
     * of the main table when searchesInfo is null or of each matching joined search, then the
     * count and the continuation token. level selects which value of a multi-valued table column
     * is used.
     */
    private void copyRecordFields(ResultRecord rec, int level, ArrayList<TableInfo> searchesInfo) throws QueryException {
        int version = 2013;
        if (this.apiVersion.length() >= 4) {
            version = StringUtil.parseInt(this.apiVersion.substring(0, 4));
        }
        Vector<String> fieldKeys = rec.findKeys("netsuite:*");
        for (int i = 0; i < fieldKeys.size(); ++i) {
            String key = fieldKeys.elementAt(i);
            // Only single-valued keys are copied here, e.g. netsuite:amount_searchvalue becomes
            // amount; multi-valued data comes through the table and custom-field copies.
            if (rec.getCount(key) != 1) continue;
            String value = rec.getValue(key);
            String tmpKey = key.substring(9);
            if (tmpKey.contains("_searchvalue")) {
                tmpKey = tmpKey.replaceAll("_searchvalue", "");
            }
            this.output.setOutput(tmpKey, value);
        }
        // These keys already matched netsuite:* above; this pass writes them again without the
        // 16-character prefix, so netsuite:record_name also yields name, whatever its value count.
        fieldKeys = rec.findKeys("netsuite:record_*");
        for (int i = 0; i < fieldKeys.size(); ++i) {
            String key = fieldKeys.elementAt(i);
            String tmpKey = key.substring(16);
            String value = rec.getValue(key);
            this.output.setOutput(tmpKey, value);
        }
        fieldKeys = rec.findKeys("netsuite:searchRow_*");
        for (int i = 0; i < fieldKeys.size(); ++i) {
            String key = fieldKeys.elementAt(i);
            String tmpKey = key.substring(19);
            String value = rec.getValue(key);
            this.output.setOutput(tmpKey, value);
        }
        // These two ids are read from keys without the netsuite: prefix.
        if (!StringUtil.isNullOrEmpty(rec.getValue("internalid_searchvalue_internalid"))) {
            this.output.setOutput("internalid", rec.getValue("internalid_searchvalue_internalid"));
        }
        if (!StringUtil.isNullOrEmpty(rec.getValue("externalid_searchvalue_internalid"))) {
            this.output.setOutput("externalid", rec.getValue("externalid_searchvalue_internalid"));
        }
        if (searchesInfo == null) {
            this.copyTableFields(rec, this.tableName, level, "");
            this.copyCustomFields(version, this.customFieldsByTable.get(this.tableName), rec, "", "");
        } else {
            for (TableInfo searchInfo : searchesInfo) {
                if (!searchInfo.tableName.equals(this.tableName) && (searchInfo.searchName.equals("TransactionSearchAdvanced") || searchInfo.searchName.equals("ItemSearchAdvanced"))) {
                    // skip joined searches whose record type does not match this row
                    String transactionType = rec.getValue("netsuite:" + searchInfo.joinKey + "_type_searchvalue");
                    // A record with no type value for that join is skipped as well.
                    if (transactionType == null || !searchInfo.searchType.equals(transactionType)) {
                        continue;
                    }
                }
                // Table columns are written under the join's table prefix, while custom fields are
                // read under joinKey_ and written under prefix_.
                this.copyTableFields(rec, searchInfo.tableName, level, searchInfo.prefix + "_");
                this.copyCustomFields(version, this.customFieldsByTable.get(searchInfo.tableName), rec, searchInfo.joinKey + "_", searchInfo.prefix + "_");
                // A join's internal id arrives as joinKey_internalid_internalid; when it holds one
                // value it is also written as joinKey_internalid, before the renaming below so the
                // prefixed copy includes it.
                if (this.output.getCurrentRow().countOf(searchInfo.joinKey + "_internalid_internalid") == 1) {
                    this.output.setOutput(searchInfo.joinKey + "_internalid", this.output.getCurrentRow().get(searchInfo.joinKey + "_internalid_internalid"));
                }
                // Every output column starting with joinKey_ is also written under the prefix,
                // e.g. key customer and prefix Customer turn customer_email into Customer_email;
                // the original column stays.
                String[] keys = this.output.getCurrentRow().findKeys(searchInfo.joinKey + "_*");
                for (int i = 0; i < keys.length; ++i) {
                    this.output.setOutput(searchInfo.prefix + "_" + keys[i].substring(searchInfo.joinKey.length() + 1), this.output.getCurrentRow().get(keys[i]));
                }
            }
        }
        if (this.countMode.equals("InlineCount")) {
            this.output.setOutput("count", rec.getValue("totalrecords"));
        }
        // Uses the same searchId|pageIndex form that execute splits when rows@next comes back as
        // input.
        if (!StringUtil.isNullOrEmpty(rec.getValue("searchid")) && !StringUtil.isNullOrEmpty(rec.getValue("pageindex"))) {
            this.output.setOutput("rows@next", rec.getValue("searchid") + "|" + rec.getValue("pageindex"));
        }
    }

    /**
     * For each mapped column of table name, writes value number level+1 under prefix plus the
     * output column name, skipping records with fewer values; level 0 takes the first value.
     */
    private void copyTableFields(ResultRecord rec, String name, int level, String prefix) throws QueryException {
        Hashtable<String, CustomColumnInfo> columns = this.columnsByTable.get(name);
        Enumeration<String> keys = columns.keys();
        while (keys.hasMoreElements()) {
            String tmpKey = keys.nextElement();
            String tmpName = columns.get(tmpKey).columnName;
            if (rec.getCount(tmpKey) < level + 1) continue;
            this.output.setOutput(prefix + tmpName, rec.getValueAt(tmpKey, level + 1));
        }
    }

    /**
     * Walks the custom-field entries at positions 1 to the identifier's value count; forName
     * prefixes the record keys read and altForName prefixes the output columns written.
     */
    private void copyCustomFields(int version, Hashtable<String, CustomColumnInfo> customFields, ResultRecord rec, String forName, String altForName) throws QueryException {
        String customIdentifier = forName + "customfieldlist_customfield_internalid";
        // Versions above 2013 match on script id, the same key collectCustomColumns uses for its
        // map.
        if (version > 2013) {
            customIdentifier = forName + "customfieldlist_customfield_scriptid";
        }
        StringBuilder targetValues = new StringBuilder();
        StringBuilder internalIds = new StringBuilder();
        StringBuilder externalIds = new StringBuilder();
        StringBuilder typeIds = new StringBuilder();
        CustomColumnInfo lastCustom = null;
        String lastCustom_Id = "";
        int count = rec.getCount(customIdentifier) + 1;
        for (int i = 1; i < count; ++i) {
            String subValue = rec.getValueAt(customIdentifier, i);
            // a new identifier starts the next field, so flush the collected multi-select values
            if (!StringUtil.isNullOrEmpty(subValue) && targetValues.length() > 0) {
                this.emitCustomFieldGroup(altForName, lastCustom, internalIds, externalIds, typeIds, targetValues);
                targetValues.setLength(0);
                internalIds.setLength(0);
                externalIds.setLength(0);
                typeIds.setLength(0);
            }
            // An empty identifier reuses the previous entry's identifier; the result is lowercased
            // to match the map keys, and identifiers missing from the map are skipped.
            lastCustom_Id = subValue = !StringUtil.isNullOrEmpty(subValue) ? subValue.toLowerCase() : lastCustom_Id;
            if (!customFields.containsKey(subValue)) continue;
            CustomColumnInfo customInfo = customFields.get(subValue);
            lastCustom = customInfo;
            String customName = customInfo.columnName;
            // Multi-select values are collected as quoted CSV, e.g. names Red and Blue give
            // "Red","Blue", and are written only when the group is flushed.
            if (customInfo.internalType.equals("_multipleSelect")) {
                this.appendCsvValue(targetValues, rec.getValueAt(forName + "customfieldlist_customfield_value_name", i), true);
                this.appendCsvValue(internalIds, rec.getValueAt(forName + "customfieldlist_customfield_value_internalid", i), false);
                this.appendCsvValue(externalIds, rec.getValueAt(forName + "customfieldlist_customfield_value_externalid", i), false);
                this.appendCsvValue(typeIds, rec.getValueAt(forName + "customfieldlist_customfield_value_typeid", i), false);
                continue;
            }
            // Precedence for a single value is searchvalue, then value_name, then value.
            String value = rec.getValueAt(forName + "customfieldlist_customfield_value", i);
            if (!StringUtil.isNullOrEmpty(rec.getValueAt(forName + "customfieldlist_customfield_searchvalue", i))) {
                value = rec.getValueAt(forName + "customfieldlist_customfield_searchvalue", i);
            } else if (!StringUtil.isNullOrEmpty(rec.getValueAt(forName + "customfieldlist_customfield_value_name", i))) {
                value = rec.getValueAt(forName + "customfieldlist_customfield_value_name", i);
            }
            this.output.setOutput(altForName + customName, value);
            // One trailing underscore is dropped so "color_" yields "color_internalid",
            // not "color__internalid".
            if (customName.lastIndexOf('_') == customName.length() - 1) {
                customName = customName.substring(0, customName.length() - 1);
            }
            // Each id falls back to its searchvalue form only when the value form is null, not
            // when it is empty.
            String internalId = rec.getValueAt(forName + "customfieldlist_customfield_value_internalid", i);
            if (internalId == null) {
                internalId = rec.getValueAt(forName + "customfieldlist_customfield_searchvalue_internalid", i);
            }
            this.output.setOutput(altForName + customName + "_internalid", internalId);
            String externalId = rec.getValueAt(forName + "customfieldlist_customfield_value_externalid", i);
            if (externalId == null) {
                externalId = rec.getValueAt(forName + "customfieldlist_customfield_searchvalue_externalid", i);
            }
            this.output.setOutput(altForName + customName + "_externalid", externalId);
            String typeId = rec.getValueAt(forName + "customfieldlist_customfield_value_typeid", i);
            if (typeId == null) {
                typeId = rec.getValueAt(forName + "customfieldlist_customfield_searchvalue_typeid", i);
            }
            this.output.setOutput(altForName + customName + "_typeid", typeId);
        }
        // Writes the group still open after the last entry.
        if (targetValues.length() > 0) {
            this.emitCustomFieldGroup(altForName, lastCustom, internalIds, externalIds, typeIds, targetValues);
            targetValues.setLength(0);
            internalIds.setLength(0);
            externalIds.setLength(0);
            typeIds.setLength(0);
        }
    }

    /**
     * Appends value as a double-quoted field after a comma when the builder is not empty; null
     * becomes "". Only with quote set are embedded quotes doubled, e.g. Big "L" becomes "Big
     * ""L""", and the id lists are appended without doubling.
     */
    private void appendCsvValue(StringBuilder builder, String value, boolean quote) {
        if (value == null) {
            value = "";
        }
        if (builder.length() > 0) {
            builder.append(",");
        }
        if (quote) {
            value = value.replace("\"", "\"\"");
        }
        builder.append("\"" + value + "\"");
    }

    /**
     * Writes a collected multi-select group: the name list under the field's column and the id
     * lists under plural _internalids, _externalids and _typeids names. lastCustom is non-null
     * whenever targetValues has content, because values are appended only after lastCustom is set.
     */
    private void emitCustomFieldGroup(String altForName, CustomColumnInfo lastCustom, StringBuilder internalIds, StringBuilder externalIds, StringBuilder typeIds, StringBuilder targetValues) throws QueryException {
        String customName = lastCustom.columnName;
        this.output.setOutput(altForName + customName, targetValues.toString());
        if (customName.lastIndexOf('_') == customName.length() - 1) {
            customName = customName.substring(0, customName.length() - 1);
        }
        this.output.setOutput(altForName + customName + "_internalids", internalIds.toString());
        this.output.setOutput(altForName + customName + "_externalids", externalIds.toString());
        this.output.setOutput(altForName + customName + "_typeids", typeIds.toString());
    }

    /**
     * Keeps only rows whose iscustom is true, keyed by the lowercased internal id, or script id
     * above 2013; the first row wins for a duplicate key, and column names pass through
     * toIdentifier.
     */
    private void collectCustomColumns(MetaRow[] rows, Hashtable<String, CustomColumnInfo> output) throws QueryException {
        int version = 2013;
        if (this.apiVersion.length() >= 4) {
            version = StringUtil.parseInt(this.apiVersion.substring(0, 4));
        }
        String idField = "internalid";
        if (version > 2013) {
            idField = "scriptid";
        }
        for (int i = 0; i < rows.length; ++i) {
            MetaRow row = rows[i];
            if (!StringUtil.parseBoolean(row.get("iscustom"), false)) continue;
            if (output.containsKey(row.get(idField).toLowerCase())) continue;
            CustomColumnInfo columnInfo = new CustomColumnInfo();
            columnInfo.columnName = StringUtil.toIdentifier(row.get("columnname"));
            columnInfo.internalType = row.get("internaltype");
            output.put(row.get(idField).toLowerCase(), columnInfo);
        }
    }

    /**
     * Commas and dots become underscores, e.g. itemList,item.name is keyed as itemlist_item_name;
     * rows are skipped when the result is empty or equals the lowercased column name.
     */
    private void collectColumns(MetaRow[] rows, Hashtable<String, CustomColumnInfo> output) throws QueryException {
        for (int i = 0; i < rows.length; ++i) {
            MetaRow row = rows[i];
            String internalName = row.get("internalcolumnname").toLowerCase().replace(',', '_').replace('.', '_');
            if (internalName.equals("") || internalName.equals(row.get("columnname").toLowerCase())) continue;
            CustomColumnInfo columnInfo = new CustomColumnInfo();
            columnInfo.columnName = row.get("columnname");
            columnInfo.internalType = row.get("internaltype");
            output.put(internalName, columnInfo);
        }
    }

    /**
     * Reads the query metadata rows left in results and keeps aggregate columns, always leaving
     * out customFieldList, and leaving out itemList,item,customFieldList when filter is non-empty
     * and includeCustom is true. Commas become underscores, e.g. itemList,item gives
     * itemList_item, and the names are comma-joined.
     */
    private String joinAggregateColumns(String filter, boolean includeCustom) throws QueryException {
        String result = "";
        for (int i = 0; i < this.results.size(); ++i) {
            ResultRecord record = this.results.elementAt(i);
            if (!record.getValue("internaltype").equals("aggregate")) continue;
            String columnName = record.getValue("InternalColumnName");
            if (columnName.equals("customFieldList") || !StringUtil.isNullOrEmpty(filter) && includeCustom && columnName.equals("itemList,item,customFieldList")) continue;
            if (result.length() > 0) {
                result += ",";
            }
            result += columnName.replace(",", "_");
        }
        return result;
    }

    /**
     * Resolves one joined search's metadata and requires exactly one row, as execute's first
     * lookup does. It overwrites the shared tablename and connectionobject params, which stay
     * changed for any later request built from params.
     */
    private TableInfo loadTableInfo(RequestContext context, String searchName, String joinKey) throws QueryException {
        this.params.set("tablename", searchName);
        this.params.set("connectionobject", ConnectionUtil.getConnectionObject(context));
        MetaRow[] rows = ((NetsuiteConnection)context).fetchRows(new TableInfoAction(), this.params);
        if (rows.length == 0) {
            throw new TableLookupException("Unable to find a table that matches " + this.tableName + ".");
        }
        if (rows.length > 1) {
            throw new TableLookupException("Only one table was requested yet information for multiple tables was returned when looking for " + this.tableName + ".");
        }
        TableInfo info = new TableInfo();
        info.tableName = rows[0].get("tablename");
        info.prefix = StringUtil.toIdentifier(rows[0].get("tablename"));
        // One trailing underscore is dropped because callers append "_" to the prefix.
        if (info.prefix.lastIndexOf('_') == info.prefix.length() - 1) {
            info.prefix = info.prefix.substring(0, info.prefix.length() - 1);
        }
        info.joinKey = joinKey;
        info.searchName = rows[0].get("searchname");
        info.searchType = rows[0].get("searchtype");
        return info;
    }

    /**
     * Callback for the queries that receive this as their record source; each row must be a
     * RecordWrapper, or the cast throws ClassCastException.
     */
    public void addRecord(MetaRow row) throws QueryException {
        RecordWrapper recWrapper = (RecordWrapper)row;
        ResultRecord record = recWrapper.toRecord();
        this.results.add(record);
    }
}
