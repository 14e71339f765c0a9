package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IPane;

import java.util.ArrayList;

/**
 * Pane assistant for graphs that also serves as its own marker content.
 */
public abstract class GraphAssistant extends PaneAssistant implements MarkerService.IMarkerContent {

    public GraphAssistant(IPane inView) {
    	super(inView);
    }

    /**
     * Obtain this GraphAssistant's marker content. If the content is to by
     * dynamic, then the IMarkerContent parameter will be see-through, i.e., it
     * returns 'this'.
     *
     * @return IMarkerContent
     */
    public MarkerService.IMarkerContent getMarkerContent() {
        // Returns the assistant itself rather than a copy, so marker content always reflects the
        // graph's current state.
        return this;
    }

    public ArrayList<String> getToolTipText(final int x, final int y) {
        // Null means no tooltip at (x, y). Subclasses override this to supply text.
        return null;
    }
    
    // auto discover new channels
    public abstract void autoDiscoverOldChannels(final AbstractDataProvider parent, final IDataDecorator allDecor);
    public abstract void autoDiscoverChannels(final Object src);
    public abstract void refreshAutoDiscovered();
}
