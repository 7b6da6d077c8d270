package PeldaRel;

class NetsuiteKeys {
    /**
     * The _query value listing the joined searches as "Table=joinKey,...".
     */
    public static final String JOINED_SEARCHES = "JoinedSearches";
}
