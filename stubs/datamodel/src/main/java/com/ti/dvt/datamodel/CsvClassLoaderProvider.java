/* Stand-in for the maker's data model (can't be had): gives ViewManager's save and load the class loader of the
 * data model, so that view models holding its types (a column's field type, such as CsvData.Block) load back
 * (registered under com.ti.dvt.ui.clProviders). */
package com.ti.dvt.datamodel;

import com.ti.dvt.ui.views.ICLProvider;

public class CsvClassLoaderProvider implements ICLProvider {
    public ClassLoader get() {
        return CsvClassLoaderProvider.class.getClassLoader();
    }
}
