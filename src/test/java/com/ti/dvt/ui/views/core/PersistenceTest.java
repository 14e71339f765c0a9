/*
 * Round-trips view-model property beans through XMLEncoder and XMLDecoder in memory and checks
 * that colours, field names and table column settings come back equal. Each test builds a bean,
 * passes it through roundTrip and compares the result with what it set. roundTrip fails the test
 * when the encoder reports any exception. The last test needs no round trip: it checks when
 * equalPersistence treats a column as equal to a freshly made one.
 */
package com.ti.dvt.ui.views.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

/** View-model properties go through XMLEncoder/XMLDecoder, as ViewManager.save and load do. */
class PersistenceTest {

    static Object roundTrip(Object bean) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ArrayList<Exception> errors = new ArrayList<Exception>();
        // Closing the encoder at the end of this block writes out the rest of the XML, which has
        // to happen before out.toByteArray() is read below.
        try (XMLEncoder encoder = new XMLEncoder(out)) {
            // Encoding exceptions are gathered here so the test fails on them instead of the
            // encoder carrying on past a property it could not write.
            encoder.setExceptionListener(errors::add);
            encoder.writeObject(bean);
        }
        // Comparing with an empty list makes a failure print the exceptions that were gathered.
        assertEquals(new ArrayList<Exception>(), errors);
        try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(out.toByteArray()))) {
            return decoder.readObject();
        }
    }

    @Test
    void rgbPropertySurvivesSaveAndLoad() {
        ChannelProp channel = new ChannelProp();
        channel.setFieldName("Value");
        channel.setForegroundRGB(new RGB(10, 20, 30));
        ChannelProp loaded = (ChannelProp) roundTrip(channel);
        assertEquals(new RGB(10, 20, 30), loaded.getForegroundRGB());
        assertEquals("Value", loaded.getFieldName());
    }

    @Test
    void tableColumnSettingsSurviveSaveAndLoad() {
        TableProp prop = new TableProp();
        TableMeta meta = prop.getTableMeta();
        TableColumnMeta column = new TableColumnMeta();
        column.setWidth(120);
        column.setAlignment(SWT.RIGHT);
        column.setBackgroundRGB(new RGB(1, 2, 3));
        // A bare CellEditor with empty methods: the round trip must still report no errors and
        // equalPersistence must still hold with it set on the original column.
        column.setEditor(new org.eclipse.jface.viewers.CellEditor() {
            protected org.eclipse.swt.widgets.Control createControl(org.eclipse.swt.widgets.Composite parent) {
                return null;
            }

            protected Object doGetValue() {
                return null;
            }

            protected void doSetFocus() {
            }

            protected void doSetValue(Object value) {
            }
        });
        meta.persistColumnMeta("Value", column);
        // The column is looked up after loading by the same name "Value" it was stored under.
        TableColumnMeta loaded = ((TableProp) roundTrip(prop)).getTableMeta().findColumnMeta("Value");
        assertEquals(120, loaded.getWidth());
        assertEquals(new RGB(1, 2, 3), loaded.getBackgroundRGB());
        assertTrue(loaded.equalPersistence(column));
    }

    @Test
    void onlyChangedColumnsArePersisted() {
        TableColumnMeta defaults = new TableColumnMeta();
        TableColumnMeta column = new TableColumnMeta();
        assertTrue(column.equalPersistence(defaults));
        column.setUnit("us");
        assertFalse(column.equalPersistence(defaults));
        // The unit is put back first, so the next assertion fails only because of the added
        // BarInfo.
        column.setUnit(defaults.getUnit());
        column.getBarInfos().add(new com.ti.dvt.ui.internal.GridColumnMeta.BarInfo());
        assertFalse(column.equalPersistence(defaults));
    }
}
