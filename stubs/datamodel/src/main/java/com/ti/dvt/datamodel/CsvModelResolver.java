/* Stand-in for the maker's data model (can't be had): gives views that the workbench restores the view model
 * that the start opened (registered under com.ti.dvt.ui.modelResolvers). */
package com.ti.dvt.datamodel;

import com.ti.dvt.ui.views.IModelResolver;
import com.ti.dvt.ui.views.IViewModel;

public class CsvModelResolver implements IModelResolver {
    public IViewModel resolveViewModel(String modelSetID) {
        return DataModelStartup.getModel();
    }
}
