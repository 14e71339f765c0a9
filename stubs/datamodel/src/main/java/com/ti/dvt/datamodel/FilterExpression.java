/* Stand-in for the maker's data model (can't be had): the filter and find expressions that the views build
 * (FilterExpressionHelper, FilterDialog), over the fields of a record. No package of the registries reads this
 * grammar (regex "contains", "like", NAN), so it is evaluated here:
 *   expr := and ("||" and)* ; and := not ("&&" not)* ; not := "!" not | cmp
 *   cmp := bits [("=="|"!="|"<"|"<="|">"|">="|"contains"|"like") bits] ; bits := primary ("&" primary)*
 *   primary := "(" expr ")" | number | "string" | NAN | field (spaces in a field name written as "_") */
package com.ti.dvt.datamodel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FilterExpression {
    interface Node {
        Object eval(Object[] record);
    }

    private static final Object NAN = new Object();
    private final List<String> tokens = new ArrayList<String>();
    private final CsvData data;
    private int pos;
    private final Node root;

    /** Compiles the text; throws IllegalArgumentException with the reason when it is not valid. */
    public FilterExpression(String text, CsvData data) {
        this.data = data;
        tokenize(text);
        if (tokens.isEmpty())
            throw new IllegalArgumentException("Empty expression");
        root = or();
        if (pos < tokens.size())
            throw new IllegalArgumentException("Unexpected '" + tokens.get(pos) + "'");
    }

    public boolean matches(Object[] record) {
        return Boolean.TRUE.equals(root.eval(record));
    }

    private void tokenize(String s) {
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder("\"");
                i++;
                while (i < s.length() && s.charAt(i) != '"') {
                    if (s.charAt(i) == '\\' && i + 1 < s.length() && s.charAt(i + 1) == '"')
                        i++;
                    sb.append(s.charAt(i++));
                }
                if (i >= s.length())
                    throw new IllegalArgumentException("Missing closing quote");
                i++;
                tokens.add(sb.toString());
            } else if ("=!<>&|".indexOf(c) >= 0) {
                String two = i + 1 < s.length() ? s.substring(i, i + 2) : "";
                if (two.equals("==") || two.equals("!=") || two.equals("<=") || two.equals(">=") || two.equals("&&")
                        || two.equals("||")) {
                    tokens.add(two);
                    i += 2;
                } else if (c == '=' || c == '|') {
                    throw new IllegalArgumentException("Unknown operator '" + c + "'");
                } else {
                    tokens.add(String.valueOf(c));
                    i++;
                }
            } else if (c == '(' || c == ')') {
                tokens.add(String.valueOf(c));
                i++;
            } else {
                int start = i;
                if (c == '-')
                    i++;
                while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_.".indexOf(s.charAt(i)) >= 0))
                    i++;
                if (i == start || (c == '-' && i == start + 1))
                    throw new IllegalArgumentException("Unexpected '" + c + "'");
                tokens.add(s.substring(start, i));
            }
        }
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private String next() {
        if (pos >= tokens.size())
            throw new IllegalArgumentException("Incomplete expression");
        return tokens.get(pos++);
    }

    private Node or() {
        Node left = and();
        while ("||".equals(peek())) {
            pos++;
            final Node l = left, r = and();
            left = record -> Boolean.TRUE.equals(l.eval(record)) || Boolean.TRUE.equals(r.eval(record));
        }
        return left;
    }

    private Node and() {
        Node left = not();
        while ("&&".equals(peek())) {
            pos++;
            final Node l = left, r = not();
            left = record -> Boolean.TRUE.equals(l.eval(record)) && Boolean.TRUE.equals(r.eval(record));
        }
        return left;
    }

    private Node not() {
        if ("!".equals(peek())) {
            pos++;
            final Node n = not();
            return record -> !Boolean.TRUE.equals(n.eval(record));
        }
        return compare();
    }

    private Node compare() {
        final Node left = bits();
        final String op = peek();
        if (op == null || !(op.equals("==") || op.equals("!=") || op.equals("<") || op.equals("<=") || op.equals(">")
                || op.equals(">=") || op.equals("contains") || op.equals("like")))
            return left;
        pos++;
        final Node right = bits();
        if (op.equals("contains") || op.equals("like")) {
            Object pattern = right.eval(null);
            if (!(pattern instanceof String))
                throw new IllegalArgumentException("'" + op + "' needs a quoted pattern");
            final Pattern p = Pattern.compile((String) pattern);
            final boolean whole = op.equals("like");
            return record -> {
                Object v = left.eval(record);
                String text = v == null ? "" : v.toString();
                return whole ? p.matcher(text).matches() : p.matcher(text).find();
            };
        }
        return record -> compare(op, left.eval(record), right.eval(record));
    }

    private static Boolean compare(String op, Object a, Object b) {
        if (a == NAN || b == NAN) {
            Object v = a == NAN ? b : a;
            boolean missing = v == null || (v instanceof Number && Double.isNaN(((Number) v).doubleValue()));
            return op.equals("==") ? missing : op.equals("!=") ? !missing : Boolean.FALSE;
        }
        if (a instanceof Number && b instanceof Number) {
            double x = ((Number) a).doubleValue(), y = ((Number) b).doubleValue();
            switch (op) {
            case "==": return x == y;
            case "!=": return x != y;
            case "<": return x < y;
            case "<=": return x <= y;
            case ">": return x > y;
            default: return x >= y;
            }
        }
        String x = a == null ? "" : a.toString(), y = b == null ? "" : b.toString();
        switch (op) {
        case "==": return x.equals(y);
        case "!=": return !x.equals(y);
        case "<": return x.compareTo(y) < 0;
        case "<=": return x.compareTo(y) <= 0;
        case ">": return x.compareTo(y) > 0;
        default: return x.compareTo(y) >= 0;
        }
    }

    private Node bits() {
        Node left = primary();
        while ("&".equals(peek())) {
            pos++;
            final Node l = left, r = primary();
            left = record -> {
                Object a = l.eval(record), b = r.eval(record);
                if (!(a instanceof Number) || !(b instanceof Number))
                    return null;
                return Long.valueOf(((Number) a).longValue() & ((Number) b).longValue());
            };
        }
        return left;
    }

    private Node primary() {
        String t = next();
        if (t.equals("(")) {
            Node inner = or();
            if (!")".equals(next()))
                throw new IllegalArgumentException("Missing ')'");
            return inner;
        }
        if (t.startsWith("\"")) {
            final String s = t.substring(1);
            return record -> s;
        }
        if (t.equalsIgnoreCase("NAN"))
            return record -> NAN;
        if (t.matches("-?0[xX][0-9a-fA-F]+")) {
            final Long v = Long.parseLong(t.replaceFirst("0[xX]", ""), 16);
            return record -> v;
        }
        if (t.matches("-?\\d+")) {
            final Long v = Long.valueOf(t);
            return record -> v;
        }
        if (t.matches("-?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
            final Double v = Double.valueOf(t);
            return record -> v;
        }
        for (int i = 0; i < data.fieldNames.length; i++) {
            if (data.fieldNames[i].replace(' ', '_').equals(t)) {
                final int field = i;
                return record -> record[field];
            }
        }
        throw new IllegalArgumentException("Unknown field '" + t + "'");
    }
}
