/*
 * Keeps the configuration of a view framework model: a map from view ID to ViewInfo, plus a
 * ViewGroupMgr and a ViewConnectionMgr. setUp binds the model to a data model, registers it with
 * ViewManager and wires each ViewInfo to a shared title validator and a state monitor, and
 * tearDown undoes this. Panes call register and unregister to attach to and detach from the
 * PaneInfo of their view. createView, changeViewId and deleteView edit the map and fire "new" and
 * "delete" events to model listeners. Title edits go through a vetoable validator that keeps
 * titles non-empty, unique and free of '@' and ':', and watched property changes mark the model
 * dirty.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.views.IConnectionMgr;
import com.ti.dvt.ui.views.IDataModellFramework;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IViewInfo;
import com.ti.dvt.ui.views.IViewModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeListenerProxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.registry.PerspectiveRegistry;

/**
 * This is the source file for the UI model for view framework. It maintains the application specific view information, the view group manager
 * and the view connection manager.
 * <p>
 * <b>Perspective Interface</b>
 * 
 * Panes register themselves with the model when they are created and unregister when they are disposed.
 * 
 */

public class ViewModel implements IViewModel {
    /**
     * Map of view info keyed by view ID
     */
    private Map<String, ViewInfo> viewInfoMap = new HashMap<String, ViewInfo>();

    /**
     * Set up in setUp, torn down in tearDown, and watched by the state monitor from the moment
     * that monitor is first created.
     */
    private ViewGroupMgr viewGroupMgr = new ViewGroupMgr();

    private ViewConnectionMgr viewConnectionMgr = new ViewConnectionMgr();
    
    /**
     * Created lazily by addPropertyChangeListener, so while no listener was ever added, firing
     * events does nothing.
     */
    private PropertyChangeSupport propertyListeners;
    
    /**
     * Single proxy for the "name" property, wrapping the one TitleValidator shared by every view,
     * so title uniqueness is checked across all views of this model.
     */
    private VetoableChangeListenerProxy viewTitleListener;
    
    private ViewModel.StateMonitor stateMonitor;

    /**
     * Stays null until setUp runs.
     */
    private IDataModellFramework dataModel;
    
    /**
     * Called when model is activated by perspective.
     * @param dm data model
     */
    public void setUp(IDataModellFramework dm) {
        // The data model is stored before the managers are set up, so getDataModel is available to
        // code reached from the calls below.
        this.dataModel = dm;
        ViewManager.getDefault().addModel(this);
        this.viewGroupMgr.setUp();
        TitleValidator titleValidator = getTitleValidator();
        VetoableChangeListener titleListener = getTitleListenerProxy();
        StateMonitor monitor = this.getStateMonitor();
        // The title set is rebuilt from the current map, so uniqueness checks match whatever views
        // exist now, for example after setViewInfoMap replaced the map.
        titleValidator.clear();
        for(Iterator<Map.Entry<String, ViewInfo>> iterator = this.viewInfoMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, ViewInfo> entry = iterator.next();
            String id = entry.getKey();
            ViewInfo viewInfo = entry.getValue();
            // Each ViewInfo learns its own ID from its map key, which TitleValidator later uses as
            // the source of the events it forwards.
            viewInfo.initID(id);
            viewInfo.setVetoableChangeListener(titleListener);
            titleValidator.add(viewInfo.getTitle());
            monitor.watch(viewInfo, true);
        }
        this.viewConnectionMgr.setUp(dm, this);
    }

    /**
     * Called when model deactivated. Automatically closes all view windows.
     * 
     */
    public void tearDown() {
        tearDown(true);
    }
    
    public void tearDown(boolean closeViews) {
        // IDs are copied into an array first because deleteView removes entries from viewInfoMap,
        // which would break an iterator running over the map.
        String[] views = this.getViewIDs();
        if(closeViews){
        // With closeViews false the ViewInfo entries stay in the map, while the managers are still
        // torn down and the dirty flag is still cleared.
        for (int i = 0; i < views.length; i++) {
            deleteView(views[i]);
        }
        }
        this.viewGroupMgr.tearDown();
        this.viewConnectionMgr.tearDown();
        if(this.stateMonitor != null){
            stateMonitor.clear();
        }
        ViewManager.getDefault().removeModel(this);
    }
    
    IDataModellFramework getDataModel(){

        return this.dataModel;
    }
    
    //*******************************
    //
    // Event Handling
    //
    //*******************************
	 
    /**
     * Adds a property change listener.
     *
     * @param l the listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        if(this.propertyListeners == null){
            this.propertyListeners = new PropertyChangeSupport(this);
        }
        this.propertyListeners.addPropertyChangeListener(l);
    }
    /**
     * Removes a property change listener.
     *
     * @param l the listener.
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        if(this.propertyListeners == null){
            return;
        }
        this.propertyListeners.removePropertyChangeListener(l);

    }
    
    /**
     * No-op when no listener was ever added, since propertyListeners is then still null.
     */
    void firePropertyChange(PropertyChangeEvent e) {
        if( this.propertyListeners == null){
            return;
        }
        this.propertyListeners.firePropertyChange(e);
    }
    
    // temporary state monitoring, part of perspective update
    boolean saveState(IMemento memento, String perspName) {

        // The result depends only on the workbench state: true when the active window's active
        // page is a WorkbenchPage, because a MultiStatus with no children reports OK, and false
        // otherwise.
        IWorkbench wb = DvtUIPlugin.getDefault().getWorkbench();
 
        IWorkbenchWindow wbw = null;
        // A failure while reading the active window is swallowed and treated like having no active
        // window, so the method returns false.
        try{
            wbw = wb.getActiveWorkbenchWindow();
        }catch(Exception e1){
            // don't care
        }
        if(wbw != null){
            IWorkbenchPage wbp = wbw.getActivePage();
            if (wbp instanceof WorkbenchPage) {
                @SuppressWarnings("unused")
                WorkbenchPage page = (WorkbenchPage) wbp;
                wb.getPerspectiveRegistry();
                String pluginId = DvtUIPlugin.getDefault().getBundle().getSymbolicName();
                MultiStatus result = new MultiStatus(pluginId, IStatus.OK, "Unable to save view layout", null);
                return result.isOK();
            }
        }
        return false;
    }

    // part of perspective state restore process
    boolean restoreState(IMemento memento) {
        // Returns true only when there is an active window whose active page is a WorkbenchPage
        // and the perspective registry is a PerspectiveRegistry, since the empty MultiStatus is
        // OK; returns false otherwise.
        IWorkbench wb = DvtUIPlugin.getDefault().getWorkbench();
        IWorkbenchWindow wbw = wb.getActiveWorkbenchWindow();
        if(wbw != null){
            IWorkbenchPage wbp = wbw.getActivePage();
            if (wbp instanceof WorkbenchPage) {
                IPerspectiveRegistry reg = wb.getPerspectiveRegistry();
                if (reg instanceof PerspectiveRegistry) {
                    @SuppressWarnings("unused")
                    PerspectiveRegistry registry = (PerspectiveRegistry) reg;
                    String pluginId = DvtUIPlugin.getDefault().getBundle().getSymbolicName();
                    MultiStatus result = new MultiStatus(pluginId, IStatus.OK, "Unable to load view layout", null);
                    return result.isOK();
                }
            }
        }
        return false;
    }
    

    
    //*******************************
    //
    // View configuration
    //
    //*******************************
    
    public Map<String, ViewInfo> getViewInfoMap() {
        return viewInfoMap;
    }
    
    /**
     * The given map replaces the current one as is; its ViewInfo entries get IDs, listeners and
     * title registration only when setUp runs.
     */
    public void setViewInfoMap(Map<String, ViewInfo> value) {
        this.viewInfoMap = value;
    }
    
    /**
     * IDs come out in HashMap iteration order, which is unspecified and can change as views are
     * added.
     */
    public String[] getViewIDs(){
        String[] list = new String[this.viewInfoMap.size()];
        int i = 0;
        for(Iterator<Map.Entry<String, ViewInfo>> iterator = this.viewInfoMap.entrySet().iterator(); iterator.hasNext(); ){
            Map.Entry<String, ViewInfo> entry = iterator.next();
            list[i++] = entry.getKey();
        }
        return list;
    }
    
    public ViewInfo getViewInfo(String id){

        return this.viewInfoMap.get(id);
    }
    
    /**
     * Plain snapshot of one view's ID, title and image descriptor, as built by getViewList.
     */
    public class ViewItem {

        public String id;
        public String title;
        public ImageDescriptor imageDesc;

        ViewItem(String viewId, String viewTitle, ImageDescriptor viewImageDesc){            
            this.id = viewId;
            this.title = viewTitle;
            this.imageDesc = viewImageDesc;
        }
    }
    public ArrayList<ViewItem> getViewList(){
        ArrayList<ViewItem> idList = new ArrayList<ViewItem>(this.viewInfoMap.size());
        for(Iterator<Map.Entry<String, ViewInfo>> iterator = this.viewInfoMap.entrySet().iterator(); iterator.hasNext(); ){
            Map.Entry<String, ViewInfo> entry = iterator.next();
            String id = entry.getKey();
            // The image descriptor is looked up by view ID, not taken from the ViewInfo.
            idList.add(new ViewItem(id, entry.getValue().getTitle(), ViewManager.getImageDesc(id)));
        }
        return idList;
    }
    
    //*******************************
    //
    // View management API
    //
    //*******************************

    /**
     * 
     * Creates a new viewInfo entry mapped by the given view id. The initial title of this view is
     * also specified in the parameter.
     * 
     * @param id Unique ID for the view
     * @param title Display title of the view
     */
    public boolean createView(String id, String title) {
        return createView(id, title, true);
    }

    
    /**
     * 
     * Creates a new view Info entry mapped by the given view id. The initial title of this view is
     * also specified in the parameter. This method can create the view with optional title validation.
     * 
     * @param id Unique ID for the view
     * @param title Display title of the view
     * @param validateTitles whether title changes of the view are validated
     */
    public boolean createView(String id, String title, boolean validateTitles) {
        try {
            ViewInfo info = new ViewInfo();
            // The listener must be set before setTitle so that the initial title is checked too; a
            // title such as "a:b" or a duplicate title makes setTitle throw, and the method then
            // returns false.
            if(validateTitles){
                info.setVetoableChangeListener(getTitleListenerProxy());
            }
            info.setTitle(title);
            // The entry is put only after setTitle succeeded, so a vetoed view never enters the
            // map or the state monitor.
            viewInfoMap.put(id, info);
            info.initID(id);
            getStateMonitor().watch(info, true);
            firePropertyChange(new PropertyChangeEvent(this, "new", null, id));
        } catch (PropertyVetoException e) {
             return false;
        }
        return true;
    }

    /**
     * Run-time change of a view ID.
     */
    public void changeViewId(String existingId, String newId){
        // An unknown existing ID makes the call a no-op.
        ViewInfo viewInfo = getViewInfo(existingId);
        if(viewInfo == null){
            return; // meaningless, ID doesn't exist
        }
        
        // modify existing state with new id
        viewInfoMap.remove(existingId);
        // The same ViewInfo object moves to the new key, so its panes, properties and listeners
        // carry over.
        viewInfoMap.put(newId, viewInfo);
        viewInfo.initID(newId);
        ArrayList<PaneInfo> panes = viewInfo.getPaneInfoColl();
        // Every PaneInfo, and its live pane if one is attached, takes the new ID so that later
        // register and unregister calls by that pane find the entry again.
        for(PaneInfo paneInfo : panes){
            paneInfo.setID(newId);
            if(paneInfo.getPane() != null){
                paneInfo.getPane().setID(newId);
            }
        }

        // fire messages to global listeners
        firePropertyChange(new PropertyChangeEvent(this, "delete", existingId, null));
        firePropertyChange(new PropertyChangeEvent(this, "new", null, newId));

        getConnectionMgr().reconnectTargets(existingId, newId);
    }

    /**
     * Removes the viewInfo instance from the map using the view ID as unique ID.
     * 
     * @param id view ID
     */
    void deleteView(String id){
        // Removal comes first, so deleting an unknown ID returns without hiding anything or firing
        // events.
        ViewInfo info = viewInfoMap.remove(id);
        if(info == null){
            return;
        }
       
        ViewManager.hideView(id, null);
        info.setVetoableChangeListener(null);
        // Freeing the title lets a later view reuse it without failing the uniqueness check.
        getTitleValidator().remove(info.getTitle());
        getStateMonitor().watch(info, false);
        firePropertyChange(new PropertyChangeEvent(this, "delete", id, null));
    }
    
    
    //*******************************
    //
    // View Pane hookup
    //
    //*******************************
    public void register(IPane pane){
        // Panes whose ID has no ViewInfo are skipped here, but they are still handed to the group
        // and connection managers.
        attachPane(pane);
        viewGroupMgr.activateGroupMember(pane);
        viewConnectionMgr.activateTarget(null, pane, true);
    }
    
    private void attachPane(IPane pane){

        if(pane == null){
            return;
        }
        String id = pane.getID();
        ViewInfo info = viewInfoMap.get(id);
        if(info != null){
            boolean addWatch = false;
            // The pages of a view share its ID, so the pane info is the one of the pane's page
            // context.
            String pageContext = pane instanceof Pane ? ((Pane) pane).getPanePageContext() : PaneInfo.DEFAULT_CONTEXT;
            // For a Pane the view part has to be a PaneView, since the cast here would fail
            // otherwise; other panes are looked up by ID in their ViewInfo.
            PaneInfo paneInfo = pane instanceof Pane ? ((PaneView) pane.getViewPart()).getPaneInfo(pageContext) : info.getPaneInfo(id);
            // A new PaneInfo is watched right away, while an existing one was already watched
            // through watch(ViewInfo) in setUp or createView.
            if(paneInfo == null){
                paneInfo = info.addPaneInfo(pane);
                paneInfo.setPageContext(pageContext);
                addWatch = true;
            }else{
                paneInfo.initPane(pane);
            }
            // The pane's current properties replace those stored in the PaneInfo, so a pane opened
            // again takes over the properties it carries now.
            paneInfo.setProperties(pane.getProperties());
            if(addWatch){
                getStateMonitor().watch(paneInfo.getProperties(), true);
            }
        }
    }

    public void unregister(IPane pane){
        // The pane leaves its group before its PaneInfo drops the pane reference.
        viewGroupMgr.decoupleGroupMember(pane);
        detachPane(pane);
    }

    private void detachPane(IPane pane){
        if(pane == null){
            return;
        }
        String id = pane.getID();
        ViewInfo info = viewInfoMap.get(id);
        if(info != null){
            // The pane info that holds this pane, which is its own page's.
            for(PaneInfo paneInfo : info.getPaneInfoColl()){
                // The match is by identity, so only PaneInfo entries holding this very pane object
                // are cleared; the PaneInfo and its properties stay for the next register.
                if(paneInfo.getPane() == pane){
                    paneInfo.initPane(null);
                }
            }
        }
    }
    
    public ViewGroupMgr getViewGroupMgr() {
        return viewGroupMgr;
    }

    public void setViewGroupMgr(ViewGroupMgr value) {
        viewGroupMgr = value;
    }
    
    public ViewConnectionMgr getViewConnectionMgr() {
        return viewConnectionMgr;
    }

    public void setViewConnectionMgr(ViewConnectionMgr value) {
        viewConnectionMgr = value;
    }

    public IConnectionMgr getConnectionMgr(){

        return getViewConnectionMgr();
    }
    
    /**
     * One set of rules serves three callers: vetoable title changes, input dialogs and cell
     * editors, each receiving null when a value is valid and an error message when it is not.
     */
    class TitleValidator implements VetoableChangeListener, IInputValidator, ICellEditorValidator {

        // hash set is faster than array list, can value lookup
        private Set<String> titleSet = new HashSet<String>();
        
        private final String invalidChars = "@:";
        
        /**
         * A valid new title replaces the old one in the set, and model listeners get an event
         * whose source is the view ID, but only when that ID is set; throwing the veto leaves the
         * title set unchanged.
         */
        public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
            if(evt.getSource() instanceof IViewInfo || !"name".equals(evt.getPropertyName())){
                String value = (String)evt.getNewValue();
                String error = isValid(value);
                if(error != null){
                    throw (new PropertyVetoException(error, evt));
                }
                remove((String)evt.getOldValue());
                add(value);
                ViewInfo info = (ViewInfo)evt.getSource();
                if(info.getID() != null){                 
                    ViewModel.this.firePropertyChange(new PropertyChangeEvent(info.getID(), evt.getPropertyName(), evt.getOldValue(), value));
                }    
            }
        }

        /**
         * Empty and character checks come before uniqueness: "" and "x@y" both give the character
         * message, while a title already in the set gives "Title must be unique".
         */
        public String isValid(String value) {
            if(value == null || value.length() == 0 || containsInvalidChar(value)){
                return "Title cannot be empty or contain characters of " + invalidChars;
            }
            if(titleSet.contains(value)){
                return "Title must be unique";
            }
            return null;
        }

        /**
         * Any non-String value, null included, is rejected with "Invalid value".
         */
        public String isValid(Object value) {
            if(value instanceof String){
                return isValid((String)value);
            }
            else{
                return "Invalid value";
            }
        }
        
        /**
         * Checks each of '@' and ':' in turn, returning true at the first one found.
         */
        private boolean containsInvalidChar(String value){
            for (int i = 0; i < invalidChars.length(); i++) {
                if(value.indexOf(invalidChars.charAt(i)) >= 0){
                    return true;
                }                  
            }
            return false;
        }
        
        void add(String title){
            titleSet.add(title);
        }
       
        void clear(){
            titleSet.clear();
        }

        void remove(String title){
            titleSet.remove(title);
        }
    }
    
    /**
     * Created on first use, so the same proxy and validator are returned for the life of the
     * model.
     */
    private VetoableChangeListenerProxy getTitleListenerProxy(){
        if(viewTitleListener == null){
            viewTitleListener = new VetoableChangeListenerProxy("name", new TitleValidator());
        }

        return viewTitleListener;
    }

    /**
     * Unwraps the shared proxy, so the returned validator is the same object that vetoes title
     * changes.
     */
    public TitleValidator getTitleValidator(){
        VetoableChangeListenerProxy viewTitleListener2 = getTitleListenerProxy();
        VetoableChangeListener listener = viewTitleListener2.getListener();

        return (TitleValidator)listener;
    }
    
    /**
     * Created on first use, and at that point it also starts watching the view group manager.
     */
    private StateMonitor getStateMonitor(){
        if(stateMonitor == null){
            stateMonitor = new StateMonitor();
            stateMonitor.watch(getViewGroupMgr(), true);
        }
        return stateMonitor;
    }
    
    /**
     * Listens to ViewInfo, PaneInfo property and view group manager events and keeps a single
     * dirty flag for the whole model.
     */
    class StateMonitor implements PropertyChangeListener {
        
        /**
         * Once set, the flag stays true until clear is called, which tearDown does.
         */
        private boolean dirty = false;
        
        /**
         * Covers the ViewInfo and the properties of every PaneInfo it holds at call time; panes
         * added later are watched by attachPane.
         */
        void watch(ViewInfo viewInfo, boolean enable){
            if(enable){
                viewInfo.addPropertyChangeListener(this);
            }else{
                viewInfo.removePropertyChangeListener(this);
            }
            ArrayList<PaneInfo> list = viewInfo.getPaneInfoColl();
            for(int i = 0; i < list.size(); i++){
                PaneInfo paneInfo = list.get(i);
                watch(paneInfo.getProperties(), enable);
            }
        }
        
        /**
         * Only AbstractProp and ViewGroupMgr instances are handled; any other object, null
         * included, is ignored.
         */
        void watch(Object obj, boolean enable){            
             if(obj instanceof AbstractProp){
                 if(enable){
                     ((AbstractProp)obj).addPropertyChangeListener(this);
                 }else{
                     ((AbstractProp)obj).removePropertyChangeListener(this);
                 }
             }
             else if(obj instanceof ViewGroupMgr){
                 if(enable){
                     ((ViewGroupMgr)obj).addPropertyChangeListener(this);
                 }else{
                     ((ViewGroupMgr)obj).removePropertyChangeListener(this);
                 }    
             }
        }
        
        boolean isDirty(){

            return this.dirty;
        }
        
        /**
         * Clearing resets the flag and reports it to updateDirtyIndicator with no specific window.
         */
        void clear(){
            dirty = false;
            updateDirtyIndicator((IWorkbenchWindow)null, dirty);
        }
        
        void markDirty(){
            dirty = true;
            updateDirtyIndicator((IWorkbenchWindow)null, dirty);
        }
       
        /**
         * After the first event sets the flag, later events return at once without calling
         * updateDirtyIndicator again.
         */
        public void propertyChange(PropertyChangeEvent evt) {

            String propName = evt.getPropertyName();
            Object evtSource = evt.getSource();
            if(dirty){
                return;
            }        
            // coupling changes of a view group don't mark the model dirty
            if(evtSource instanceof ViewGroup){
                if("couple".equals(propName)){
                    return;
                }
            }
            dirty = true;
            updateDirtyIndicator((IWorkbenchWindow)null, dirty);
        }
    }
    
    /**
     * Does nothing here; StateMonitor calls it with a null window each time the dirty flag is set
     * or cleared.
     */
    public void updateDirtyIndicator(IWorkbenchWindow window, boolean dirty){
        
    }
    
    //*******************************
    //
    // PERSISTENCE
    //
    //*******************************
    
    private transient String name = "";
    
    /**
     * Returns "" until setName is called; like reloaded it is transient, so Java serialization
     * skips it.
     */
    public String getName() {

        return name;
    }
    
    public void setName(String name){

        this.name = name;
    }

    private transient boolean reloaded = false;
    
    /**
     * Only stores the flag; nothing in this class reads it apart from isReloaded.
     */
    public void setReloaded(boolean reloaded){
        this.reloaded = reloaded;
    }
    
    public boolean isReloaded(){
        
        return this.reloaded;
    }   

}
