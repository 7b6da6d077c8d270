package PeldaRel;

import java.util.Vector;

/**
 * Base of the processors that run actions on a NetSuite connection and collect their rows.
 */
public abstract class SearchBaseProcessor {
    protected MetaRow props;
    protected MetaRow params;
    protected Vector<ResultRecord> results = new Vector<ResultRecord>();
    protected RequestContext output;

    /**
     * Output goes to ctx; props are its connection properties and params a copy of its inputs.
     */
    protected void init(RequestContext ctx) {
        this.output = ctx;
        this.props = ctx.inputs;
        this.params = new MetaRow(ctx.inputs);
    }

    protected void runAction(SearchAction action, RequestContext ctx, MetaRow params, RecordSource source) throws QueryException {
        ((NetsuiteConnection)ctx).runQuery(action, params, source);
    }
}
