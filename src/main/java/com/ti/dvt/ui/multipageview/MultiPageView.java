package com.ti.dvt.ui.multipageview;

import com.ti.dvt.ui.views.core.Pane;
import com.ti.dvt.ui.views.core.PaneInfo;
import com.ti.dvt.ui.views.core.ViewInfo;
import com.ti.dvt.ui.views.core.ViewManager;
import com.ti.dvt.ui.views.core.ViewModel;
import com.ti.util.debug.ConsolePrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.SubActionBars;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.ViewPart;

/**
 * This class provides the base functionality of a view that can hold many
 * pages, which are created and destroyed dynamically.
 * Here is an example of how you may use this:
 * 1- Create a subclass of this class
 * 2- Override the doCreatePage and doDestroyPage methods.
 *    (These methods will be called when you add/remove a page)
 * 3- The pages you add should extend the Page class
 * 4- Keep in mind that the user name of your page/pane/pageContext is unique.
 * 5- To activate a page/pane, you call activatePageContext with the user-given
 *    name of the page/pane/pageContext.
 */
public abstract class MultiPageView extends ViewPart
{
    // This context name is used when no pages has been associated with the
    // pane
    public static final String NO_CONTEXT_PAGE = "NO_CONTEXT_PAGE_5187961701250687";

    
    // This context name is used when a pageContext is created on a new pane
    // (view/editor)
    public static final String DEFAULT_CONTEXT = "DEFAULT.CONTEXT.961702508712605754";
    
    // First Page User Name
    private String FIRST_PAGE_USER_NAME = null;
    
    // A collection of fields that hold information about a page.
    public static class PageInfo
    {
        // The context name of the page
        public String pageContext;

        // The page object
        public Page page;
            
        // Posting actions for enabling/disabling functionality of the
        // menu/toolbar
        public SubActionBars subActionBars;
            
        /**
         * Constructor
         * 
         * @param pageContext
         *            The page name/ID
         * @param page
         *            The page object
         */
        public PageInfo(String pageContext, Page page)
        {
            this.pageContext = pageContext;
            this.page = page;
        }
            
        /**
         * dispose
         * 
         * Dispose this object
         */
        public void dispose()
        {
            // Only the reference is dropped. The page and its sub action bars are disposed by the
            // view, not here.
            page = null;
        }
    }

    // Pane switching event listener
    public interface PaneSwitchingEventListener
    {
        void onEvent(String pageContext); //  When a new pane gets selected
    }
    
    // The GUI
    private MultiPageComposite multiPageComposite;
    private PageInfo defaultPageInfo;

    // Variables
    protected Map<String, PageInfo> mapPageContextToPageInfo = new HashMap<String, PageInfo>();
    /**
     * Keyed by page object, so PageInfo entries sharing a page share one site.
     */
    private Map<Page, DVTPageSite>  mapPageToSite = new HashMap<Page, DVTPageSite>();
    private PageInfo activePageInfo;

    private DefaultPage defaultPage;
    protected String id;             // ViewID
    
    protected boolean firstTime = true; // Is the very first activation
    
    /**
     * A boolean indicator showing if this part is ever created in a solution or in non-solution environment.
     */
    protected boolean solutionBased;
    
    /**
     * The solution name of the view
     */
    protected String solutionName = null;

    protected Pane firstPane = null; // The first pane opened
    protected Pane currentPane = null; // Pane which is active now

    // Pane switching
    protected ArrayList<PaneSwitchingEventListener> PaneSwitchingEventListenerList = new ArrayList<PaneSwitchingEventListener>();

    // defines if this view is shown on the screen or not
    private boolean partVisible = false;
    
    // Property change listener on the active page action bars
    // When a page action bar's global handlers are
    // set/unset then this view should refresh the appropriate handlers (global handlers)
    private IPropertyChangeListener actionBarPropListener = new IPropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent event)
        {
            // Make sure the property sent was 'global action handlers'
            if (event.getProperty().equals("org.eclipse.ui.internal.actionHandlers")
                // and the setter is the active subActionBars
                && activePageInfo != null && event.getSource() == activePageInfo.subActionBars)
            {
                refreshGlobalActionHandlers();
            }
        }
    };
    
    /**
     * Holds the last model returned by getViewModel.
     */
    ViewModel viewModel;
    /**
     * Creates the MultiPageView
     */
    protected MultiPageView()
    {
    }

    /**
     * createDefaultPage
     * 
     * Creates the default page object.
     * 
     * @return defaultPage object
     */
    protected abstract DefaultPage createDefaultPage(MultiPageComposite multiPageComposite);
    
    /**
     * createPage
     * 
     * Creates a a Page object.
     * 
     * @param pageContext
     *            The page name
     * @return PageInfo object
     */
    private PageInfo createPage(String pageContext)
    {
        // Create the view
        PageInfo pageInfo = doCreatePage(pageContext);

        // Return the created view
        return pageInfo;
    }
    
    /**
     * preparePage
     * 
     * Creating a subSite and a subActionBar to the page 
     * and save them in appropriate maps/variables
     * This method has to be invoked after doCreatePage
     * and after pageInfo is created
     * 
     * @param pageInfo
     * 			The page information of the page to prepare 
     */
    protected void preparePage(PageInfo pageInfo) {    	
    	DVTPageSite pageSite = null;
        // A page object is prepared only once. A second PageInfo for the same page keeps a null
        // subActionBars and gets no site of its own.
        if (!doesPageExist(pageInfo.page))
        {
            if (pageSite == null)
                pageSite = new DVTPageSite(getViewSite());
            // The site is keyed by page reference, and doesPageExist depends on this entry.
            mapPageToSite.put(pageInfo.page, pageSite);

            // Get a sub-action bar for each page
            pageInfo.subActionBars = (SubActionBars) pageSite.getActionBars();

            // Listen for global action handler changes on the page sub action bars
            pageInfo.subActionBars.addPropertyChangeListener(actionBarPropListener);
            pageInfo.page.setActionBars(pageInfo.subActionBars);
        }
    }
    
    /**
     * initPage
     * 
     * Initialize the page with a new page site.
     * 
     * @param page
     * 			The page to init
     */
    protected void initPage(Page page) {
    	// This site is separate from the one preparePage records in mapPageToSite.
    	page.init(new DVTPageSite(this.getViewSite()));
    }

    /**
     * Init
     * 
     * @see org.eclipse.ui.IWorkbenchPart#createPartControl(Composite)
     */
    public void createPartControl(Composite parent)
    {
    	// Create the UI structure
    	multiPageComposite = new MultiPageComposite(parent, SWT.NONE);

        // Create the DEFAULT page
        defaultPage = createDefaultPage(multiPageComposite);

        // The default page gets a site and action bars like any other page, but it is kept out of
        // mapPageContextToPageInfo.
        defaultPageInfo = new PageInfo(NO_CONTEXT_PAGE, defaultPage);
        preparePage(defaultPageInfo);
            
        // Activate the page we decided upon
        showPageInfo(defaultPageInfo);
            
        // Check for solutions
        String firstPageContext = DEFAULT_CONTEXT;
        // solutionBased ends up true only if the view model knows this view and
        // getFirstPageContext returns a name.
        if (isSolutionBased()) {
        	solutionBased = true;
        	firstPageContext = getFirstPageContext();
        	if (firstPageContext == null) {
        		firstPageContext = DEFAULT_CONTEXT;
        		solutionBased = false;
        	} 
        } else {
        	solutionBased = false;
        }
        
        // Activate default context
        // Bring up the right pane
        activatePageContext(firstPageContext);
        // firstTime is still true throughout the first activation, so doCreatePage can tell the
        // first page apart.
        firstTime = false;
    }

    /**
     * Dispose
     * 
     * @see org.eclipse.ui.IWorkbenchPart#dispose()
     */
    public void dispose()
    {
        activePageInfo = null;
        // The default page is not in the context map, so the loop below does not reach it and it
        // is disposed here.
        if (defaultPageInfo != null)
        {
            defaultPageInfo.page.dispose();
            defaultPageInfo = null;
        }
        
        // Remove all pages, iterating over a copy since removePage
        // modifies the map
        Map<String, PageInfo> clone = (Map<String, PageInfo>)((HashMap<String, PageInfo>)mapPageContextToPageInfo).clone();

        Iterator<PageInfo> itr = clone.values().iterator();
        while (itr.hasNext())
        {
            PageInfo pageInfo = itr.next();
            removePage(pageInfo);
        }
        
        // Pages are removed before the part itself is disposed.
        super.dispose();
    }
    
    /**
     * doCreatePage
     * 
     * Perform any creation on pageContext. Called when a page for the
     * given pageContext does not exist yet.
     * 
     * @param pageContext
     *            context of the page to create
     * @return the created PageInfo, or null if none was created
     */
    protected abstract PageInfo doCreatePage(String pageContext);
    
    /**
     * doDestroyPage
     * 
     * Perform any required disposal on a page object.
     * 
     * Do not call directly. Called after the page's control and site
     * have been disposed.
     * 
     * @param pageContext
     *            context of the page to destroy
     * @param pageInfo
     *            page to destroy
     */
    protected abstract void doDestroyPage(String pageContext , PageInfo pageInfo);

    /**
     * doesPageExist
     * 	Checks whether a page is prepared by this view or not
     * 
     * @param page
     * 			The page to check if it exists
     * @return true if the page has already been prepared by
     * 	this view, false otherwise
     */
    protected boolean doesPageExist(Page page) {
    	return mapPageToSite.containsKey(page);
    }
    
    /**
     * getAdapter
     * 
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(Class)
     */
    public Object getAdapter(Class key)
    {
        // Is the current page an adaptable
        Page page = getCurrentPage();
        if (page instanceof IAdaptable)
        {
            // Let the page adapt to the key
            Object adapter = ((IAdaptable) page).getAdapter(key);
            if (adapter != null)
                return adapter;
        }

        // See if the view has an adapter
        Object adapter = getViewAdapter(key);
        if (adapter != null)
            return adapter;

        // All else fails, let the parent adapt to the key
        return super.getAdapter(key);
    }
    
    /**
     * getViewAdapter
     * 
     * Return an adapter for the view
     * 
     * @param adapter
     *            the adapter which is used
     * @return the adapter object
     */
    protected Object getViewAdapter(Class adapter)
    {
        return null;
    }
    
    /**
     * getCurrentViewContext
     * 
     * Get the context of the active page
     * 
     * @return The active page context, or null if no page is active
     */
    protected String getCurrentViewContext()
    {
        if (activePageInfo == null)
            return null;
        return activePageInfo.pageContext;

    }
    
    /**
     * getCurrentPage
     * 
     * @return the current selected page
     */
    public Page getCurrentPage()
    {
        if (activePageInfo == null)
            return null;

        return activePageInfo.page;
    }
    
    /**
     * getSubActionBars
     * 
     * @return the current selected page sub-action bars
     */
    public SubActionBars getSubActionBars() {
        // An active page is required; activePageInfo is null before createPartControl and after
        // dispose.
        return activePageInfo.subActionBars;
    }
    
    /**
     * getPageSite
     * 
     * Get the site of a specific Page.
     * 
     * @param page
     *            The Page whose site is requested.
     * @return The DVT Page Site for the given Page.
     */
    protected DVTPageSite getPageSite(Page page)
    {
        return mapPageToSite.get(page);
    }
    
    /**
     * getDefaultPage
     * 
     * @return the default page.
     */
    public Page getDefaultPage()
    {
        // Valid only between createPartControl and dispose.
        return defaultPageInfo.page;
    }
    
    /**
     * getMultiPageComposite
     * 
     * @return The multiPageComposite object
     */
    protected MultiPageComposite getMultiPageComposite()
    {
        return multiPageComposite;
    }
    
    /**
     * getPageInfo
     * 
     * Get the pageInfo for a given Name (ID) 
     * @param pageContext
     *             The id of the page to retrieve the pageInfo for
     * @return PageInfo
     * 				The pageInfo of the requested page if it exists, null otherwise
     */
    public PageInfo getPageInfo(String pageContext)
    {
        // NO_CONTEXT_PAGE is never found here; the default page is not stored in this map.
        return mapPageContextToPageInfo.get(pageContext);
    }
    
    /**
     * getPageInfo
     * 
     * Get the pageInfo for a given reference of page object
     * @param page
     * 			The page object
     * @return PageInfo
     * 				The page information if the provided page reference is found,
     * 				null otherwise
     */
    protected PageInfo getPageInfo(Page page) {
    	// This is a linear scan by reference. If several contexts share a page, whichever the
    	// HashMap yields first is returned.
    	Iterator<PageInfo> itr = mapPageContextToPageInfo.values().iterator();
    	PageInfo pageInfo;
    	while (itr.hasNext()) {
    		pageInfo = itr.next();
    		if (pageInfo.page == page){
    			return pageInfo;
    		}
    	}
    	return null;
    }
    
    /**
     * activatePageContext
     * 
     * Activates a context page by the user name
     * 
     * @param pageContext
     *            The context to set the page for
     * @throws IllegalArgumentException
     *             if pageContext is null or empty
     */
    public void activatePageContext(String pageContext) throws IllegalArgumentException
    {
        if (pageContext == null || pageContext.length() == 0)
            throw new IllegalArgumentException("PageContext cannot be NULL or an empty string");
        
        ConsolePrinter.print("Activating pageContext=" + pageContext + " for viewID=" + id);

        // If the FIRST_PAGE_USER_NAME is set, the user's intention is to open
        // the first page with the FIRST_PAGE_USER_NAME context, otherwise it
        // will open the given page context name
        if (FIRST_PAGE_USER_NAME != null)
        {
            // Is the user trying to open the first page context
            if (pageContext.equals(FIRST_PAGE_USER_NAME))
            {
                // Substitute the first page context
                pageContext = DEFAULT_CONTEXT;
            }
        }
            
        PageInfo pageInfo;
        // See if we want to activate the no-page context.
        if (pageContext.equals(NO_CONTEXT_PAGE))
        {
            pageInfo = defaultPageInfo;
        }
        else
        {
            // The default page is never in mapPageContextToPageInfo, so NO_CONTEXT_PAGE is handled
            // above instead.
            pageInfo = getPageInfo(pageContext);
        }
        
        // Request for a new page has came in.
        if (pageInfo == null)
        {
            // Create the page
            pageInfo = createPage(pageContext);
        }
        
        // Activate the page we decided upon
        if (pageInfo != null)
        {
            showPageInfo(pageInfo);
        }
        else
        {
            // A null from doCreatePage leaves the default page showing.
            showPageInfo(defaultPageInfo);
        }
        // Track the current pane and notify listeners when it changes
        if (getCurrentPage() != defaultPage && getCurrentPage() instanceof Pane && currentPane != (Pane)getCurrentPage()){
        	currentPane = (Pane)getCurrentPage();
        	// The name passed on is the stored context, which after aliasing may be
        	// DEFAULT_CONTEXT rather than the name the caller gave.
        	firePaneSwitchingEvent(activePageInfo.pageContext);
        }
    }

    /**
     * activateDefaultPageContext
     * 
     * Activates the default page 
     * 
     * @param text
     *          The text to be shown to the client      
     */
    public void activateDefaultPageContext(String text)
    {
        // The default page is activated before its text is set, so the text and title go to the
        // page being shown.
        activatePageContext(NO_CONTEXT_PAGE);
        
        // Set the text for the default page
        defaultPage.setText(text);
        defaultPage.setTitle(getTitle());
    }
    
    /**
     * defaultPageSetText
     * 
     * Set the text for the default page.
     * 
     * This is a client implementation for the default page
     * 
     * @param text
     *          The text to be shown to the client
     */
    public void defaultPageSetText(String text)
    {
        defaultPage.setText(text);
    }
    
    /**
     * defaultPageSetText
     * 
     * Set the text for the default page.
     * 
     * This is a client implementation for the default page
     * 
     * @param text
     *          The text to be shown to the client
     * @param color
     *          The text color
     * @param font
     *          The text font
     */
    public void defaultPageSetText(String text, Color color, Font font)
    {
        defaultPage.setText(text, color, font);
    }
    
    /**
     * defaultPageSetText
     * 
     * Set the text for the default page.
     * 
     * This is a client implementation for the default page
     * 
     * @param text
     *          The text to be shown to the client
     * @param color
     *          The text color
     */
    public void defaultPageSetText(String text, Color color)
    {
        defaultPage.setText(text, color);
    }
    
    /**
     * defaultPageContextClearText
     * 
     * Clear the text for the default page.
     * 
     * This is a client implementation for the default page
     */
    public void defaultPageContextClearText()
    {
        defaultPage.clearText();
    }

    /**
     * setCurrentPageContext
     * 
     * Set the context that is given when the first page is created
     * @param pageContext
     *            The context to set the page for
     * @throws IllegalArgumentException
     *             if pageContext is null or empty
     */
    public void setCurrentPageContext(String pageContext) throws IllegalArgumentException
    {
    	ConsolePrinter.print("setCurrentPageContext to: " + pageContext);
        if (pageContext == null || pageContext.length() == 0)
            throw new IllegalArgumentException("PageContext cannot be NULL or an empty string");

        if (FIRST_PAGE_USER_NAME == null)
        {
            // Only the first call takes effect; later names are ignored. It has to be called
            // before createPartControl runs for the first page to be reachable under this name.
            FIRST_PAGE_USER_NAME = pageContext;
        }
    }
    
    /**
     * createPageContext
     * 
     * Creates a context page if non exists. Does not change the activate page.
     * 
     * @param pageContext
     *            The context to set the page for
     */
    public void createPageContext(String pageContext)
    {
        ConsolePrinter.print("Creating pageContext=" + pageContext);
        // If the FIRST_PAGE_USER_NAME is set, the user's intention is to open
        // the first page with the FIRST_PAGE_USER_NAME context, otherwise it
        // will open the given page context name
        if (FIRST_PAGE_USER_NAME != null)
        {
            // Is the user trying to open the first page context
            if (pageContext.equals(FIRST_PAGE_USER_NAME))
            {
                // Substitute the first page context
                pageContext = DEFAULT_CONTEXT;
            }
        }

        // Unlike activatePageContext, NO_CONTEXT_PAGE gets no special case here and is looked up
        // like any other name.
        PageInfo pageInfo = getPageInfo(pageContext);

        // Request for a new page has came in.
        if (pageInfo == null)
        {
            // Create the page
            pageInfo = createPage(pageContext);
            // The page stays hidden, so its command handlers stay off until it is shown.
            if (pageInfo != null && pageInfo.page instanceof Pane)
                ((Pane) pageInfo.page).getHandlerRegistry().deactivate();
        }
    }
    
    /**
     * pageContextExist
     * 
     * Returns true if a page context is created, regardless if it is active or not
     * 
     * @param pageContext
     *            The context to check for
     * @return true if pageContext does exist, false otherwise
     */
    public boolean pageContextExist(String pageContext)
    {
        // If the FIRST_PAGE_USER_NAME is set, the user's intention is to open
        // the first page with the FIRST_PAGE_USER_NAME context, otherwise it
        // will open the given page context name
        if (FIRST_PAGE_USER_NAME != null)
        {
            // Is the user trying to open the first page context
            if (pageContext.equals(FIRST_PAGE_USER_NAME))
            {
                // Substitute the first page context
                pageContext = DEFAULT_CONTEXT;
            }
        }
            
        PageInfo pageInfo;
        // See if we want to check the no-page context.
        if (pageContext.equals(NO_CONTEXT_PAGE))
        {
            // The default context counts as existing once createPartControl has run.
            pageInfo = defaultPageInfo;
        }
        else
        {
            pageInfo = getPageInfo(pageContext);
        }
        
        // Doesn't exist yet, still have to created
        if (pageInfo == null)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * getCurrentPageContext
     * 
     * Get the page name of the current page
     * 
     * @return the current page context
     */
    public String getCurrentPageContext()
    {
        // An active page is required here as well.
        return activePageInfo.pageContext;
    }
    
    /**
     * getPageContexts
     * 
     * Get the list of page contexts names, excluding the NO_CONTEXT_PAGE
     * context (which is for internal use only).
     * 
     * @return A set of page context names
     */
    @SuppressWarnings("unchecked")
    public Set<String> getPageContexts()
    {
        Set<String> pageContextList = mapPageContextToPageInfo.keySet();
        pageContextList.remove(NO_CONTEXT_PAGE);
        return pageContextList;
    }

    /**
     * removePageContext
     * 
     * Removes a context page, regardless if it is active or not
     * 
     * @param pageContext
     *            The context to set the page for
     * @throws IllegalArgumentException
     *             if pageContext is null or empty
     */
    public void removePageContext(String pageContext) throws IllegalArgumentException
    {
        if (pageContext == null || pageContext.length() == 0)
            throw new IllegalArgumentException("PageContext cannot be NULL or an empty string");
        
        ConsolePrinter.print("Removing pageContext=" + pageContext);

        // If the FIRST_PAGE_USER_NAME is set, the user's intention is to open
        // the first page with the FIRST_PAGE_USER_NAME context, otherwise it
        // will open the given page context name
        if (FIRST_PAGE_USER_NAME != null)
        {
            // Is the user trying to open the first page context
            if (pageContext.equals(FIRST_PAGE_USER_NAME))
            {
                // Substitute the first page context
                pageContext = DEFAULT_CONTEXT;
            }
        }

        // In case we are deleting the current context, show the default page
        if (activePageInfo != null && pageContext.equals(activePageInfo.pageContext))
        {
            // This has to happen before removePage. Deactivating the old page looks up its site in
            // mapPageToSite, which removePage empties for that page.
            showPageInfo(defaultPageInfo);
        }

        // See if the view actually exist (at least in the UI)
        PageInfo pageInfo = getPageInfo(pageContext);

        // Request to delete an existing page came in. Remove it if one is found
        if (pageInfo != null)
        {
            removePage(pageInfo);
        }
        // Track the current pane
        if (getCurrentPage() != defaultPage){
        	// currentPane is updated without firing a pane-switching event.
        	currentPane = (Pane)getCurrentPage();
        }
    }
    
    /**
     * refreshGlobalActionHandlers
     * 
     * Refreshes the global actions for the active page.
     */
    
    private void refreshGlobalActionHandlers()
    {
        // Remove all the old actions
        IActionBars bars = getViewSite().getActionBars();
        // Clearing first ensures handlers from the previously active page do not linger.
        bars.clearGlobalActionHandlers();

        // Add all the new actions
        Map<?, ?> newActionHandlers = null;
        // A PageInfo without sub action bars leaves the view with no global handlers after the
        // clear above.
        if (activePageInfo.subActionBars != null)
        {
            newActionHandlers = activePageInfo.subActionBars.getGlobalActionHandlers();
        }
        if (newActionHandlers != null)
        {
            Set<?> keys = newActionHandlers.entrySet();
            Iterator<?> iter = keys.iterator();
            while (iter.hasNext())
            {
                // Get the entry (pair)
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();

                // Get the id and action
                String id = (String) entry.getKey();
                IAction action = (IAction) entry.getValue();

                // Add it to the global actions
                bars.setGlobalActionHandler(id, action);
            }
        }
    }
    
    /**
     * removePage
     * 
     * Remove a page object. Disposes its action bars, control and site
     * before destroying the page.
     * 
     * @param pageInfo
     *            the page information of the page to remove
     */

    private void removePage(PageInfo pageInfo)
    {
        // Teardown order: both maps, then action bars, then control, then site. doDestroyPage runs
        // last and sees a page that is already detached.
        mapPageContextToPageInfo.remove(pageInfo.pageContext);

        // Get the UI object
        DVTPageSite pageSite = (DVTPageSite) mapPageToSite.remove(pageInfo.page);

        // Dispose of the subActionBars.
        if (pageInfo.subActionBars != null)
            pageInfo.subActionBars.dispose();

        // Get the composite
        Control control = null;
        // Pane pages are disposed through their composite, the same way showPageInfo finds them.
        if (pageInfo.page instanceof Pane)
            control = ((Pane) pageInfo.page).getComposite();
        else
            control = pageInfo.page.getControl();

        // Dispose of the actual UI object first
        if (control != null && !control.isDisposed())
        {
            control.dispose();
        }

        // Destroy the site regardless if the composite is already destroyed or
        // not.
        // Do this only if the pageSite found exist
        if (pageSite instanceof DVTPageSite)
        {
            DVTPageSite site = (DVTPageSite) pageSite;
            site.dispose();
        }
        
        // Perform the destruction
        doDestroyPage(pageInfo.pageContext, pageInfo);
    }

    /**
     * setFocus
     * 
     * @see org.eclipse.ui.IWorkbenchPart#setFocus()
     */
    public void setFocus()
    {
        // Set focus
        if (multiPageComposite != null)
        {
        	// The composite gets focus first, then the active page.
        	multiPageComposite.setFocus();
        }
        if (activePageInfo != null){
        	activePageInfo.page.setFocus();
        }
    }

    /**
     * showPageInfo
     * 
     * Makes a page visible to the user
     * 
     * @param pageInfo
     *            The object that holds the active page information
     */
    protected void showPageInfo(PageInfo pageInfo)
    {
        // Check if it's already active. If so, do nothing.
        if (activePageInfo == pageInfo)
            return;

        // Check if this is not activating a page that is already active
        if (activePageInfo != null && pageInfo != null 
            && activePageInfo.page == pageInfo.page)
        {
            // Assign the correct pane info object
            activePageInfo = pageInfo;
            return;
        }

        // Deactivate old page
        if (activePageInfo != null)
        {
            // Get the page's site
            DVTPageSite pageSite = mapPageToSite.get(activePageInfo.page);
                
            // Deactivate the subActionBars
            if (activePageInfo.subActionBars != null)
                activePageInfo.subActionBars.deactivate();

            // Deactivate the page's site itself
            pageSite.deactivate();

            // A pane's command handlers sit on the view's handler service, so they are switched
            // with the page.
            if (activePageInfo.page instanceof Pane)
                ((Pane) activePageInfo.page).getHandlerRegistry().deactivate();
        }
        
        // Set the active page object
        activePageInfo = pageInfo;
        
        // Get the control
        Control pageControl;
        // Pane pages expose their control through getComposite rather than getControl.
        if (activePageInfo.page instanceof Pane)
            pageControl = ((Pane) activePageInfo.page).getComposite();
        else
			pageControl = activePageInfo.page.getControl();

        // With a null or disposed control, activePageInfo is still replaced after the old page was
        // deactivated, so nothing is shown and no site is active until another page is activated.
        if (pageControl != null && pageControl.isDisposed() == false)
        {
            // Get the page's site
            DVTPageSite pageSite = mapPageToSite.get(activePageInfo.page);

            // Activate the page
        	multiPageComposite.showPage(pageControl);
            
            // Activate the subActionBars
            if (activePageInfo.subActionBars != null)
                activePageInfo.subActionBars.activate();

            // Activate the global handlers
            refreshGlobalActionHandlers();
                
            // Activate the page's site itself
            pageSite.activate();
            if (activePageInfo.page instanceof Pane)
                ((Pane) activePageInfo.page).getHandlerRegistry().activate();
                
            // Update the global action bar and all the registered actions
            getViewSite().getActionBars().updateActionBars();
        }
    }
    
    /**
     * getViewModel
     * 
     * Gets ViewModel related to the current pane
     * 
     * @return The ViewModel, or null if it cannot be retrieved
     */
    public ViewModel getViewModel(){
    	try {
	    	// A null currentPane, for example during createPartControl before any pane is current,
	    	// ends up in the catch, so the caller gets null. The result is also kept in viewModel.
	    	String viewId = this.currentPane.getID();
	    	viewModel = ViewManager.getDefault().getViewModel(viewId);
	    	return viewModel;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }

    /**
     * Returns whether this view is solution based or not, i.e. whether the view model
     * holds view and pane information for this view's id.
     * 
     * @return <code>true</code> in case this view is solution based, else <code>false</code>
     */
    protected boolean isSolutionBased() {
    	
    	ViewModel vm = getViewModel();
		if (vm == null) return false;
		
    	// Get ViewInfo object
	    ViewInfo viewInfo = (ViewInfo)vm.getViewInfoMap().get(id);
	    // The view info must exist under this view's id and hold pane info under the same id.
	    if (viewInfo == null) return false;
	    
	    PaneInfo paneInfo = viewInfo.getPaneInfo(id);
	    if (paneInfo == null) return false;
	    
	    return true;
    }
    
    /**
     * getFirstPageContext
     * 
     * @return The name of the first page context
     */
    public abstract String getFirstPageContext();
    
    public void setViewTitle(String title) {
    	try {
	    	// Any failure along this chain leaves the title unchanged. The part name is set only
	    	// after the model title is updated.
	    	ViewManager.getDefault().getViewModel(id).getViewInfo(id).setTitle(title);
	    	setPartName(title);
    	} catch (Exception ex) {
    		// Title is left unchanged if the view information is unavailable
    	}
    }
    
    /**
     * Adds a listener to the list of listeners, which will be notified upon pane switching event
     * 
     * @param listener
     *            A pane switching listener to be added
     * @return true in case it has been added
     */
    public boolean addPaneSwitchingEventListener(PaneSwitchingEventListener listener) {
    	// Null is ignored. Duplicates are allowed, so a listener added twice is notified twice.
    	if (listener != null)
    		return PaneSwitchingEventListenerList.add(listener);
    	return false;
    }
    
    /**
     * Removes a listener to the list of listeners, which will be notified upon pane switching event
     * 
     * @param listener
     *            A pane switching listener to be removed
     * @return true in case it has been removed
     */
    public boolean removePaneSwitchingEventListener(PaneSwitchingEventListener listener) {
    	// Only one occurrence is removed per call.
    	if (listener != null)
    		return PaneSwitchingEventListenerList.remove(listener);
    	return false;
    }

    /**
     * This method will fire pane switching event whenever {@link #activatePageContext(String)} switches to a new pane
     * 
     * @param pageContext
     *            The new page which has been switched to
     */
    protected void firePaneSwitchingEvent(String pageContext) {
    	PaneSwitchingEventListener paneSwitchingEventListener;
    	// The list is iterated directly, so listeners must not add or remove listeners from
    	// onEvent.
    	for (Iterator<PaneSwitchingEventListener> listenersIterator = PaneSwitchingEventListenerList.iterator(); listenersIterator.hasNext();) {
	    	paneSwitchingEventListener = listenersIterator.next();
			// A runtime exception from one listener is printed and does not stop the others.
			try {
		    	paneSwitchingEventListener.onEvent(pageContext);
			} catch (RuntimeException rte){
				rte.printStackTrace();
			}
		}
    }

    /**
     * Sets whether this part is visible or not
     * 
     * @param partVisible
     *            <code>true</code> in case it was visible, else if not
     */
    public void setPartVisible(boolean partVisible) {
		this.partVisible = partVisible;
	}
    
    /**
     * Indicates whether this part is visible or not
     * 
     * @return <code>true</code> in case it was visible, else if not
     */
    public boolean isPartVisible() {
		return partVisible;
	}

    /**
     * Getter for solutionName field
     * 
     * @return the view's solution name
     */
    public String getSolutionName() {
		return solutionName;
	}

    /**
     * Setter for solutionName field
     * 
     * @param solutionName the view's solution name
     */
	public void setSolutionName(String solutionName) {
		this.solutionName = solutionName;
	}
}
