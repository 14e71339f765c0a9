/*
 * Hosts data panes as the pages of an Eclipse multi-page view. setInitializationData asks the pane
 * providers, which are loaded once into a static list, to build the first pane from the extension
 * data. init then gives that pane the view's compound id, restores its memento state and hooks the
 * title listeners onto the view's ViewInfo. doCreatePage reuses the first pane, takes a pane from
 * a PaneInfo (solution-based), or creates a new instance of the first pane's class; it then builds
 * the pane's controls and registers the pane with its ViewModel. The view is its own selection
 * provider and publishes the pane's property object, and its dirty flag plus promptToSaveOnClose
 * let closing the view reflectively remove an associated source object.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.UserSettingHelper;
import com.ti.dvt.ui.multipageview.DefaultPage;
import com.ti.dvt.ui.multipageview.MultiPageComposite;
import com.ti.dvt.ui.multipageview.MultiPageView;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneProvider;
import com.ti.dvt.ui.views.IPaneViewPart;
import com.ti.dvt.ui.views.IStatusManager;
import com.ti.util.debug.ConsolePrinter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyVetoException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.properties.IPropertySource;

public class PaneView extends MultiPageView implements IPaneViewPart, IExecutableExtension,
		ISelectionProvider, ISaveablePart2 {
    
    /**
     * Listens to the ViewInfo "name" property: the new value becomes the part name, and the
     * selection is re-fired so a properties view re-reads it; a non-String new value would throw
     * ClassCastException at the cast.
     */
    class TitleListener implements PropertyChangeListener {
        public TitleListener() {
    		super();
        }
        public void propertyChange(PropertyChangeEvent evt) {
            String title = (String) evt.getNewValue();
            setPartName(title);
            updatePropertiesView();
    	}
    }
    /**
     * Listens to the ViewInfo "nameField" property and recomputes the title from the pane's data
     * through refreshTitle.
     */
    class TitleFieldListener implements PropertyChangeListener {
        public TitleFieldListener() {
        }
        
        public void propertyChange(PropertyChangeEvent evt) {
            refreshTitle();
        }
    }
	
	/**
	 * These same proxy instances are added in loadProperties and removed in each page's dispose
	 * listener, so removal can match the objects that were added.
	 */
	PropertyChangeListenerProxy titleListener = new PropertyChangeListenerProxy("name", new TitleListener());
	PropertyChangeListenerProxy titleFieldListener = new PropertyChangeListenerProxy("nameField", new TitleFieldListener());
	
	/**
	 * getListeners returns a snapshot array, so a listener removed while an event is being fired
	 * does not disturb the loop in fireSelectionChanged.
	 */
	private ListenerList selectionChangedListeners = new ListenerList();
	protected StatusManager statusMgr;

	/**
	 * Static, so every PaneView instance shares it; createPane fills it lazily on its first call.
	 */
	private static ArrayList<IPaneProvider> paneProviders; // [pane extension]

    public PaneView() {
		super();
	}

	// pane extension
    public void init(IViewSite site, IMemento memento) throws PartInitException {
		// concatenate view id and secondary id
	    id = ViewManager.getCompoundId(site.getId(), site.getSecondaryId());
		super.init(site, memento);
        // firstPane is non-null only if setInitializationData got a pane from a provider; it
        // receives the compound id so its saved memento can be matched by ID below.
        if(firstPane != null) {
            firstPane.init(this);
            firstPane.setID(id);
        }
		loadProperties();	// get properties from ViewInfo and register the title listeners
        
        // restore state for the first pane
        if(memento != null && firstPane != null) {
            // Each saved "pane" child whose ID equals the first pane's ID is loaded in order, so
            // if duplicates exist the last one wins.
            IMemento[] paneMem = memento.getChildren("pane");
            for(int i = 0; i < paneMem.length; i++) {
                IMemento mem = paneMem[i];
                if(mem.getID().equals(firstPane.getID())) {
                    firstPane.loadState(mem);
                }
            }
        }
    }

	public void saveState(IMemento memento) {
        super.saveState(memento);
        
        // save state for the first pane to memento
        if(memento != null && firstPane != null) {
            // Only the first pane is persisted, under its ID; init matches on that same ID, and
            // panes of later pages are not saved.
            IMemento paneMem = memento.createChild("pane", firstPane.getID());
            firstPane.saveState(paneMem);
        }
	}

    
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws IllegalArgumentException {
		super.setInitializationData(config, propertyName, data);
        
        // createPane returns null when no provider recognises the data; null data is then accepted
        // silently, while non-null data that no provider claims is rejected.
        Pane pane = createPane(data);
        if(pane != null) {
        	firstPane = pane;
            setCurrentPane(firstPane);
        }
        else if (data != null) 
            throw new IllegalArgumentException("Unknown view type");
	}

    private static Pane createPane(Object data) {
        //load each extension point and ask the object
        //if it can make a part with the data passed in
        if (paneProviders == null) {
        	// Providers come from this plugin's "paneProviders" extension point, each instantiated
        	// from its "class" attribute.
        	paneProviders = (ArrayList<IPaneProvider>) ExtensionUtil.createExtensions(DvtUIPlugin.getDefault().getBundle().getSymbolicName(), "paneProviders", "class");
        }
        // Providers are asked in list order and the first one returning a Pane wins; an IPane that
        // is not a Pane is skipped and the next provider is asked.
        for (int i = 0; i < paneProviders.size(); i++) {
            IPaneProvider provider = (IPaneProvider)paneProviders.get(i);
            IPane pane = provider.createPane(data);
            if (pane != null && pane instanceof Pane){
                return (Pane)pane;
            }
        }
		return null;
    }
	
	protected void makeActions() {
	}

	public IStatusManager getStatusManager() {
		// Created lazily on first request and then reused for the life of the view.
		if(statusMgr == null) {
			statusMgr = new StatusManager(this);
		}
		return statusMgr;
	}

	protected void setContentDescription(String description) {
		super.setContentDescription(description);
	}

	protected void showMessage(String message) {
		MessageDialog.openInformation(getSite().getShell(), getTitle(), message);
	}

	public void setFocus() {
		if(getCurrentPane() != null)
			getCurrentPane().setFocus();
	}
	
    /**
	 * Notifies any selection changed listeners that the viewer's selection has changed.
	 * Only listeners registered at the time this method is called are notified.
	 * 
	 * @param event a selection changed event
	 */
	private void fireSelectionChanged(final SelectionChangedEvent event) {
		
		// A listener that throws is reported through SafeRunnable and then removed, so it gets no
		// later events, while the remaining listeners in the snapshot still run.
		Object[] listeners = selectionChangedListeners.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			final ISelectionChangedListener l = (ISelectionChangedListener) listeners[i];
			SafeRunner.run(new SafeRunnable() {
				public void run() {
					l.selectionChanged(event);
				}
				public void handleException(Throwable e) {
					super.handleException(e);
					removeSelectionChangedListener(l);
				}
			});
		}
	}
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
    	selectionChangedListeners.add(listener);
    }
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    	selectionChangedListeners.remove(listener);
    }
    public void setSelection(ISelection selection) {
		// Nothing is stored: the given selection is only broadcast, and getSelection always
		// rebuilds its value from the pane properties.
		fireSelectionChanged(new SelectionChangedEvent(this, selection));
    }
    public ISelection getSelection() {
    	ArrayList list = new ArrayList();
    	Object properties = getProperties();
    	// The selection carries the properties only when they implement IPropertySource; otherwise
    	// an empty StructuredSelection is returned.
    	if(properties instanceof IPropertySource)
    		list.add(properties);
    	StructuredSelection selection = new StructuredSelection(list);
    	return selection;
    }
    
    public String getFirstPageContext() {
    	PaneInfo paneInfo = getPaneInfo();
    	if(paneInfo == null)
    		return null;
    	return paneInfo.getPageContext();
    }
    
    /** Get PaneInfo
     *
     */
    public PaneInfo getPaneInfo() {
		// Looks up the ViewInfo keyed by this view's compound id, then the PaneInfo for that same
		// id; null at either step gives null.
		ViewModel vm = getViewModel();
		if(vm == null)
			return null;
    	ViewInfo viewInfo = (ViewInfo) vm.getViewInfoMap().get(id);
    	if(viewInfo == null)
    		return null;
    	PaneInfo paneInfo = viewInfo.getPaneInfo(id);
    	return paneInfo;
    }

    public PaneInfo getPaneInfo(String pageContext) {
		ArrayList paneInfoList = getPaneInfoList();
		if(paneInfoList != null){
			// Linear scan: the first PaneInfo whose page context equals the argument is returned.
			for(Iterator iterator = paneInfoList.iterator(); iterator.hasNext();) {
				PaneInfo paneInfo = (PaneInfo) iterator.next();
				if( paneInfo.getPageContext().equals(pageContext))
					return paneInfo;
			}
		}
		return null;
	}

    /** Get PaneInfoList
     * 
     */
    public ArrayList<PaneInfo> getPaneInfoList() {
		// Unlike the no-argument getPaneInfo, this resolves the model through ViewManager by id
		// and also tolerates a null ViewInfo map.
		ViewModel vm = ViewManager.getDefault().getViewModel(id);
		ViewInfo viewInfo = null;
		if(vm != null && vm.getViewInfoMap() != null)
			viewInfo = (ViewInfo) vm.getViewInfoMap().get(id);
		if(viewInfo == null)
		    return null;
		return viewInfo.getPaneInfoColl();
    }
    
    /** Register Current Pane to Corresponding ViewModel.
     *  When ViewModel changes, it sends event to all those registered pane, to refresh the data and UI.
     */
    public void registerModel() {
    	ViewModel viewModel = ViewManager.getDefault().getViewModel(currentPane.getID());
        // A missing model is only logged, so the pane then gets no model change events and the
        // properties view is not refreshed.
        if(viewModel != null) {
    		viewModel.register(currentPane);
    		updatePropertiesView();
        } 
        else {
        	ConsolePrinter.print("viewModel = null for currentPane id=" + currentPane.getID());
        }
    }
    
    public void unregisterModel() {
    	unregisterModel(currentPane);
    }

    /**
     * Takes the pane explicitly so a page's dispose listener can unregister its own pane even
     * after currentPane has moved to another page.
     */
    private void unregisterModel(Pane pane) {
    	ViewModel viewModel = ViewManager.getDefault().getViewModel(pane.getID());
    	if(viewModel != null) {
    		viewModel.unregister(pane);
        }
    }

    public ViewInfo getViewInfo() {
    	ViewModel viewModel = getViewModel();
        if(viewModel != null) {
	        return viewModel.getViewInfo(id);
        }
        return null;
    }

    public ViewInfo getViewInfo(String viewID) {
    	ViewModel viewModel = ViewManager.getDefault().getViewModel(viewID);
        if(viewModel != null) {
	        return viewModel.getViewInfo(viewID);
        }
        return null;
    }

	public Object getProperties() {
		// Falls back to the first pane's properties before any page has set currentPane.
		if(currentPane != null)
			return currentPane.getProperties(); 
		if(firstPane != null)
			return firstPane.getProperties(); 
		return null;
	}
	
	public IPane getPane() {
		if(currentPane != null)
			return currentPane; 
		return firstPane;
	}
	
	public IPane getFirstPane(){
		return firstPane;
	}

	/** Creates a new pane of the same class as the first pane.
	 */
	public IPane getPaneInstance() {
		// Requires firstPane to be set and its class to have an accessible no-argument
		// constructor; if instantiation fails, the trace is printed and null is returned.
		Pane pane = firstPane;
		Class paneClass = pane.getClass();
		

		IPane newPane = null;
		try {
			newPane = (IPane) paneClass.newInstance();
		}
		catch(Exception e) {
            e.printStackTrace();
		}
		return newPane;
	}
	public void addPane2ViewModel(IPane pane, String pageContext) {
    	ViewModel vm = getViewModel();
        ViewInfo viewInfo = (ViewInfo) vm.getViewInfoMap().get(id);
        if (viewInfo == null)
            return;
        // The new PaneInfo gets a fresh properties object of the same class from its no-argument
        // constructor, not a copy of the pane's current values; if that fails, null properties are
        // stored.
        PaneInfo paneInfo = new PaneInfo();
        paneInfo.setID(id);
        pane.setID(id);
        paneInfo.initPane(pane);
        paneInfo.setPageContext(pageContext);
        
        Object properties = pane.getProperties();
        Object newProp = null;
		try {
			newProp = properties.getClass().newInstance();
		}
		catch(Exception e) {
            e.printStackTrace();
		}
        paneInfo.setProperties(newProp);
        viewInfo.getPaneInfoColl().add(paneInfo);
	}
	/**
	 * @see com.ti.dvt.ui.views.IPaneViewPart#loadProperties()
	 */
	public void loadProperties() {
		ViewInfo info = getViewInfo();
		// When no ViewInfo exists, no title listeners are attached, and the pane still loads its
		// settings for the current CPU context below.
		if(info != null) {
			setPartName(info.getTitle());
	        info.addPropertyChangeListener(titleListener);
	        info.addPropertyChangeListener(titleFieldListener);
		}
	    
	    if(currentPane != null)
        	currentPane.loadProperties(UserSettingHelper.getCpuContext());
	}
	
	public void updatePropertiesView() {
		// Re-firing the current selection makes listeners such as the properties view re-read the
		// pane properties after a change.
		this.fireSelectionChanged(new SelectionChangedEvent(this, this.getSelection()));
	}
	
	void refreshTitle(){
		if(getCurrentPane() == null)
            return;
		// The checks use the current page from the superclass, but the data read below comes from
		// the currentPane field.
		if(!(getCurrentPane() instanceof Pane))
			return;
		ViewInfo viewInfo = getViewInfo();
		if(viewInfo == null){
			return;
		}
    	if(viewInfo.getTitleField().length() <= 0)
    		return;
		AbstractDataProvider dataProvider = currentPane.getDataProvider();
		// The title comes from the last row: with 5 items, count is 5 and the title field is read
		// at row 4; an empty input leaves the title unchanged.
		int count = dataProvider.getItemCount(currentPane.getInput());
		if(count <= 0) // don't change null title
			return;
		try {
			int fieldIndex = dataProvider.getFieldIndex(currentPane.getInput(), viewInfo.getTitleField());
			if(!AbstractDataProvider.isValidFieldIndex(fieldIndex))
				return;
			// An unknown field or a vetoed title change is swallowed below, leaving the old title
			// in place.
			Object titleValue = dataProvider.getDataField(currentPane.getInput(), count - 1, fieldIndex);
			if(titleValue != null)
				viewInfo.setTitle(titleValue.toString());
		} 
		catch(NoSuchFieldException e) {
		}
		catch(PropertyVetoException e) {
		}
    }
	protected DefaultPage createDefaultPage(MultiPageComposite multiPageComposite) {
		// The page is kept in defaultPage as well as returned.
		defaultPage = new DefaultPage();
		initPage(defaultPage);
		defaultPage.createControl(multiPageComposite);
		return defaultPage;
	}


	protected PageInfo doCreatePage(String pageContext) {
		// The first page reuses firstPane; activating the data view context and installing this
		// view as the site's selection provider happen only on this path.
		if (firstTime) {
			
			currentPane = firstPane;
			
			//activate the pane view context
			IContextService contextSvc = (IContextService) getSite().getService(IContextService.class); 
			contextSvc.activateContext("com.ti.dvt.ui.view.dataview");
			
			getSite().setSelectionProvider(this);
			
			if (solutionBased) {
				PaneInfo paneInfo = getPaneInfo(pageContext);	
				paneInfo.initPane(currentPane);

			}

		}
		else {	// for more than one page
			// Later pages in solution mode take their pane from the PaneInfo for this context; a
			// RuntimeException here (for example, no PaneInfo for the context) prints a trace and
			// creates no page.
			if (solutionBased) {
				try {
					PaneInfo paneInfo = getPaneInfo(pageContext);
					currentPane = (Pane) paneInfo.getPane();
					currentPane.setID(id);
					paneInfo.initPane(currentPane);
				} catch (RuntimeException e) {
					e.printStackTrace();
					return null;
				}
			}
			else {	// new graph, create a new pane
				// Outside solution mode each extra page gets a new instance of the first pane's
				// class with a fresh properties object from getPropClass; property listeners are
				// registered only on this path.
				IPane newPane = getPaneInstance();
				currentPane = (Pane) newPane;
				currentPane.init(this);
	            currentPane.setID(id);
	            
	            //register listeners only for unsolution pane
	            Class<? extends PaneProp> propClass;
	            propClass = currentPane.getPropClass();
	            PaneProp paneProp;
	            try {
					paneProp = propClass.newInstance();
					currentPane.setProperties(paneProp);
					currentPane.registerPropertyListener();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		initPage(currentPane);
    	Composite multiPageComposite = getMultiPageComposite();
    	Composite parent = currentPane.getComposite(multiPageComposite);
    	
    	// Returning here happens before any dispose listener or map entry is added, so nothing is
    	// left to undo.
    	if (parent == null)
    		return null;

        // Captured so the dispose listener unregisters this page's pane; disposing any page also
        // removes the title listeners from the shared ViewInfo for the whole view.
        final Pane pagePane = currentPane;
        parent.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
        		ViewInfo info = getViewInfo();
        		if(info != null) {
        			info.removePropertyChangeListener(titleListener);
        			info.removePropertyChangeListener(titleFieldListener);
        		}
        		unregisterModel(pagePane);
            }});
        MultiPageView.PageInfo pageInfo = new MultiPageView.PageInfo(pageContext, currentPane);
        // The page is mapped to its context before preparePage and createControl run.
        mapPageContextToPageInfo.put(pageContext, pageInfo);

        preparePage(pageInfo);
        
        currentPane.createControl(parent);
        currentPane.makeContributions(currentPane.getPaneActionBars().getMenuManager(), currentPane.getPaneActionBars().getToolBarManager(), 
        							  currentPane.getPaneActionBars().getStatusLineManager());
        // Done last, so the model only notifies a pane whose controls and contributions already
        // exist.
        registerModel();

        return pageInfo;
    }
    
    protected void doDestroyPage(String viewContext, MultiPageView.PageInfo pageInfo) {
        // The pane page is disposed before its PageInfo.
        pageInfo.page.dispose();
        pageInfo.dispose();
    }
    
    /**
     * Only sets the field; it does not change the page shown, which getCurrentPane reads from the
     * superclass and which can differ from currentPane.
     */
    protected void setCurrentPane(Pane currentPane) {
        this.currentPane = currentPane;
    }
    
    protected Page getCurrentPane() {
        return (Page) getCurrentPage();
    }

    public void setSolutionBased(boolean bSolutionBased){
    	solutionBased = bSolutionBased;
    }
    public boolean getSolutionBased(){
    	return solutionBased;
    }

	public int promptToSaveOnClose()
	{ 
		Object session = null;
		
		// Values follow ISaveablePart2: 2 is CANCEL and 1 is NO (close without saving); without a
		// remove object the method returns CANCEL.
		int answer = 2;
		if ( m_remove != null )
		{
			try {
				// getSession is called reflectively; when there is no session or the workbench is
				// closing, the answer is 1 and the view closes without a prompt.
				Method sessionMethod = m_remove.getClass().getMethod("getSession");
				session = sessionMethod.invoke(m_remove);
				// only ask when a session exists and the workbench is not closing
				if ( ( m_remove != null ) && (session != null) && ( !PlatformUI.getWorkbench().isClosing() ) )
				{

		            IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					Method outputChildrenMethod = m_remove.getClass().getMethod("getOutputChildren");
					Object outputChildren = outputChildrenMethod.invoke(m_remove);
					Method outputIDMethod = null;
					ArrayList<String> viewIDs = new ArrayList<String>();
					
					// Collects the output IDs of the source's other output views; for example,
					// children A, this view and B give [A, B], and if either is open on the active
					// page the method returns 1 at once.
					if ( (outputChildren != null) && ( outputChildren instanceof ArrayList ) )
					{
						ArrayList<?> aOutputChildren = (ArrayList<?>)outputChildren;
						for (Object outputChild:aOutputChildren)
						{
							if ( outputChild != null )
							{
								if ( outputIDMethod == null )
								{
									// The getOutputID method is looked up once, from the first
									// non-null child's class, and reused for every later child.
									outputIDMethod = outputChild.getClass().getMethod("getOutputID");
								}							
								Object outputID = outputIDMethod.invoke(outputChild);
								if ( ! id.equals(outputID.toString()) )
								{
									viewIDs.add(outputID.toString());
								}
							}
						}
						// if another output view of the same source is still open, close without asking
						for(IViewReference viewReference:activePage.getViewReferences())
						{
							for(String viewID:viewIDs)
							{
								if ( viewID.equals(ViewManager.getCompoundId(viewReference.getId(), viewReference.getSecondaryId())) )
								{
									answer = 1 ;
									return answer;
								}
							}
						}
					}
			        // Button 0 is "Close <name>" and button 1 is Cancel, so the answer is 0 only
			        // when the user confirms removal.
			        MessageDialog messageDialog = new MessageDialog(  getViewSite().getShell(), "Close " + m_removeName, null, 
		        		"Close " + m_removeName + ", associated analysis features, and data?",  MessageDialog.INFORMATION, 
		        		new String[] { "Close " + m_removeName, " Cancel" }, 0 );
		        answer = messageDialog.open();
				
			        // Button 0 removes the source and closes. Any other button, or dismissing the
			        // dialog (-1), cancels the close.
			        if ( answer != 0 )
			        	answer = 2;
			        else
			        {
						// The source is removed reflectively, and then 1 lets the workbench close
						// the view without saving.
						Method remove = m_remove.getClass().getMethod("removeFromSessionThread");
			        	remove.invoke(m_remove);
						answer = 1;
			        }
				}
				else
					answer = 1;							

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} 
		}
		return answer;
	}
	
	/**
	 * m_bDirty is what isDirty reports; m_remove is the object whose methods are called by
	 * reflection on close, and m_removeName labels the close dialog.
	 */
	private boolean m_bDirty = false;
	private Object m_remove;
	private String m_removeName;
	private DefaultPage defaultPage;

	/**
	 * Saving does nothing; closing is handled only through promptToSaveOnClose.
	 */
	public void doSave(IProgressMonitor monitor) {
	}
	public void doSaveAs() {
	}
	public boolean isDirty() {
		return m_bDirty;
	}
	public boolean isSaveAsAllowed() {
		return false;
	}
	public boolean isSaveOnCloseNeeded() {
		// Returning true lets the workbench prompt on close whenever the view reports itself
		// dirty.
		return true;
	}

	public void setDirty( boolean dirty, Object remove, String removeName )
	{
		m_bDirty = dirty;
		m_remove = remove;
		m_removeName = removeName;
		
		// Firing PROP_DIRTY makes the workbench query isDirty again, so the new flag takes effect
		// for the next close.
		this.firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
	}

}
