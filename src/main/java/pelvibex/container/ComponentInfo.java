/*
 * Tracks one component's lifecycle as a vertex in a dependency graph, with a numeric state that
 * moves from instantiation through configuration, creation, start, stop, destruction and
 * undeployment; FAILED can be requested from any state. changeState is the entry point: it rejects
 * transitions that isTransitionValid refuses, then dispatches to a private step that does the work
 * and sets m_state only on success, and success is read back by comparing m_state to the requested
 * state. The CONFIGURING, CREATING and STARTING steps are gates that inspect the vertices in
 * m_iDependOn, so a caller must move dependencies forward first and retry. The component is
 * instantiated reflectively from className and wired through set-methods from the depends and
 * attributes entries. Failures go through handleFailure, which records causeOfFailure and sets
 * FAILED, after which changeState refuses every request.
 */
package pelvibex.container;

import pelvibex.datastructs.dag.Vertex;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.management.Attribute;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class ComponentInfo extends Vertex {

    /**
     * These codes index STATE_NAMES and are the values stored in the inherited m_state; the
     * forward path is NOTBORN, NEWBORN, CONFIGURING, CONFIGURED, CREATING, CREATED, STARTING,
     * STARTED, then STOPPING/STOPPED and DESTROYING/DESTROYED/UNDEPLOYED for teardown.
     */
    public static final int NOTBORN = 0;
    public static final int NEWBORN = 1;
    public static final int CONFIGURING = 2;
    public static final int CONFIGURED = 3;
    public static final int CREATING = 4;
    public static final int CREATED = 5;
    public static final int STARTING = 6;
    public static final int STARTED = 7;
    public static final int STOPPING = 8;
    public static final int STOPPED = 9;
    public static final int DESTROYING = 10;
    public static final int DESTROYED = 11;
    public static final int UNDEPLOYED = 12;
    public static final int FAILED = 13;

    /**
     * Sized 14 to cover codes 0 to 13; a new state code needs a larger array and an entry in the
     * static block, or log lines that index it will fail or print null.
     */
    private static String[] STATE_NAMES = new String[14];
    private static Logger LOG = null;

    static {
        STATE_NAMES[NOTBORN] = "NOTBORN";
        STATE_NAMES[NEWBORN] = "NEWBORN";
        STATE_NAMES[CONFIGURING] = "CONFIGURING";
        STATE_NAMES[CONFIGURED] = "CONFIGURED";
        STATE_NAMES[CREATING] = "CREATING";
        STATE_NAMES[CREATED] = "CREATED";
        STATE_NAMES[STARTING] = "STARTING";
        STATE_NAMES[STARTED] = "STARTED";
        STATE_NAMES[STOPPING] = "STOPPING";
        STATE_NAMES[STOPPED] = "STOPPED";
        STATE_NAMES[DESTROYING] = "DESTROYING";
        STATE_NAMES[DESTROYED] = "DESTROYED";
        STATE_NAMES[UNDEPLOYED] = "UNDEPLOYED";
        STATE_NAMES[FAILED] = "FAILED";

        // Messages from this class are logged under the LifecycleManager logger category.
        LOG = Logger.getLogger(LifecycleManager.class);
    }

    private String      className;
    private boolean     complete      = false;
    /**
     * depends holds Attribute pairs whose values must parse as ObjectNames for setX(ObjectName)
     * injection; attributes are tried as ObjectNames first and otherwise as typed properties.
     */
    private Collection  depends       = new ArrayList();
    private Collection  attributes    = new ArrayList();
    /**
     * Set by the dependency checks and handleFailure, except that a plain changeState(FAILED)
     * leaves it untouched; cleared on undeploy.
     */
    private Exception   causeOfFailure;
    /**
     * Null until instantiate succeeds and again after changeStateToUndeployed.
     */
    private PelvibexComponent component;


    public boolean isComplete() {
        return complete;
    }

    public String getClassName() {
        return className;
    }

    public Collection getAttributes() {
        return attributes;
    }

    public Collection getDepends() {
        return depends;
    }

    @Override
    public boolean isTransitionValid(int newState) {

        // The only transition that leads back to the initial state.
        if (newState == NOTBORN && m_state == UNDEPLOYED) {
            return true;
        }

        if (newState == FAILED) {
            // get to failed state from any state anytime
            return true;
        }

        // DESTROYING is accepted from stable states and from itself or FAILED, but not from
        // CONFIGURING, CREATING, STARTING or STOPPING.
        if (newState == DESTROYING && (m_state == NEWBORN || m_state == CONFIGURED
                                || m_state == CREATED || m_state == STARTED
                                || m_state == STOPPED || m_state == DESTROYING || m_state == FAILED)) {
            return true;
        }

        if (newState == NEWBORN && m_state == NOTBORN) {
            return true;
        }
        if (newState == CONFIGURING && m_state == NEWBORN) {
            return true;
        }
        if (newState == CONFIGURED && m_state == CONFIGURING) {
            return true;
        }
        if (newState == CREATING && m_state == CONFIGURED) {
            return true;
        }
        if (newState == CREATED && m_state == CREATING) {
            return true;
        }
        if (newState == STARTING && (m_state == CREATED || m_state == STOPPED)) {
            return true;
        }
        if (newState == STARTED && m_state == STARTING) {
            return true;
        }
        if (newState == STOPPING && m_state == STARTED) {
            return true;
        }
        if (newState == STOPPED && m_state == STOPPING) {
            return true;
        } else if (newState == DESTROYED && (m_state == DESTROYING || m_state == DESTROYED)) {
            return true;
        } else if(newState == UNDEPLOYED && (m_state == DESTROYED || m_state == FAILED)){
            return true;
        }
        return false;
    }

    public Exception getCauseOfFailure() {
        return causeOfFailure;
    }

    public PelvibexComponent getComponent() {
        return component;
    }

    public int getState(){
        return m_state;
    }

    /**
     * getNames casts every parent to ComponentInfo, so the graph must hold only this type.
     */
    public List getParentNames() {
        return getNames(getParents());
    }

    @Override
    public void setName(Object name) {
        m_name = name;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCauseOfFailure(Exception causeOfFailure) {
        this.causeOfFailure = causeOfFailure;
    }

    public void markComplete() {
        complete = true;
    }

    @Override
    public String toString() {
        // Lists the names held in m_dependOnMe and then those in m_iDependOn, each built by
        // getNames.
        return
            "[I am " + m_name + '\n'
            + "I depend on\n" + getNames(m_dependOnMe)
            + "\nDepends on me\n" + getNames(m_iDependOn)
            + "]\n";
    }

    /**
     * Values are stored as Strings; applyAttributes casts them back to String.
     */
    public void addAttribute(String name, String value) { attributes.add(new Attribute(name, value)); }
    public void addDepends(String name, String value) { depends.add(new Attribute(name, value)); }


    @Override
    public boolean changeState(int newState) throws IllegalStateException {

        // FAILED is terminal here: even FAILED or DESTROYING, which isTransitionValid accepts, get
        // false.
        if (m_state == FAILED) {
            return false;
        }

        if (newState == m_state) {
            return true;
        } else if (!isTransitionValid(newState)) {
            LOG.debug ("State transition from " + STATE_NAMES[m_state] + " to " + STATE_NAMES[newState] + " is invalid for component: " + m_name);
            return false;
        } else {
            // Each helper sets m_state itself on success; on failure it either leaves m_state as
            // it was (a gate that is not ready) or sets FAILED through handleFailure.
            switch (newState) {
                case NEWBORN:
                    instantiate();
                    break;
                case CONFIGURING:
                    configure();
                    break;
                case CONFIGURED:
                    applyAttributes();
                    break;
                case CREATING:
                    checkDependenciesCreated();
                    break;
                case CREATED:
                    create();
                    break;
                case STARTING:
                    checkDependenciesStarted();
                    break;
                case STARTED:
                    start();
                    break;
                case DESTROYING:
                    markDestroying();
                    break;
                case DESTROYED:
                    destroy();
                    break;
                case STOPPING:
                    markStopping();
                    break;
                case STOPPED:
                    stop();
                    break;
                case FAILED:
                    // Sets FAILED directly without recording a causeOfFailure.
                    m_state = FAILED;
                    break;
                case UNDEPLOYED:
                    changeStateToUndeployed();
                    break;
                default:
            }
            boolean result = m_state == newState;
            if (result)
                LOG.info("Made a transition to state " + STATE_NAMES[m_state] + " for component " + m_name);
            return result;
        }
    }

    /**
     * Public, so it can be called without going through changeState's validation. It first removes
     * this vertex from each parent's child list, then drops all references, so getDepends and
     * getAttributes return null afterwards.
     */
    public void changeStateToUndeployed() {
        //clear the parent vertex info to cleanup this vertex
        for (Iterator iter = m_iDependOn.iterator(); iter.hasNext();) {
            Vertex parentVertex = (Vertex) iter.next();
            parentVertex.removeChild(this);
        }
        m_iDependOn = null;
        causeOfFailure = null;
        className = null;
        component = null;
        depends.clear();
        depends = null;
        attributes.clear();
        attributes = null;

        m_state = UNDEPLOYED;
    }

    /**
     * Each element is cast to ComponentInfo; an empty list yields an empty list.
     */
    private List getNames(List list) {
        List names = new ArrayList();
        for (int i = 0; i < list.size(); i++)
            names.add(((ComponentInfo) list.get(i)).getName().toString());
        return names;
    }

    /**
     * Scans the dependencies in order and stops at the first problem. A FAILED dependency
     * propagates: this vertex becomes FAILED with a cause naming it. One that is neither CREATED
     * nor STARTED only logs a warning and leaves the state unchanged. Example: A=STARTED and
     * B=CONFIGURED stops at B and changeState returns false. With no dependencies the vertex moves
     * to CREATING.
     */
    private void checkDependenciesCreated() {
        boolean ok = true;
        for (Iterator i = m_iDependOn.iterator(); i.hasNext();) {
            ComponentInfo ci = (ComponentInfo) i.next();
            if(ci.m_state == FAILED) {
                ok = false;
                causeOfFailure = new Exception("Dependency Component {" + ci.getName() + " } has FAILED");
                m_state = FAILED;
                break;
            } else if (ci.m_state != CREATED && ci.m_state != STARTED) {
                LOG.warn("Dependency " + ci.getName() + " of " + getName() + " not created yet");
                ok = false;
                break;
            }
        }
        if (ok)
            m_state = CREATING;
    }

    /**
     * Stricter than the create gate: every dependency must be STARTED, and CREATED is not enough.
     */
    private void checkDependenciesStarted() {
        boolean ok = true;
        for (Iterator i = m_iDependOn.iterator(); i.hasNext();) {
            ComponentInfo ci = (ComponentInfo) i.next();
            if(ci.m_state == FAILED) {
                ok = false;
                causeOfFailure = new Exception("Dependency Component {" + ci.getName() + " } has FAILED");
                m_state = FAILED;
                break;
            } else if (ci.m_state != STARTED) {
                LOG.warn("Dependency " + ci.getName() + " of " + getName() + " not started yet");
                ok = false;
                break;
            }
        }
        if (ok)
            m_state = STARTING;
    }

    /**
     * Uses the no-argument constructor; any failure, including a ClassCastException when the class
     * is not a PelvibexComponent, goes to handleFailure and m_state is not set to NEWBORN.
     */
    private void instantiate() {
        try {
            component = (PelvibexComponent) Class.forName(getClassName()).newInstance();
        } catch (Exception e) {
            handleFailure(e, NEWBORN);
            return;
        }
        m_state = NEWBORN;
    }

    /**
     * Reached through changeState, m_state is STARTING here, so internalStart runs.
     */
    private void start() {
        if (m_state != STARTED) {
            try {
                component.internalStart();
            } catch (Exception e) {
                handleFailure(e, STARTED);
                return;
            }
        }
        m_state = STARTED;
    }

    private void create() {
        if (m_state != CREATED) {
            try {
                component.internalCreate();
            } catch (Exception e) {
                handleFailure(e, CREATED);
                return;
            }
        }
        m_state = CREATED;
    }

    /**
     * Only marks the state; the component is called later, in destroy.
     */
    private void markDestroying() {
        m_state = DESTROYING;
    }

    private void destroy() {
        if (m_state != DESTROYED) {
            try {
                component.internalDestroy();
            } catch (Exception e) {
                handleFailure(e, DESTROYED);
                return;
            }
        }
        m_state = DESTROYED;
    }

    /**
     * Only marks the state; internalStop is called later, in stop.
     */
    private void markStopping() {
        m_state = STOPPING;
    }
    
    private void stop() {
        if (m_state != STOPPED) {
            try {
                component.internalStop();
            } catch (Exception e) {
                handleFailure(e, STOPPED);
                return;
            }
        }
        m_state = STOPPED;
    }

    /**
     * newState is used only in the log text. An exception whose message is exactly NOT_IN_USE is
     * treated as a disabled component: FAILED with a generic cause and no error logging. Any other
     * exception is logged along with the dependents' names, and kept as the cause. The sentinel
     * matches only when the message arrives unwrapped, as it does from the internal lifecycle
     * calls.
     */
    private void handleFailure(Exception e, int newState) {
        String  message = e.getMessage();
        if (message != null && message.equals("NOT_IN_USE")) {
            m_state = FAILED;
            causeOfFailure = new Exception("Component is not enabled for use");
        } else {
            LOG.error("Exception occured as could not make a transition from state " + STATE_NAMES[m_state] + " to " + STATE_NAMES[newState] + " for component " + m_name + e);
            LOG.debug(e);
            LOG.error("Components waiting for this " + m_name + " are \n" + getNames(m_dependOnMe));
            m_state = FAILED;

            causeOfFailure = e;
        }
    }

    /**
     * Unlike the create and start gates, this scans every dependency without stopping and warns
     * for each one not CONFIGURED, CREATED or STARTED. A FAILED dependency just blocks here and
     * does not fail this vertex.
     */
    private void configure() {
        boolean ok = true;
        for (Iterator i = m_iDependOn.iterator(); i.hasNext();) {
            ComponentInfo ci = (ComponentInfo) i.next();
            if (ci.m_state != CONFIGURED && ci.m_state != STARTED && ci.m_state != CREATED) {
                LOG.warn("Dependency " + ci.getName() + " of " + getName() + " not configured yet");
                ok = false;
            }
        }
        if (ok)
            m_state = CONFIGURING;
    }

    /**
     * Processing stops at the first failure, which sets FAILED and leaves the setters already
     * applied in place.
     */
    private void applyAttributes() {

        /*
         * attributes and dependencies in this case are
         * set-ObjectName invocations with target component's objectname
         */

        for(Iterator itr = getDepends().iterator(); itr.hasNext();) {

            /* prepare the method */
            Attribute a = (Attribute) itr.next();
            String attrName = a.getName();

            try {
                // getMethod finds only public setters, including inherited ones; a missing setter
                // or a malformed ObjectName fails the component.
                Method objectNameMethod = component.getClass().getMethod("set" + attrName, Class.forName("javax.management.ObjectName"));
                // A non-String value throws ClassCastException, which is handled as a failure.
                String candidate = (String) a.getValue(); 
                ObjectName on = new ObjectName(candidate);
                objectNameMethod.invoke(component, on);
            } catch (Exception e) {
                handleFailure(e, CONFIGURED);
                return;
            }
        }

        for(Iterator i = getAttributes().iterator(); i.hasNext();) {

            /* prepare the method */
            Attribute a = (Attribute) i.next();
            String attrName = a.getName();

            String candidate = (String) a.getValue();

            try {
                // The lookup comes before parsing, so a plain value such as a port number never
                // reaches the ObjectName constructor. Example: ("Port","8080") with only
                // setPort(int) throws NoSuchMethodException, setProperty finds no setPort(String)
                // or setPort(boolean), and setPort(int) gets 8080.
                Method objectNameMethod = component.getClass().getMethod("set" + attrName, Class.forName("javax.management.ObjectName"));
                ObjectName on = new javax.management.ObjectName(candidate);
                objectNameMethod.invoke(component, on);
            } catch (NoSuchMethodException e){
                try {
                    setProperty(component, attrName, candidate);
                } catch (Exception ex) {
                    handleFailure(ex, CONFIGURED);
                    return;
                }
            } catch (Exception e) {
                handleFailure (e, CONFIGURED);
                return;
            }
        }

        m_state = CONFIGURED;
    }

    /**
     * Tries setters in a fixed order: String, boolean, int, byte, long, short, float, double,
     * char; the first one that exists wins. Example: with both setX(boolean) and setX(int), "8080"
     * becomes false. Parse errors, invocation errors and the two messages thrown inside are all
     * rewrapped by the outer catch as "Invalid input", with the original as cause.
     */
    private void setProperty(Object target, String propName, String propValue) throws Exception {
            String methodName = "set" + propName;
            // A null value becomes "" and reaches a String setter as an empty string; with no
            // String setter it fails as "Empty input".
            if (propValue == null) propValue = "";
            try {
                try        {
                    target.getClass().getMethod(methodName, Class.forName("java.lang.String")).invoke(target, propValue);
                    return;
                } catch (NoSuchMethodException ex) {
                    if (propValue.length() < 1) {
                        throw new Exception("Empty input");
                    }
                }
                try        {
                    // Boolean.valueOf never fails: anything except "true" (in any case) becomes
                    // false.
                    target.getClass().getMethod(methodName, boolean.class).invoke(target, Boolean.valueOf(propValue));
                    return;
                } catch (NoSuchMethodException e) {
                }
                try        {
                    // Decimal parsing only; a value such as "0x10" throws NumberFormatException.
                    target.getClass().getMethod(methodName, int.class).invoke(target, new Integer(propValue));
                    return;
                } catch (NoSuchMethodException e) {
                }            
                try        {
                    target.getClass().getMethod(methodName, byte.class).invoke(target, new Byte(propValue));
                    return;
                } catch (NoSuchMethodException e) {
                }            
                try        {
                    target.getClass().getMethod(methodName, long.class).invoke(target, new Long(propValue));
                    return;
                } catch (NoSuchMethodException e) {
                }            
                try        {
                    target.getClass().getMethod(methodName, short.class).invoke(target, new Short(propValue));
                    return;
                } catch (NoSuchMethodException e) {
                }            
                try        {
                    target.getClass().getMethod(methodName, float.class).invoke(target, new Float(propValue));
                    return;
                } catch (NoSuchMethodException e) {
                }            
                try        {
                    target.getClass().getMethod(methodName, double.class).invoke(target, new Double(propValue));
                    return;
                } catch (NoSuchMethodException e) {
                }            
                try        {
                    // Only the first character is passed; the rest of the value is ignored.
                    target.getClass().getMethod(methodName, char.class).invoke(target, new Character(propValue.charAt(0)));
                } catch (NoSuchMethodException e) {
                    throw new Exception("Method not found: " + methodName);
                }
            } catch (Exception e) {
                throw new Exception("Invalid input:" + propValue + " for method " + methodName + " in class " + target.getClass(), e);
            }
    }
}
