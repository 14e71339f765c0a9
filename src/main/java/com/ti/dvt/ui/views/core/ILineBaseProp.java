package com.ti.dvt.ui.views.core;

import java.util.ArrayList;

/**
 *
 * Interface for line properties like data points
 */
public interface ILineBaseProp {

    /**
     * @return ArrayList<AxesProp>
     */
    ArrayList<AxesProp> getAxesProps();

}
