// Stand-in for Couchbase Lite 2.x (com.couchbase.lite), which is not served: SELECT * FROM one
// database, with an optional WHERE; execute() reads the documents as they are at that moment.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class From implements Query {
    private final Database database;
    private final Expression condition;

    From(Database database, Expression condition) {
        this.database = database;
        this.condition = condition;
    }

    public From where(Expression condition) {
        return new From(database, condition);
    }

    @Override
    public ResultSet execute() throws CouchbaseLiteException {
        List<Result> rows = new ArrayList<>();
        for (Map<String, Object> doc : database.allDocuments()) {
            if (condition == null || Boolean.TRUE.equals(condition.evaluate(doc))) {
                rows.add(new Result(database.getName(), doc));
            }
        }
        return new ResultSet(rows);
    }
}
