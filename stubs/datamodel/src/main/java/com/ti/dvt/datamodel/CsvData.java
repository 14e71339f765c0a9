/* Stand-in for the maker's data model (can't be had): a data source read from a CSV file. The first line names
 * the fields, as "name" (no unit: "") or "name[unit]" / "name[unit@frequencyInHz]"; a field's type follows from its values:
 * whole numbers Long, decimals Double, "#"-prefixed hex bytes a Block, else String. An empty value is "" in a
 * String field and null in the others. */
package com.ti.dvt.datamodel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CsvData {
    /** A Block field's value: its bytes, read by the views through getStorage(). */
    public static class Block {
        private final byte[] storage;

        public Block(byte[] storage) {
            this.storage = storage;
        }

        public byte[] getStorage() {
            return storage;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (byte b : storage)
                sb.append(String.format("%02x", b));
            return sb.toString();
        }
    }

    final String name;
    final String[] fieldNames;
    final String[] units;
    final double[] frequencies;
    final Class<?>[] types;
    final List<Object[]> records = new ArrayList<Object[]>();

    CsvData(String name, String[] header, List<String[]> rows) {
        this.name = name;
        int n = header.length;
        fieldNames = new String[n];
        units = new String[n];
        frequencies = new double[n];
        types = new Class<?>[n];
        for (int i = 0; i < n; i++) {
            String h = header[i].trim();
            frequencies[i] = Double.NaN;
            units[i] = "";
            int open = h.indexOf('[');
            if (open > 0 && h.endsWith("]")) {
                String unit = h.substring(open + 1, h.length() - 1);
                int at = unit.indexOf('@');
                if (at >= 0) {
                    frequencies[i] = Double.parseDouble(unit.substring(at + 1));
                    unit = unit.substring(0, at);
                }
                units[i] = unit;
                h = h.substring(0, open).trim();
            }
            fieldNames[i] = h;
            types[i] = typeOf(rows, i);
        }
        for (String[] row : rows) {
            Object[] record = new Object[n];
            for (int i = 0; i < n; i++)
                record[i] = parse(i < row.length ? row[i].trim() : "", types[i]);
            records.add(record);
        }
    }

    public String getName() {
        return name;
    }

    public int size() {
        return records.size();
    }

    public static CsvData read(File file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        String[] header;
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String line = in.readLine();
            if (line == null)
                throw new IOException("empty data file " + file);
            header = split(line);
            while ((line = in.readLine()) != null)
                if (line.trim().length() > 0)
                    rows.add(split(line));
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return new CsvData(dot > 0 ? name.substring(0, dot) : name, header, rows);
    }

    /** Splits a line at commas outside double quotes; "" in quotes is one quote. */
    static String[] split(String line) {
        List<String> cells = new ArrayList<String>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    cell.append('"');
                    i++;
                } else
                    quoted = !quoted;
            } else if (c == ',' && !quoted) {
                cells.add(cell.toString());
                cell.setLength(0);
            } else
                cell.append(c);
        }
        cells.add(cell.toString());
        return cells.toArray(new String[cells.size()]);
    }

    private static Class<?> typeOf(List<String[]> rows, int field) {
        boolean whole = true, decimal = true, block = true, any = false;
        for (String[] row : rows) {
            String v = field < row.length ? row[field].trim() : "";
            if (v.length() == 0)
                continue;
            any = true;
            block &= v.matches("#([0-9a-fA-F]{2})*");
            whole &= v.matches("[-+]?\\d+");
            decimal &= v.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
        }
        if (!any)
            return String.class;
        return block ? Block.class : whole ? Long.class : decimal ? Double.class : String.class;
    }

    private static Object parse(String v, Class<?> type) {
        if (v.length() == 0)
            return type == String.class ? "" : null;
        if (type == Long.class)
            return Long.valueOf(v);
        if (type == Double.class)
            return Double.valueOf(v);
        if (type == Block.class) {
            byte[] bytes = new byte[(v.length() - 1) / 2];
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = (byte) Integer.parseInt(v.substring(1 + 2 * i, 3 + 2 * i), 16);
            return new Block(bytes);
        }
        return v;
    }
}
