// Stand-in for Couchbase Lite 2.x (com.couchbase.lite), which is not served: a query condition,
// evaluated against one document's properties.
package com.couchbase.lite;

import java.util.Map;
import java.util.Objects;

public abstract class Expression {
    abstract Object evaluate(Map<String, Object> doc);

    public static Expression property(final String name) {
        return new Expression() {
            Object evaluate(Map<String, Object> doc) {
                return doc.get(name);
            }
        };
    }

    public static Expression intValue(final int value) {
        return new Expression() {
            Object evaluate(Map<String, Object> doc) {
                return value;
            }
        };
    }

    /** Numbers compare by value (a stored Long equals an int), anything else by equals. */
    public Expression equalTo(final Expression other) {
        return new Expression() {
            Object evaluate(Map<String, Object> doc) {
                Object a = Expression.this.evaluate(doc);
                Object b = other.evaluate(doc);
                if (a instanceof Number && b instanceof Number) {
                    return ((Number) a).doubleValue() == ((Number) b).doubleValue();
                }
                return a != null && Objects.equals(a, b);
            }
        };
    }

    public Expression or(final Expression other) {
        return new Expression() {
            Object evaluate(Map<String, Object> doc) {
                return Boolean.TRUE.equals(Expression.this.evaluate(doc)) || Boolean.TRUE.equals(other.evaluate(doc));
            }
        };
    }
}
